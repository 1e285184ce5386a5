/*
 * Holds process-wide mutable state as public static fields, so screens, tasks and helpers share
 * one copy without passing it around. Nothing here synchronizes access, and values last as long as
 * the process, so a screen sees whatever another screen left behind. Lists and the map start empty
 * and never null here. verificationCode and data start as empty strings, and userPaperId,
 * titleName and haveTeacherID start as null.
 */
package com.elmero.doctor.api;

import com.elmero.doctor.bean.AlreadyPaperListBean;
import com.elmero.doctor.bean.Category;
import com.elmero.doctor.bean.CategoryGroup;
import com.elmero.doctor.bean.ConfirmQuestion;
import com.elmero.doctor.bean.ExaminationEssence;
import com.elmero.doctor.bean.Question;
import com.elmero.doctor.bean.QuestionCategory;
import com.elmero.doctor.bean.TeacherQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide state shared between screens, tasks and helpers.
 */
public class Api {

    /** false while the user's history syncs; the back key is then refused on Home */
    public static boolean isback = true;
    /** the SMS code the client made and sent last */
    public static String verificationCode = "";
    /** the body of the last SendData reply */
    public static String data = "";

    /** free practice questions */
    public static List<Question> questions = new ArrayList<Question>();
    public static List<Question> wrongQuestions = new ArrayList<Question>();
    public static List<Question> questionFavorites = new ArrayList<Question>();
    public static List<Question> paperQuestions = new ArrayList<Question>();
    /** child questions of the current checkpoint */
    public static List<Question> goodChildQuestions = new ArrayList<Question>();
    /** the checkpoint being tried */
    public static List<Question> goodQuestion = new ArrayList<Question>();
    /** the checkpoints already passed */
    public static List<Question> goodQuestions = new ArrayList<Question>();
    /** answers given in the current paper or checkpoint, by question id */
    public static Map<String, ConfirmQuestion> confirmQuestion = new HashMap<String, ConfirmQuestion>();
    public static boolean isConfirmNoAndYes;

    /** true only while a fling is being handled, so that taps do not answer */
    public static boolean isfling = false;

    /**
     * categoryOneItems and categoryTwoItems hold QuestionCategory rows, while category holds
     * groups of Category entries; the two use different bean types.
     */
    public static List<QuestionCategory> categoryOneItems = new ArrayList<QuestionCategory>();
    public static List<QuestionCategory> categoryTwoItems = new ArrayList<QuestionCategory>();
    public static List<CategoryGroup> category = new ArrayList<CategoryGroup>();

    public static int historyCount;
    public static int rightCount;
    public static int questionCount;
    public static int outGoodCount;

    /**
     * havePaper holds AlreadyPaperListBean entries, whose names are URL-encoded.
     */
    public static List<AlreadyPaperListBean> havePaper = new ArrayList<AlreadyPaperListBean>();
    public static int paperListIndex;
    public static String userPaperId;
    public static String titleName;

    public static List<Category> teacherLists = new ArrayList<Category>();
    public static List<TeacherQuestion> teacherQuestions = new ArrayList<TeacherQuestion>();
    public static String haveTeacherID;

    /**
     * kdjbs holds ExaminationEssence entries of the kind ExaminationEssenceDaoImpl.findAll returns
     * in Index order.
     */
    public static List<ExaminationEssence> kdjbs = new ArrayList<ExaminationEssence>();
}
