/*
 * Sends one delete request for a record id on a background thread, with the constructor flag
 * choosing which of four delete endpoints is used. Nothing is sent when the network check fails.
 * The server response is discarded.
 */
package com.elmero.doctor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.elmero.doctor.api.Connect;
import com.elmero.doctor.api.PostField;
import com.elmero.doctor.util.NetWorkUtil;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.wx.PayUtil;

public class DeleteDataTask extends AsyncTask<String,String,String> {
    private Context context;

    /**
     * Flag values 1 to 4 select an endpoint. Any other value sends nothing.
     */
    private int flag;

    public DeleteDataTask(Context context, int flag){
        this.context=context;
        this.flag=flag;
    }

    @Override
    protected  void onPostExecute(String data){
        super.onPostExecute(data);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... id) {
        // id[0] is read only after the network check passes, and the task must then be executed
        // with at least one id.
        if(isNetwork(context)){
            if(flag==1){
                PayUtil.httpPost(Connect.DELETE_WRONG_QUESTION, PostField.deleteUserData(id[0]));
            }else if (flag==2){
                PayUtil.httpPost(Connect.DELETE_FAVORITE_QUESTION, PostField.deleteUserData(id[0]));
            }else if (flag==3){
                PayUtil.httpPost(Connect.DELETE_HISTORY_PAPER, PostField.deleteUserData(id[0]));
            }else if(flag==4){
                PayUtil.httpPost(Connect.DELETE_FAVORITE_PAPER, PostField.deleteUserData(id[0]));
            }
        }
            // The httpPost result is ignored, so this task always yields an empty string whether
            // or not the delete succeeded.
            return "";
    }
    /**
     * This returns the negation of nothing: true exactly when NetWorkUtil.networkCanUse reports
     * the network usable.
     */
    public Boolean isNetwork(Context context){
        if(NetWorkUtil.networkCanUse(context)==false){
            return false;
        }else{
            return true;
        }

    }

}
