/*
 * Sends locally stored study data to the server and marks it as sent. upLoadData runs a payment
 * status check and then one upload per table on a new thread, while quitLoginUploadData runs the
 * same uploads on the caller's thread, posts the experience total, then wipes the user's local
 * data. Each table upload reads its rows through that table's DAO, stamps the user id on them,
 * posts them as JSON, and calls updateIsSynchronous only when the reply carries errcode 1. Every
 * step swallows its own failures, so one table failing does not stop the rest.
 */
package com.elmero.doctor.util;

import android.content.Context;
import android.text.TextUtils;

import com.elmero.doctor.api.Connect;
import com.elmero.doctor.api.PostField;
import com.elmero.doctor.bean.FavoritePaper;
import com.elmero.doctor.bean.FavoriteQuestion;
import com.elmero.doctor.bean.UserCheckpoint;
import com.elmero.doctor.bean.UserPaper;
import com.elmero.doctor.bean.UserPaperHistory;
import com.elmero.doctor.bean.UserPaperQuetion;
import com.elmero.doctor.bean.UserQuestionHistory;
import com.elmero.doctor.bean.WrongQuestion;
import com.elmero.doctor.dao.FavoritePaperDao;
import com.elmero.doctor.dao.FavoriteQuestionDao;
import com.elmero.doctor.dao.UserCheckpointDao;
import com.elmero.doctor.dao.UserPaperDao;
import com.elmero.doctor.dao.UserPaperHistoryDao;
import com.elmero.doctor.dao.UserPaperQuetionDao;
import com.elmero.doctor.dao.UserQuestionHistoryDao;
import com.elmero.doctor.dao.WrongQuestionDao;
import com.elmero.doctor.wx.PayUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadDataUtil {
    /**
     * The single instance keeps the Context it was first created with; contexts passed to later
     * getinstance calls are ignored.
     */
    private Context context;
    private static UploadDataUtil upload;

    private UploadDataUtil(Context context) {
        super();
        this.context = context;
    }

    /**
     * Created lazily on first use without any locking, and the first caller's context is the one
     * kept.
     */
    public static UploadDataUtil getinstance(Context context) {
        if (upload == null) {
            upload = new UploadDataUtil(context);
        }
        return upload;
    }

    public void upLoadData() {
        new Thread() {
            public void run() {
                // An empty string is used as the id when no user id is saved.
                String id = PerferencesUtil.getinstance(context).getString("userId", "");
                getPayInfo(id);
                upLoadFavoritequestion(id);
                uploadWrongQuestion(id);
                uploadQuestionHistory(id);
                uploadPaperQuetion(id);
                uploadPaperHistory(id);
                uploadUserPaper(id);
                uploadFavoritePaper(id);
                uploadDevice(id);
                uploadCheckpoint(id);
            }

        }.start();

    }

    /**
     * 查询支付状态并保存
     *
     * @param id 用户 id
     */
    private void getPayInfo(String id) {
        // The query carries the user id and the device token from Util.getPhoneIEMI.
        byte[] httpResult = PayUtil.httpGet(Connect.PAY + "?userid=" + id + "&deviceToken=" + Util.getPhoneIEMI(context));
        // A null reply saves nothing, so the previous iskey value stays.
        if (httpResult != null) {
            try {
                String str = new String(httpResult);
                JSONObject json = new JSONObject(str);
                // getInt throws when errcode is missing or not a number; the catch then leaves
                // iskey unchanged as well.
                int i = json.getInt("errcode");
                // errcode 1 and any other code each save a different fixed value under iskey.
                if (i == 1) {
                    PerferencesUtil.getinstance(context).saveInt("iskey",
                            17453);
                } else
                    PerferencesUtil.getinstance(context).saveInt("iskey",
                            10086);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 退出登录上传数据
     */
    public void quitLoginUploadData() {
        // Every upload runs here, on the calling thread, before the wipe at the end, because
        // removeUserInfo deletes the rows and preferences these uploads read.
        String id = PerferencesUtil.getinstance(context).getString("userId", "");
        upLoadFavoritequestion(id);
        uploadWrongQuestion(id);
        uploadQuestionHistory(id);
        uploadPaperQuetion(id);
        uploadPaperHistory(id);
        uploadUserPaper(id);
        uploadFavoritePaper(id);
        uploadDevice(id);
        uploadCheckpoint(id);
        int experience = PerferencesUtil.getinstance(context).getInt("Experience",
                0);
        // The saved 0star count plus one is sent with the experience, e.g. 4 stored sends 5.
        int chekpoint = PerferencesUtil.getinstance(context).getInt("0star", 0) + 1;
        PayUtil.httpPost(Connect.UPEXPERIENCE,
                PostField.UploadExperience(id, experience, chekpoint));
        // The wipe runs whether or not the uploads above got errcode 1.
        QuestionUtils.removeUserInfo(context);
    }

    /** POSTs data to url; true on errcode 1, the only reply after which rows count as synchronized. */
    private static boolean posted(String url, String data) throws JSONException {
        byte[] httpResult = PayUtil.httpPost(url, data);
        // optInt gives 0 when errcode is absent, so such a reply counts as not synchronized; a
        // reply that is not JSON throws JSONException to the caller's catch.
        return httpResult != null && new JSONObject(new String(httpResult)).optInt("errcode") == 1;
    }

    /**
     * 同步用户关卡进度
     *
     * @param id 用户 id
     */
    private void uploadCheckpoint(String id) {
        try {
            UserCheckpoint userCheckpoint = BeanFactory.getInstance(UserCheckpointDao.class,
                    context).findUserChekPoint(id);
            // The row must belong to a non-empty id, be unsynced and have a checkpoint above 0; a
            // null row throws here and the catch swallows it.
            if (!TextUtils.isEmpty(id) && userCheckpoint.getIsSynchronous() == 0 && userCheckpoint.getCheckpoint() > 0) {
                // A single object, not a list, is serialized for this upload.
                String data = GsonUtil.ListToJson(userCheckpoint);
                if (posted(Connect.UPLOAD_USER_CHECKPOINT, data)) {
                    BeanFactory.getInstance(UserCheckpointDao.class,
                            context).updateIsSynchronous();
                }
            }
        } catch (Exception e) {//有可能存在没有关卡，导致异常
        }

    }

    private void uploadDevice(String id) {
        // The device record is posted on every run, with no check of the reply and no sync flag.
        String data = PostField.uploadUserDevice(context, id);
        PayUtil.httpPost(Connect.UPLOAD_USER_DEVICE, data);
    }

    private void uploadFavoritePaper(String id) {
        try {
            List<FavoritePaper> paper = BeanFactory.getInstance(
                    FavoritePaperDao.class, context).UploadData();
            if (paper != null && paper.size() > 0) {
                // Each row is stamped with the current user id before the list is serialized.
                for (FavoritePaper i : paper) {
                    i.setUserId(id);
                }
                String data = GsonUtil.ListToJson(paper);
                if (posted(Connect.UPLOAD_USER_FAVORITEPAPER, data)) {
                    BeanFactory.getInstance(FavoritePaperDao.class, context)
                            .updateIsSynchronous();
                }
            }
        } catch (Exception e) {
        }
    }

    private void uploadUserPaper(String id) {
        try {
            // Same flow as the favorite-paper upload: stamp the id, post, and mark synchronized
            // only on errcode 1.
            List<UserPaper> paper = BeanFactory
                    .getInstance(UserPaperDao.class, context).UploadData();
            if (paper != null && paper.size() > 0) {
                if (paper != null && paper.size() > 0) {
                    for (UserPaper i : paper) {
                        i.setUserId(id);
                    }
                    String data = GsonUtil.ListToJson(paper);
                    if (posted(Connect.UPLOAD_USER_PAPER, data)) {
                        BeanFactory.getInstance(UserPaperDao.class, context)
                                .updateIsSynchronous();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void uploadPaperHistory(String id) {
        try {
            // Paper history rows follow the same stamp, post and mark steps.
            List<UserPaperHistory> paperHistorys = BeanFactory.getInstance(
                    UserPaperHistoryDao.class, context).UploadData();
            if (paperHistorys != null && paperHistorys.size() > 0) {
                for (UserPaperHistory paperHistory : paperHistorys) {
                    paperHistory.setUserId(id);
                }
                String data = GsonUtil.ListToJson(paperHistorys);
                if (posted(Connect.UPLOAD_USER_PAPERHISTORY, data)) {
                    BeanFactory.getInstance(UserPaperHistoryDao.class, context)
                            .updateIsSynchronous();
                }
            }
        } catch (Exception e) {
        }
    }

    private void uploadPaperQuetion(String id) {
        try {
            // Paper question rows follow the same stamp, post and mark steps.
            List<UserPaperQuetion> paperQuetions = BeanFactory.getInstance(
                    UserPaperQuetionDao.class, context).UploadData();
            if (paperQuetions != null && paperQuetions.size() > 0) {
                for (UserPaperQuetion paperQuetion : paperQuetions) {
                    paperQuetion.setUserId(id);
                }
                String data = GsonUtil.ListToJson(paperQuetions);
                if (posted(Connect.UPLOAD_USER_PAPERQUETION, data)) {
                    BeanFactory.getInstance(UserPaperQuetionDao.class, context)
                            .updateIsSynchronous();
                }
            }
        } catch (Exception e) {
        }
    }

    private void uploadQuestionHistory(String id) {
        try {
            // Here the user id is passed to the DAO query instead of being stamped on each row.
            List<UserQuestionHistory> questionHistory = BeanFactory
                    .getInstance(UserQuestionHistoryDao.class, context)
                    .UploadUserQuestionHistory(id);
            if (questionHistory != null && questionHistory.size() > 0) {
                String data = GsonUtil.ListToJson(questionHistory);
                byte[] httpResult = PayUtil.httpPost(
                        Connect.UPLOAD_USER_QUESTIONHISTORY, data);
                if (httpResult != null) {
                    String str = new String(httpResult);
                    JSONObject json = new JSONObject(str);
                    // Only errcode 1 marks the rows synchronized; any other code leaves their flag
                    // unchanged.
                    int i = json.optInt("errcode");
                    switch (i) {
                        case 1:
                            BeanFactory
                                    .getInstance(UserQuestionHistoryDao.class,
                                            context).updateIsSynchronous();
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void uploadWrongQuestion(String id) {
        try {
            // Wrong-question rows are stamped with the id, and the reply is parsed inline rather
            // than through posted().
            List<WrongQuestion> wrongQuestions = BeanFactory.getInstance(
                    WrongQuestionDao.class, context).UploadData();
            if (wrongQuestions != null && wrongQuestions.size() > 0) {
                for (WrongQuestion wrongQuestion : wrongQuestions) {
                    wrongQuestion.setUserId(id);
                }
                String data = GsonUtil.ListToJson(wrongQuestions);
                byte[] httpResult = PayUtil.httpPost(
                        Connect.UPLOAD_USER_WRONGQUESTION, data);
                if (httpResult != null) {
                    String str = new String(httpResult);
                    JSONObject json = new JSONObject(str);
                    // optInt gives 0 for a missing errcode, so only an explicit 1 reaches
                    // updateIsSynchronous.
                    int i = json.optInt("errcode");
                    switch (i) {
                        case 1:
                            BeanFactory.getInstance(WrongQuestionDao.class,
                                    context).updateIsSynchronous();
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void upLoadFavoritequestion(String id) {
        try {
            // Favorite questions follow the same stamp, post and inline reply check as the
            // wrong-question upload.
            List<FavoriteQuestion> favoriteQuestions = BeanFactory.getInstance(
                    FavoriteQuestionDao.class, context).UploadData();
            if (favoriteQuestions != null && favoriteQuestions.size() > 0) {
                for (FavoriteQuestion favoriteQuestion : favoriteQuestions) {
                    favoriteQuestion.setUserId(id);
                }
                String data = GsonUtil.ListToJson(favoriteQuestions);
                byte[] httpResult = PayUtil.httpPost(
                        Connect.UPLOAD_USER_FAVORITEQUESTION, data);
                if (httpResult != null) {
                    String str = new String(httpResult);
                    JSONObject json = new JSONObject(str);
                    // A non-JSON reply throws in the JSONObject constructor above and ends in the
                    // empty catch, leaving the rows unmarked.
                    int i = json.optInt("errcode");
                    switch (i) {
                        case 1:
                            BeanFactory.getInstance(FavoriteQuestionDao.class,
                                    context).updateIsSynchronous();
                            break;
                        default:
                            break;
                    }
                }

            }
        } catch (Exception e) {
        }
    }

}
