/*
 * Builds the JSON request bodies the app sends to its server, as plain strings, by joining quoted
 * keys and values by hand. Each static method emits one object of fixed shape, using the shared
 * key constants. String-like values go through jsonString for quoting and escaping, while int and
 * long values are written unquoted as JSON numbers. The device and activation builders also fill
 * in a device identifier from Util.getPhoneIEMI, and the activation builders read the saved userId
 * from preferences. The caller then posts the returned text, as DeleteDataTask and
 * SycSpecialtyTask do with PayUtil.httpPost.
 */
package com.elmero.doctor.api;

import android.content.Context;

import com.elmero.doctor.bean.UserAdvice;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.Util;
import com.elmero.doctor.wx.Constants;

import org.json.JSONObject;

public class PostField {
    /**
     * These are the wire keys shared by every builder below, so renaming one changes the request
     * format. The constant name does not always match its text: loginName holds LoginId and
     * passWord holds Password.
     */
    public static final String passWord = "Password";
    public static final String loginName = "LoginId";
    public static final String Name="Name";
    public static final String UserType="UserType";

    public static final String VerificationCode="VerificationCode";

    public static final String DeviceType="DeviceType";
    public static final String DeviceToken="DeviceToken";
    public static final String QQ = "QQ";
    public static final String PhoneNumber="PhoneNumber";
    public static final String Content="Content";
    public static final String UserId="UserId";

    public static final String ActivationCode="ActivationCode";
    public static final String Amount="Amount";
    public static final String OrderPayId="OrderPayId";
    public static final String PayType="PayType";


    public static final String Id="Id";
    public static final String NewPassword="NewPassword";
    public static final String Experience="Experience";
    public static final String QuestionIndex="QuestionIndex";
    public static final String InviteCode="InviteCode";
    public static final String Email="Email";

    /**
     *LoginId  账号
     *Password  密码
     * */
    public static String getUserInfo(String loginName,String userPsw){
        // For loginName "138" and userPsw "x", the result is {"LoginId":"138","Password":"x"}.
        StringBuffer buffer=new StringBuffer();

        buffer.append("{");
        buffer.append("\""+ PostField.loginName+"\":"+jsonString(loginName)+",");
        // The last entry has no trailing comma, which keeps the JSON valid before the closing
        // brace. A field added after it needs a comma here first.
        buffer.append("\""+ PostField.passWord+"\":"+jsonString(userPsw)+"");
        buffer.append("}");

        return buffer.toString();
    }

    /**
     *LoginId  账号
     *Password  密码
     * */
    public static String getUpdateUserPassword(String loginName,String userOldPsw,String newUserPsw){
        // The current password goes under Password and the replacement under NewPassword, both
        // tied to the same LoginId.
        StringBuffer buffer=new StringBuffer();

        buffer.append("{");
        buffer.append("\""+ PostField.loginName+"\":"+jsonString(loginName)+",");
        buffer.append("\""+ PostField.passWord+"\":"+jsonString(userOldPsw)+",");
        buffer.append("\""+ PostField.NewPassword+"\":"+jsonString(newUserPsw)+"");
        buffer.append("}");

        return buffer.toString();
    }

    /**
     *LoginId  账号
     *Password  密码
     * */
    public static String getRegistInfo(String phoneNumber,String userName,String userPsw,int index,long inviteCode){
        // The phone number is sent as the LoginId. index and inviteCode are appended raw, so index
        // 1 and inviteCode 42 give "UserType":1 and "InviteCode":42 as numbers, not strings.
        StringBuffer buffer=new StringBuffer();

        buffer.append("{");
        buffer.append("\""+ PostField.loginName+"\":"+jsonString(phoneNumber)+",");
        buffer.append("\""+ PostField.Name+"\":"+jsonString(userName)+",");
        buffer.append("\""+ PostField.UserType+"\":"+index+",");
        buffer.append("\""+ PostField.passWord+"\":"+jsonString(userPsw)+",");
        buffer.append("\""+ PostField.InviteCode+"\":"+inviteCode+"");
        buffer.append("}");

        return buffer.toString();
    }

    /**
     *LoginId  账号
     *Password  密码
     * */
    public static String getRegistInfoNull(String phoneNumber,String userName,String userPsw,int index){
        // This has the same shape as getRegistInfo but omits the InviteCode key entirely, rather
        // than sending 0 or null.
        StringBuffer buffer=new StringBuffer();

        buffer.append("{");
        buffer.append("\""+ PostField.loginName+"\":"+jsonString(phoneNumber)+",");
        buffer.append("\""+ PostField.Name+"\":"+jsonString(userName)+",");
        buffer.append("\""+ PostField.UserType+"\":"+index+",");
        buffer.append("\""+ PostField.passWord+"\":"+jsonString(userPsw)+"");
        buffer.append("}");

        return buffer.toString();
    }


    /**
     *LoginId  账号
     *Password  密码
     * */
    public static String getEditUsername(String loginName,String nickName,String userPsw){
        // The new display name goes under the Name key, next to the login credentials.
        StringBuffer buffer=new StringBuffer();

        buffer.append("{");
        buffer.append("\""+ PostField.loginName+"\":"+jsonString(loginName)+",");
        buffer.append("\""+ PostField.Name+"\":"+jsonString(nickName)+",");
        buffer.append("\""+ PostField.passWord+"\":"+jsonString(userPsw)+"");
        buffer.append("}");

        return buffer.toString();
    }

    /**
     *LoginId  账号
     *Password  密码
     * */
    public static String getEmailCode(String phoneNumber,String userPsw,String email){
        // The login credentials are sent with the Email value in one object.
        StringBuffer buffer=new StringBuffer();

        buffer.append("{");
        buffer.append("\""+ PostField.loginName+"\":"+jsonString(phoneNumber)+",");
        buffer.append("\""+ PostField.passWord+"\":"+jsonString(userPsw)+",");
        buffer.append("\""+ PostField.Email+"\":"+jsonString(email)+"");
        buffer.append("}");

        return buffer.toString();
    }

    public static String getRetrievePassword(String phoneNumber,String email){
        // Only LoginId and Email are sent here, with no password.
        StringBuffer buffer=new StringBuffer();

        buffer.append("{");
        buffer.append("\""+ PostField.loginName+"\":"+jsonString(phoneNumber)+",");
        buffer.append("\""+ PostField.Email+"\":"+jsonString(email)+"");
        buffer.append("}");

        return buffer.toString();
    }
    /**
     *LoginId  账号
     *Password  密码
     * */
    public static String getBindEmail(String phoneNumber,String userPsw,String email,String code){
        // Four string fields are sent, and the code is quoted under VerificationCode even when it
        // is all digits.
        StringBuffer buffer=new StringBuffer();

        buffer.append("{");

        buffer.append("\""+ PostField.loginName+"\":"+jsonString(phoneNumber)+",");
        buffer.append("\""+ PostField.passWord+"\":"+jsonString(userPsw)+",");
        buffer.append("\""+ PostField.Email+"\":"+jsonString(email)+",");
        buffer.append("\""+ PostField.VerificationCode+"\":"+jsonString(code)+"");
        buffer.append("}");

        return buffer.toString();
    }

    public static String UploadExperience(String id,int Experience,int QuestionIndex){
        // id is quoted, while Experience and QuestionIndex are written as bare numbers. For
        // example, 3 and 10 give "Experience":3,"QuestionIndex":10.
        StringBuffer buffer=new StringBuffer();

        buffer.append("{");

        buffer.append("\""+ PostField.Id+"\":"+jsonString(id)+",");
        buffer.append("\""+ PostField.Experience+"\":"+Experience+",");
        buffer.append("\""+ PostField.QuestionIndex+"\":"+QuestionIndex);
        buffer.append("}");

        return buffer.toString();
    }

    public static String UploadSpecialty(String id,int index){
        StringBuffer buffer=new StringBuffer();

        buffer.append("{");

        // The specialty index is sent under the UserType key, the same key registration uses.
        buffer.append("\""+ PostField.Id+"\":"+jsonString(id)+",");
        buffer.append("\""+ PostField.UserType+"\":"+index);
        buffer.append("}");

        return buffer.toString();
    }

    public static String getUserAdvice(Context context, UserAdvice userAdvice){
        StringBuffer buffer =new StringBuffer();
        buffer.append("{");
        // The getters map onto different wire keys: getId to UserId, getNumber to PhoneNumber and
        // getFeedBack to Content. A null getter result is sent as the quoted string "null".
        buffer.append("\""+ PostField.UserId+"\":"+jsonString(userAdvice.getId())+",");
        buffer.append("\""+ PostField.Name+"\":"+jsonString(userAdvice.getName())+",");
        buffer.append("\""+ PostField.QQ+"\":"+jsonString(userAdvice.getQq())+",");
        buffer.append("\""+ PostField.PhoneNumber+"\":"+jsonString(userAdvice.getNumber())+",");
        buffer.append("\""+ PostField.Content+"\":"+jsonString(userAdvice.getFeedBack())+"");
        buffer.append("}");
        return buffer.toString();
    }

    public static String uploadUserDevice(Context context,String userId){
        StringBuffer buffer =new StringBuffer();
        buffer.append("{");
        buffer.append("\""+ PostField.UserId+"\":"+jsonString(userId)+",");
        // DeviceType is always the literal number 1. DeviceToken comes from Util.getPhoneIEMI.
        buffer.append("\""+ PostField.DeviceType+"\":1,");
        buffer.append("\""+ PostField.DeviceToken+"\":"+jsonString(Util.getPhoneIEMI(context))+"");
        buffer.append("}");
        return buffer.toString();
    }
    public static String insertUserPay(Context context,String userId,String PayType,String orderPayId){
        StringBuffer buffer=new StringBuffer();
        buffer.append("{");
        // Amount must parse as an int, otherwise the NumberFormatException from parseInt reaches
        // the caller. Parsing it makes the amount a JSON number rather than a string.
        buffer.append("\""+ PostField.Amount+"\":"+Integer.parseInt(Constants.amount)+",");
        buffer.append("\""+ PostField.DeviceType+"\":1,");
        buffer.append("\""+ PostField.UserId+"\":"+jsonString(userId)+",");
        buffer.append("\""+ PostField.OrderPayId+"\":"+jsonString(orderPayId)+",");
        buffer.append("\""+ PostField.PayType+"\":"+jsonString(PayType)+",");
        buffer.append("\""+ PostField.DeviceToken+"\":"+jsonString(Util.getPhoneIEMI(context))+"");
        buffer.append("}");
        return buffer.toString();
    }

    public static String activationCode(Context context, String code){
        PerferencesUtil util=PerferencesUtil.getinstance(context);
        StringBuffer buffer=new StringBuffer();
        buffer.append("{");
        buffer.append("\""+ PostField.ActivationCode+"\":"+jsonString(code)+",");
        // UserId is read from preferences under "userId". If it was never saved, the request
        // carries "UserId":"".
        buffer.append("\""+ PostField.UserId+"\":"+jsonString(util.getString("userId",""))+",");
        buffer.append("\""+ PostField.DeviceType+"\":1,");
        buffer.append("\""+ PostField.DeviceToken+"\":"+jsonString(Util.getPhoneIEMI(context))+"");
        buffer.append("}");
        return buffer.toString();
    }
    /**
     * This is the same as activationCode but without the ActivationCode field: only the stored
     * user and the device are sent.
     */
    public static String activationCode1(Context context){
        PerferencesUtil util=PerferencesUtil.getinstance(context);
        StringBuffer buffer=new StringBuffer();
        buffer.append("{");
        buffer.append("\""+ PostField.UserId+"\":"+jsonString(util.getString("userId",""))+",");
        buffer.append("\""+ PostField.DeviceType+"\":1,");
        buffer.append("\""+ PostField.DeviceToken+"\":"+jsonString(Util.getPhoneIEMI(context))+"");
        buffer.append("}");
        return buffer.toString();
    }
    public static String deleteUserData(String userId){
        StringBuffer buffer=new StringBuffer();
        buffer.append("{");
        // The id goes under the Id key. DeleteDataTask uses this one body for all four of its
        // delete endpoints.
        buffer.append("\""+ PostField.Id+"\":"+jsonString(userId)+"");
        buffer.append("}");
        return buffer.toString();
    }

    private static String jsonString(Object value){
        // String.valueOf turns any value, including numbers, into text before JSONObject.quote
        // escapes quotes, backslashes and control characters. A null argument becomes the quoted
        // string "null", not JSON null, and 5 becomes "5".
        return JSONObject.quote(String.valueOf(value));
    }
}
