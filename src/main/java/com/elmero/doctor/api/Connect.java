/*
 * Builds every server endpoint as a constant from BASE. BASE is read once from the system property
 * "doctor.server" when the class loads and falls back to a built-in default otherwise. Callers
 * concatenate an id onto the query constants: GET_IS_DATA + userId gives BASE, then
 * /api/sync/isData?userId=, then the id. The groups follow the server paths: user types and banks,
 * payment, account, the upload, download and delete halves of sync, and teacher papers.
 */
package com.elmero.doctor.api;

/**
 * The app server's URLs, all built from one base address: the system property "doctor.server"
 * (default: the stub server on this machine). Constants ending in "=" get an id or code appended
 * by their callers; GET_USER_DB and PAY get their own "?..." query.
 */
public class Connect {
    /**
     * Read at class load, so setting the property later changes nothing. BASE carries no trailing
     * slash because every path below starts with "/".
     */
    public static final String BASE = System.getProperty("doctor.server", "http://127.0.0.1:8089");

    // 专业与题库
    public static final String GET_USER_TYPE = BASE + "/api/userType/list";
    public static final String GET_USER_DB = BASE + "/api/userType/db";
    public static final String GET_UPDATE_CODE = BASE + "/api/bank/updateCode";
    /**
     * The appended code goes into the URL as given, so characters reserved in URLs would have to
     * be encoded by the caller first.
     */
    public static final String GET_UPDATE_SCRIPT = BASE + "/api/bank/updateScript?code=";

    // 购买与激活
    public static final String PAY = BASE + "/api/pay/isPay";
    public static final String BIND_ACTIVATION_CODE = BASE + "/api/pay/activationCode";

    // 用户
    public static final String LOGIN = BASE + "/api/user/login";
    public static final String REGIST = BASE + "/api/user/register";
    public static final String VALIDATE_MOBILE_LOGINNAME = BASE + "/api/user/validateMobileLoginName";
    public static final String VALIDATE_MOBILE = BASE + "/api/user/validateMobile";
    public static final String UPDATE_MOBILEPWD = BASE + "/api/user/updateMobilePwd";
    public static final String BIND_MOBILECODE = BASE + "/api/user/bindMobile";
    public static final String ModifyName = BASE + "/api/user/modifyName";
    public static final String ModifyPwd = BASE + "/api/user/modifyPwd";
    public static final String BIND_EMAIL = BASE + "/api/user/bindEmail";
    /**
     * ICON, GET_USER_CODE and GET_USER_INDEX each expect a user id appended.
     */
    public static final String ICON = BASE + "/api/user/icon?userId=";
    public static final String GET_USER_CODE = BASE + "/api/user/inviteCode?userId=";
    public static final String GET_USER_INDEX = BASE + "/api/user/essenceIndex?userId=";
    public static final String ADVICE = BASE + "/api/user/advice";

    // 同步
    public static final String GET_IS_DATA = BASE + "/api/sync/isData?userId=";
    /**
     * Upload URLs carry no query string, unlike the download URLs below.
     */
    public static final String UPLOAD_USER_DEVICE = BASE + "/api/sync/upload/device";
    public static final String UPEXPERIENCE = BASE + "/api/sync/upload/experience";
    public static final String UPLOAD_USER_SPECIALTY = BASE + "/api/sync/upload/specialty";
    public static final String UPLOAD_USER_CHECKPOINT = BASE + "/api/sync/upload/checkpoint";
    public static final String UPLOAD_USER_FAVORITEQUESTION = BASE + "/api/sync/upload/favoriteQuestion";
    public static final String UPLOAD_USER_WRONGQUESTION = BASE + "/api/sync/upload/wrongQuestion";
    public static final String UPLOAD_USER_QUESTIONHISTORY = BASE + "/api/sync/upload/questionHistory";
    public static final String UPLOAD_USER_PAPERQUETION = BASE + "/api/sync/upload/paperQuetion";
    public static final String UPLOAD_USER_PAPERHISTORY = BASE + "/api/sync/upload/paperHistory";
    public static final String UPLOAD_USER_PAPER = BASE + "/api/sync/upload/paper";
    public static final String UPLOAD_USER_FAVORITEPAPER = BASE + "/api/sync/upload/favoritePaper";
    /**
     * Each download URL expects the user id appended, e.g. DOWNLOAD_USER_PAPER + id.
     */
    public static final String DOWNLOAD_USER_EXPERIENCE = BASE + "/api/sync/download/experience?userId=";
    public static final String DOWNLOAD_USER_CHECKPOINT = BASE + "/api/sync/download/checkpoint?userId=";
    public static final String DOWNLOAD_USER_FAVORITEQUESTION = BASE + "/api/sync/download/favoriteQuestion?userId=";
    public static final String DOWNLOAD_USER_WRONGQUESTION = BASE + "/api/sync/download/wrongQuestion?userId=";
    public static final String DOWNLOAD_USER_QUESTIONHISTORY = BASE + "/api/sync/download/questionHistory?userId=";
    public static final String DOWNLOAD_USER_PAPERQUETION = BASE + "/api/sync/download/paperQuetion?userId=";
    public static final String DOWNLOAD_USER_PAPERHISTORY = BASE + "/api/sync/download/paperHistory?userId=";
    public static final String DOWNLOAD_USER_PAPER = BASE + "/api/sync/download/paper?userId=";
    public static final String DOWNLOAD_USER_FAVORITEPAPER = BASE + "/api/sync/download/favoritePaper?userId=";
    /**
     * Delete URLs also carry no query string.
     */
    public static final String DELETE_WRONG_QUESTION = BASE + "/api/sync/delete/wrongQuestion";
    public static final String DELETE_FAVORITE_QUESTION = BASE + "/api/sync/delete/favoriteQuestion";
    public static final String DELETE_HISTORY_PAPER = BASE + "/api/sync/delete/paperHistory";
    public static final String DELETE_FAVORITE_PAPER = BASE + "/api/sync/delete/favoritePaper";

    // 名师密卷
    public static final String TEACHER_LIST = BASE + "/api/teacher/papers?jobIndex=";
    /**
     * TEACHER_QUESTIONS takes a paper id, while TEACHER_LIST above takes a job index.
     */
    public static final String TEACHER_QUESTIONS = BASE + "/api/teacher/questions?id=";
}
