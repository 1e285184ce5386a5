/*
 * Static helpers that keep the local answer records in step with what the user does while
 * practising. They record right and wrong answers in the history and wrong-question tables, drop a
 * wrong record when the ErrorCheck preference is on, and award one experience point per call, with
 * a level prompt at fixed totals. Other helpers load child questions into the shared
 * Api.goodChildQuestions list and signal a Handler, store confirm-button text in
 * Api.confirmQuestion, delete papers, and wipe a user's data while keeping the job choice.
 * Preferences go through PerferencesUtil and tables through DAOs got from BeanFactory, all on the
 * calling thread.
 */
package com.elmero.doctor.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.elmero.doctor.api.Api;
import com.elmero.doctor.api.MyApplication;
import com.elmero.doctor.asynctask.DeleteDataTask;
import com.elmero.doctor.bean.ConfirmQuestion;
import com.elmero.doctor.bean.Question;
import com.elmero.doctor.bean.UserQuestionHistory;
import com.elmero.doctor.bean.WrongQuestion;
import com.elmero.doctor.dao.FavoritePaperDao;
import com.elmero.doctor.dao.FavoriteQuestionDao;
import com.elmero.doctor.dao.QuestionDao;
import com.elmero.doctor.dao.UserCheckpointDao;
import com.elmero.doctor.dao.UserDao;
import com.elmero.doctor.dao.UserPaperDao;
import com.elmero.doctor.dao.UserPaperHistoryDao;
import com.elmero.doctor.dao.UserQuestionHistoryDao;
import com.elmero.doctor.dao.WrongQuestionDao;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.UUID;

public class QuestionUtils {
    /**
     * 开启错题移除设置时，删除该题的错题记录
     *
     * @param question 当前题目
     */
    public static void isClearFalse(Question question, Context context) {
        // The setting defaults to false, so nothing is removed until the user turns it on; a null
        // question is also a no-op.
        Boolean errorCheck = PerferencesUtil.getinstance(context).getBoolean("ErrorCheck",
                false);
        if (errorCheck) {
            if (question != null) {
                String wrongId = question.getId();
                // The wrong-question row is looked up by the question's id, not by the row's own
                // generated id.
                WrongQuestion wrongQuestion = BeanFactory.getInstance(WrongQuestionDao.class, context).getById(wrongId);
                if (wrongQuestion != null) {
                    // The row's own id is read here, before the local delete below removes the
                    // row, because the background DeleteDataTask is given that id rather than the
                    // question id.
                    String Id = BeanFactory.getInstance(WrongQuestionDao.class, context).findWronQuestionId(wrongId);
                    // The task is started with mode 1 and runs in the background, while the local
                    // delete on the next line runs at once without waiting for it.
                    new DeleteDataTask(context, 1).execute(Id);
                    BeanFactory.getInstance(WrongQuestionDao.class, context).delete(wrongId);
                }
            }
        }
    }

    /**
     * 答对自动下一题
     */
    public static Boolean isGoNextQuestion(Context context) {
        // Defaults to false, so the caller does not move on after a right answer unless TrueCheck
        // was saved as true.
        return PerferencesUtil.getinstance(context).getBoolean("TrueCheck",
                false);
    }

    /**
     * 插入做题面板数据
     *
     * @param currentIsRight 1 答对，0 答错
     * @param question 当前题目
     */
    public static void insertUserHistoryTable(int currentIsRight, Question question, Context context) {
        // One history row per question: an existing row is updated through updateFiled with the
        // new result, otherwise a first row is built and inserted.
        UserQuestionHistory userQuestionHistory = BeanFactory.getInstance(UserQuestionHistoryDao.class, context).getById(question.getId());
        if (userQuestionHistory != null) {
            BeanFactory.getInstance(UserQuestionHistoryDao.class, context).updateFiled(currentIsRight, question.getId());
        } else {
            // Removing the four hyphens from the 36-character UUID string leaves a 32-character
            // hex id.
            String uuidId = UUID.randomUUID().toString().replace("-", "");
            UserQuestionHistory history = new UserQuestionHistory();
            Date date = new Date(System.currentTimeMillis());
            // The same formatted time fills both the first and the last mark date, so a new row
            // starts with the two equal.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateNow = format.format(date);
            history.setId(uuidId);
            history.setQuestionId(question.getId());
            history.setCurrentIsRight(currentIsRight);
            // Any value other than 1 or 0 leaves wrongCount unset on the new row.
            if (currentIsRight == 1) {
                history.setWrongCount(0);
            } else if (currentIsRight == 0) {
                history.setWrongCount(1);
            }
            history.setFirstMarkDate(dateNow);
            history.setLastMarkDate(dateNow);
            // 0 marks the row as not yet sent; the upload path calls updateIsSynchronous on this
            // table once the server replies with errcode 1.
            history.setIsSynchronous(0);
            history.setMarkCount(1);

            BeanFactory.getInstance(UserQuestionHistoryDao.class, context).insert(history);
        }
    }

    /**
     * 插入错题表数据
     *
     * @param question 答错的题目
     */
    public static void insertWrongQuestion(Question question, Context context) {
        // A repeated wrong answer only raises the count through updateWrongCount; the first one
        // inserts a row with count 1, the current time and the sync flag 0.
        WrongQuestion existing = BeanFactory.getInstance(WrongQuestionDao.class, context).getById(question.getId());
        if (existing != null) {
            BeanFactory.getInstance(WrongQuestionDao.class, context).updateWrongCount(question.getId());
        } else {
            String uuidId = UUID.randomUUID().toString().replace("-", "");
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateNow = format.format(date);
            WrongQuestion wrongQuestion = new WrongQuestion();
            wrongQuestion.setId(uuidId);
            wrongQuestion.setQuestionId(question.getId());
            wrongQuestion.setWrongCount(1);
            wrongQuestion.setIsSynchronous(0);
            wrongQuestion.setDate(dateNow);
            BeanFactory.getInstance(WrongQuestionDao.class, context).insert(wrongQuestion);
        }
    }

    /**
     * 提升等级
     */
    public static void setLevel(Activity context) {
        // Only logged-in users gain experience: with isLogin false the method does nothing.
        boolean isLogin = PerferencesUtil.getinstance(context).getBoolean("isLogin",
                false);
        if (isLogin) {
            int experience = PerferencesUtil.getinstance(context).getInt("Experience",
                    0);
            String id = PerferencesUtil.getinstance(context).getString("userId", null);
            // The user row is updated through UserDao first; the preference counter below is the
            // value the level checks use.
            BeanFactory.getInstance(UserDao.class, context).updateUserExperience(id);
            // Reading the saved value back gives the new total, e.g. 49 stored becomes 50 and
            // triggers the prompt for level[1].
            PerferencesUtil.getinstance(context).saveInt("Experience", experience + 1);
            int exper = PerferencesUtil.getinstance(context).getInt("Experience",
                    0);
            // Only exact totals match, so a prompt appears once, on the call that lands on the
            // threshold; 51 or 199 show nothing. The thresholds are the same lower bounds
            // getExperience uses.
            switch (exper) {
                case 50:
                    PromptManager.promptLevel(context, MyApplication.level[1]);
                    break;
                case 200:
                    PromptManager.promptLevel(context, MyApplication.level[2]);
                    break;
                case 500:
                    PromptManager.promptLevel(context, MyApplication.level[3]);
                    break;
                case 1000:
                    PromptManager.promptLevel(context, MyApplication.level[4]);
                    break;
                case 2000:
                    PromptManager.promptLevel(context, MyApplication.level[5]);
                    break;
                case 3500:
                    PromptManager.promptLevel(context, MyApplication.level[6]);
                    break;
                case 5500:
                    PromptManager.promptLevel(context, MyApplication.level[7]);
                    break;
                case 7500:
                    PromptManager.promptLevel(context, MyApplication.level[8]);
                    break;
                case 10000:
                    PromptManager.promptLevel(context, MyApplication.level[9]);
                    break;
                default:
                    break;

            }
        }

    }

    /**
     * 获取子题
     *
     * @param suitnumber 套题编号
     */
    public static void getGoodChildQuestion(Context context, int suitnumber, final Handler handler) {
        // Rows with a non-null Extension are left out, and ascending Checkpoint decides the order
        // of the shared list.
        String sql = "select * from question where SuitNumber=? and Extension is null order by Checkpoint asc";
        // The shared static list is emptied first so earlier results never mix with new ones, and
        // it is filled before the message is sent so the receiver can read it.
        Api.goodChildQuestions.clear();
        Api.goodChildQuestions.addAll(BeanFactory.getInstance(QuestionDao.class, context).findPart(sql,
                new String[]{suitnumber + ""}));
        // When no rows match, the list stays empty and no message is sent, so the handler gets no
        // signal at all.
        if (Api.goodChildQuestions.size() > 0) {
            handler.sendEmptyMessage(2012);
        }
    }

    /**
     * 设置确定按钮的内容
     */
    public static void setConfirmAnswer(String id, String trueAnswer, String falseAnswer) {
        ConfirmQuestion confirQuestion = new ConfirmQuestion();
        confirQuestion.setErrorQuestion(falseAnswer);
        confirQuestion.setTrueQuestion(trueAnswer);
        // Keyed by id; a second call with the same id replaces the earlier pair of answers.
        Api.confirmQuestion.put(id, confirQuestion);
    }

    /**
     * 模考试卷删除
     *
     * @param paperId 试卷 id
     */
    public static void removePaper(String paperId, Context context) {
        BeanFactory.getInstance(UserPaperDao.class, context).deletePaper(paperId);
    }

    /**
     * 收藏试卷删除
     *
     * @param paperId 试卷 id
     */
    public static void removeCollectPaper(String paperId, Context context) {
        BeanFactory.getInstance(FavoritePaperDao.class, context).deleteCollectPaper(paperId);
    }

    /**
     * 删除用户 的所有信息
     */
    public static void removeUserInfo(Context context) {
        // jobName and jobIndex are read before clear() wipes every preference and are written back
        // afterwards, so the job choice survives, while isSelectJob is reset to false and update
        // is set to the current version name.
        String jobName = PerferencesUtil.getinstance(context).getString("jobName", "");
        int index = PerferencesUtil.getinstance(context).getInt("jobIndex", 0);
        PerferencesUtil.getinstance(context).clear();
        // An exception from any table deletion is swallowed, so the tables after it are skipped
        // but the preference restore below still runs.
        try {
            BeanFactory.getInstance(FavoritePaperDao.class, context).deleteUserInfo();
            BeanFactory.getInstance(UserQuestionHistoryDao.class, context).deleteUserInfo();
            BeanFactory.getInstance(UserPaperDao.class, context).deleteUserInfo();
            BeanFactory.getInstance(UserPaperHistoryDao.class, context).deleteUserInfo();
            BeanFactory.getInstance(FavoriteQuestionDao.class, context).deleteUserInfo();
            BeanFactory.getInstance(WrongQuestionDao.class, context).deleteUserInfo();
            BeanFactory.getInstance(UserCheckpointDao.class, context).deleteUserInfo();
        } catch (Exception e) {
        }
        PerferencesUtil.getinstance(context).saveInt("jobIndex", index);
        PerferencesUtil.getinstance(context).saveBoolean("isSelectJob", false);
        PerferencesUtil.getinstance(context).saveString("jobName", jobName);
        PerferencesUtil.getinstance(context).saveString("update", Util.getVersionNAME(context));
    }

    /**
     * 根据经验值获取等级名称，并保存当前等级的经验上限
     */
    public static String getExperience(Context context) {
        // Each range maps to one level name and saves its upper bound under Level, e.g. 120
        // experience returns level[1] and saves Level 199.
        int experience = PerferencesUtil.getinstance(context).getInt("Experience",
                0);
        String level = "";
        if (0 <= experience && experience < 50) {
            PerferencesUtil.getinstance(context).saveInt("Level", 49);
            level = MyApplication.level[0];

        } else if (50 <= experience && experience < 200) {
            PerferencesUtil.getinstance(context).saveInt("Level", 199);
            level = MyApplication.level[1];

        } else if (200 <= experience && experience < 500) {
            PerferencesUtil.getinstance(context).saveInt("Level", 499);
            level = MyApplication.level[2];

        } else if (500 <= experience && experience < 1000) {
            PerferencesUtil.getinstance(context).saveInt("Level", 999);
            level = MyApplication.level[3];

        } else if (1000 <= experience && experience < 2000) {
            PerferencesUtil.getinstance(context).saveInt("Level", 1999);
            level = MyApplication.level[4];

        } else if (2000 <= experience && experience < 3500) {
            PerferencesUtil.getinstance(context).saveInt("Level", 3499);
            level = MyApplication.level[5];

        } else if (3500 <= experience && experience < 5500) {
            PerferencesUtil.getinstance(context).saveInt("Level", 5499);
            level = MyApplication.level[6];

        } else if (5500 <= experience && experience < 7500) {
            PerferencesUtil.getinstance(context).saveInt("Level", 7499);
            level = MyApplication.level[7];

        } else if (7500 <= experience && experience < 10000) {
            PerferencesUtil.getinstance(context).saveInt("Level", 9999);
            level = MyApplication.level[8];


        } else if (10000 <= experience) {
            level = MyApplication.level[9];
        }
        return level;
    }
}
