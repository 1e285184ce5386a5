/*
 * Downloads one user's study records from the server and writes them into local storage through
 * DAOs built by BeanFactory. A single shared instance holds the Context. The static code set by
 * getinstance decides, in downLoadData, whether only the experience and checkpoint data are
 * fetched or seven further record lists as well. Each step issues an HTTP GET whose byte result is
 * read directly, parses the JSON with GsonUtil or org.json, and inserts or updates the records.
 * Every step catches its own exceptions, so one failed download leaves the others running.
 */
package com.elmero.doctor.util;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.bean.FavoritePaper;
import com.elmero.doctor.bean.FavoriteQuestion;
import com.elmero.doctor.bean.User;
import com.elmero.doctor.bean.UserCheckpoint;
import com.elmero.doctor.bean.UserPaper;
import com.elmero.doctor.bean.UserPaperHistory;
import com.elmero.doctor.bean.UserPaperQuetion;
import com.elmero.doctor.bean.UserQuestionHistory;
import com.elmero.doctor.bean.WrongQuestion;
import com.elmero.doctor.dao.FavoritePaperDao;
import com.elmero.doctor.dao.FavoriteQuestionDao;
import com.elmero.doctor.dao.UserCheckpointDao;
import com.elmero.doctor.dao.UserDao;
import com.elmero.doctor.dao.UserPaperDao;
import com.elmero.doctor.dao.UserPaperHistoryDao;
import com.elmero.doctor.dao.UserPaperQuetionDao;
import com.elmero.doctor.dao.UserQuestionHistoryDao;
import com.elmero.doctor.dao.WrongQuestionDao;
import com.elmero.doctor.wx.PayUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * 同步下载数据。
 * 下载成功之后更新到数据库
 */
public class DownLoadDataUtil {
    private static DownLoadDataUtil download;
    //上下文
    private Context context;

    //为1时额外下载专项数据，否则只下载体验和闯关数据
    private static int downloadCode;

    private DownLoadDataUtil(Context context){
        this.context = context;
    }


    /**
     * Returns the shared instance, creating it with the first Context ever passed; later Contexts
     * are ignored. The code goes into a static field on every call, so it applies to whichever
     * downLoadData runs next. For example, getinstance(a, 1) then getinstance(b, 0) gives the same
     * instance, still holding a, now with code 0. The Integer is unboxed, so a null code throws
     * NullPointerException.
     */
    public static DownLoadDataUtil getinstance(Context context, Integer code) {
        downloadCode = code;
        if (download == null) {
            download = new DownLoadDataUtil(context);
        }
        return download;
    }


    /**
     * Steps run one after another in the order written, each waiting for its response before the
     * next starts. The user id is appended directly to each endpoint URL. Only a code of exactly 1
     * adds the question history, wrong question, paper question, paper history, paper, favorite
     * paper and favorite question lists.
     */
    public void downLoadData(String user_id) {
        downUserExperience(user_id);
        downUserCheckpoint(user_id);

        if(downloadCode==1){
        	 downUserQuestionHistory(user_id);
             downUserWrongQuestion(user_id);
             downUserPaperQuetion(user_id);
             downUserPaperHistory(user_id);
             downUserPaper(user_id);
             downUserFavoritePaper(user_id);
             downUserFavoriteQuestion(user_id);
        }
        
    }
    /**
     * 此方法从服务器端将用户的 最大闯关进度 下载到本地
     */
    private void downUserCheckpoint(String userId) {
        try {
            //同步用户闯关id
            byte[] httpGet = PayUtil.httpGet(Connect.DOWNLOAD_USER_CHECKPOINT + userId);
            // The bytes are decoded with the platform default charset, as in every step below.
            String json = new String(httpGet);
            // If the parsed object is null, the next call throws and the catch ends this step
            // without saving.
            UserCheckpoint userCheckpoint = (UserCheckpoint) GsonUtil.json2Object(json, UserCheckpoint.class);
            userCheckpoint.setIsSynchronous(1);
            // A server value of 0 is stored as 1; any other value, such as 7, is kept as is.
            if (userCheckpoint.getCheckpoint() == 0) {
                userCheckpoint.setCheckpoint(1);
            }
            // Unlike the list steps, this always inserts without first looking up an existing row;
            // how a repeat is handled is up to the DAO.
            BeanFactory.getInstance(UserCheckpointDao.class, context)
                    .insert(userCheckpoint);

        } catch (Exception e) {
        }
    }

    /**
     * 同步用户最高闯关id（题号），体验题历史记录
     */

    private void downUserExperience(String userId) {
        try {
            //用户做体验题历史
            String url = Connect.DOWNLOAD_USER_EXPERIENCE + userId;

            byte[] httpGet = PayUtil.httpGet(url);
            String json = new String(httpGet);
            User user = (User) GsonUtil.json2Object(json, User.class);
            // The stored index is one less than the server's, floored at 0: 5 becomes 4, 1 becomes
            // 0, and 0 or a negative value becomes 0. It is saved under the preference key
            // "0star".
            int questionIndex = user.getQuestionIndex();
            if (questionIndex >= 1) {
                questionIndex--;
            } else {
                questionIndex = 0;
            }
            // The preference is written before the user row, so it stays saved even if a later DAO
            // call fails.
            PerferencesUtil.getinstance(context).saveInt("0star", questionIndex);
            // Whether a row with the same id exists decides between update and insert; each
            // BeanFactory call builds a new DAO.
            User iuser = BeanFactory.getInstance(UserDao.class, context).getById(user.getId());
            if (iuser != null) {
                BeanFactory.getInstance(UserDao.class, context).update(user);
            } else {
                BeanFactory.getInstance(UserDao.class, context).insert(user);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 同步是用户所有的收藏题
     */
    private void downUserFavoriteQuestion(String userId) {
        try {
            String url = Connect.DOWNLOAD_USER_FAVORITEQUESTION + userId;

            byte[] httpGet = PayUtil.httpGet(url);
            String json = new String(httpGet);
            // The records sit in the response's "list" field; optString gives an empty string when
            // that field is missing, and the step then saves nothing.
            JSONObject object = new JSONObject(json);
            if (!"".equals(object.optString("list"))) {
                String result = object.optString("list");
                // The anonymous TypeToken subclass keeps the generic type List<FavoriteQuestion>,
                // which a plain List.class would lose.
                Type type = new TypeToken<List<FavoriteQuestion>>() {
                }.getType();
                // No null check follows, unlike the question-history step; a null list would make
                // the loop throw, and the catch would end the step.
                List<FavoriteQuestion> userFavoriteQuestion = (List<FavoriteQuestion>) GsonUtil.json2List(result,
                        type);

                // Null entries are skipped. Each remaining one gets isSynchronous set to 1 and is
                // upserted, looked up by passing its question id rather than a row id to getById.
                // A favorite for question 12 therefore updates whatever getById(12) finds.
                for (FavoriteQuestion f : userFavoriteQuestion) {
                    if (f != null) {
                        f.setIsSynchronous(1);
                        FavoriteQuestion temp = BeanFactory
                                .getInstance(FavoriteQuestionDao.class, context)
                                .getById(f.getQuestionId());
                        if (temp != null) {
                            BeanFactory.getInstance(FavoriteQuestionDao.class, context).update(f);
                        } else {
                            BeanFactory.getInstance(FavoriteQuestionDao.class, context)
                                    .insert(f);
                        }
                    }

                }

            }

        } catch (Exception e) {

        }

    }

    /**
     * 同步用户收藏的试卷
     *
     * @param user_id
     */
    private void downUserFavoritePaper(String user_id) {
    	try {
            String url = Connect.DOWNLOAD_USER_FAVORITEPAPER + user_id;

            byte[] httpGet = PayUtil.httpGet(url);
            String json = new String(httpGet);
            JSONObject object = new JSONObject(json);
            // Same flow as the favorite-question step: read "list", parse it with a TypeToken,
            // then mark and upsert each non-null record.
            if (!"".equals(object.optString("list"))) {
                String result = object.optString("list");
                Type type = new TypeToken<List<FavoritePaper>>() {
                }.getType();
                List<FavoritePaper> userFavoritePaper = (List<FavoritePaper>) GsonUtil.json2List(result,
                        type);

                for (FavoritePaper f : userFavoritePaper) {
                    if (f != null) {
                    	f.setIsSynchronous(1);
                    	// Favorite papers are looked up by passing the paper id to getById, not a
                    	// row id.
                    	FavoritePaper temp = BeanFactory
                                .getInstance(FavoritePaperDao.class, context)
                                .getById(f.getPaperId());
                        if (temp != null) {
                            BeanFactory.getInstance(FavoritePaperDao.class, context).update(f);
                        } else {
                            BeanFactory.getInstance(FavoritePaperDao.class, context)
                                    .insert(f);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 同步用户试卷，保存到本地
     *
     * @param user_id
     */
    private void downUserPaper(String user_id) {
        try {
            String url = Connect.DOWNLOAD_USER_PAPER + user_id;

            byte[] httpGet = PayUtil.httpGet(url);
            String json = new String(httpGet);
            JSONObject object = new JSONObject(json);
            if (!"".equals(object.optString("list"))) {
                String result = object.optString("list");
                Type type = new TypeToken<List<UserPaper>>() {
                }.getType();
                List<UserPaper> userPaper = (List<UserPaper>) GsonUtil.json2List(result,
                        type);

                for (UserPaper f : userPaper) {
                    if (f != null) {
                        f.setIsSynchronous(1);
                        // Papers, paper history and paper-question records are matched by their
                        // own id. Favorites, wrong questions and question history instead use a
                        // question or paper id.
                        UserPaper temp = BeanFactory
                                .getInstance(UserPaperDao.class, context).getById(
                                        f.getId());
                        if (temp != null) {
                            BeanFactory.getInstance(UserPaperDao.class, context).update(f);
                        } else {

                            BeanFactory.getInstance(UserPaperDao.class, context)
                                    .insert(f);
                        }
                    }

                }
            }

        } catch (Exception e) {
        }

    }

    private void downUserPaperHistory(String user_id) {
        try {
            // 试卷历史记录
            String url = Connect.DOWNLOAD_USER_PAPERHISTORY + user_id;

            byte[] httpGet = PayUtil.httpGet(url);
            String json = new String(httpGet);
            JSONObject object = new JSONObject(json);
            if (!"".equals(object.optString("list"))) {
                String result = object.optString("list");
                Type type = new TypeToken<List<UserPaperHistory>>() {
                }.getType();
                List<UserPaperHistory> userPaperHistory = (List<UserPaperHistory>) GsonUtil.json2List(result,
                        type);

                for (UserPaperHistory f : userPaperHistory) {
                    if (f != null) {
                        f.setIsSynchronous(1);
                        // A hit is overwritten with the server copy; a miss inserts it.
                        UserPaperHistory temp = BeanFactory
                                .getInstance(UserPaperHistoryDao.class, context).getById(
                                        f.getId());
                        if (temp != null) {
                            BeanFactory.getInstance(UserPaperHistoryDao.class,
                                    context).update(f);
                        } else {

                            BeanFactory.getInstance(UserPaperHistoryDao.class, context)
                                    .insert(f);
                        }
                    }

                }

            }

        } catch (Exception e) {

        }

    }

    private void downUserPaperQuetion(String user_id) {
        try {

            // 专项试卷答题历史记录
            String url = Connect.DOWNLOAD_USER_PAPERQUETION + user_id;

            byte[] httpGet = PayUtil.httpGet(url);
            String json = new String(httpGet);
            JSONObject object = new JSONObject(json);
            if (!"".equals(object.optString("list"))) {
                String result = object.optString("list");
                Type type = new TypeToken<List<UserPaperQuetion>>() {
                }.getType();
                List<UserPaperQuetion> userPaperQuetion = (List<UserPaperQuetion>) GsonUtil.json2List(result,
                        type);
                for (UserPaperQuetion f : userPaperQuetion) {

                    if (f != null) {
                        // Every downloaded record gets isSynchronous set to 1 before saving, so
                        // rows written here carry that flag.
                        f.setIsSynchronous(1);
                        UserPaperQuetion temp = BeanFactory
                                .getInstance(UserPaperQuetionDao.class, context).getById(
                                        f.getId());
                        if (temp != null) {
                            BeanFactory.getInstance(UserPaperQuetionDao.class, context).update(f);
                        } else {
                            BeanFactory.getInstance(UserPaperQuetionDao.class, context)
                                    .insert(f);
                        }
                    }


                }
            }

        } catch (Exception e) {

        }

    }

    private void downUserWrongQuestion(String user_id) {
        try {
            // 错题记录
            String url = Connect.DOWNLOAD_USER_WRONGQUESTION + user_id;

            byte[] httpGet = PayUtil.httpGet(url);
            String json = new String(httpGet);

            JSONObject object = new JSONObject(json);
            if (!"".equals(object.optString("list"))) {
                String result = object.optString("list");
                Type type = new TypeToken<List<WrongQuestion>>() {
                }.getType();
                List<WrongQuestion> userWrongQuestion = (List<WrongQuestion>) GsonUtil.json2List(result,
                        type);

                for (WrongQuestion f : userWrongQuestion) {
                    if (f != null) {
                        f.setIsSynchronous(1);
                        // Wrong questions are looked up by question id, so when the DAO keys on
                        // that id a repeated question updates its entry instead of adding another.
                        WrongQuestion temp = BeanFactory
                                .getInstance(WrongQuestionDao.class, context).getById(
                                        f.getQuestionId());
                        if (temp != null) {
                            BeanFactory.getInstance(WrongQuestionDao.class, context).update(f);
                        } else {
                            BeanFactory.getInstance(WrongQuestionDao.class, context)
                                    .insert(f);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * 同步下载 答题历史记录
     */

    private void downUserQuestionHistory(String user_id) {
        try {
            String url = Connect.DOWNLOAD_USER_QUESTIONHISTORY + user_id;

            byte[] httpGet = PayUtil.httpGet(url);
            String json = new String(httpGet);
            JSONObject object = new JSONObject(json);
            if (!"".equals(object.optString("list"))) {
                String result = object.optString("list");
                Type type = new TypeToken<List<UserQuestionHistory>>() {
                }.getType();
                List<UserQuestionHistory> userQuestionHistorys = (List<UserQuestionHistory>) GsonUtil.json2List(result,
                        type);
                // This is the only list step that checks the parsed list for null; a null list
                // just skips the loop.
                if (userQuestionHistorys != null) {

                    for (UserQuestionHistory f : userQuestionHistorys) {

                        if (f != null) {
                            f.setIsSynchronous(1);
                            // Matched by question id, so a question answered again updates the
                            // existing history entry whenever getById finds it.
                            UserQuestionHistory temp = BeanFactory
                                    .getInstance(UserQuestionHistoryDao.class, context)
                                    .getById(f.getQuestionId());
                            if (temp != null) {

                                BeanFactory.getInstance(UserQuestionHistoryDao.class, context)
                                        .update(f);
                            } else {

                                BeanFactory.getInstance(UserQuestionHistoryDao.class, context)
                                        .insert(f);
                            }
                        }

                    }
                }
            }


        } catch (Exception e) {

        }

    }

}
