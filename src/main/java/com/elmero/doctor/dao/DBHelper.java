/*
 * Holds the table and column names of the app's database as string constants, grouped one block
 * per table: the table-name constant comes first and its column names follow. The class has no
 * methods or state, so every value is fixed at compile time and referenced statically. Several
 * column names, such as Id, QuestionId, Date and IsSynchronous, carry the same text in more than
 * one table, so a constant from one block yields the same string as its namesake in another.
 */
package com.elmero.doctor.dao;

/**
 * Only static constants are declared, so there is no instance to create.
 */
public class DBHelper {
	
	/**
	 * Unlike the per-table id constants below, this value begins with a tab character before Id.
	 * It is therefore not equal to the string "Id" and cannot stand in for them in string
	 * comparisons or column lookups by name.
	 */
	public static final String TABLE_ID  = "\tId";
	
	//用户表
	public static final String TABLE_USER  = "User";
	/**
	 * Every table-specific id constant in this class holds the same text, Id; the prefix in the
	 * constant's name only records which table it belongs to.
	 */
	public static final String TABLE_USER_ID  = "Id";
	public static final String TABLE_USER_NAME  = "Name";
	public static final String TABLE_USER_EMAIL  = "Email";
	public static final String TABLE_USER_LOGINID  = "LoginId";
	public static final String TABLE_USER_PASSWORD  = "Password";
	public static final String TABLE_USER_PHONENUMBER  = "PhoneNumber";
	public static final String TABLE_USER_QQ  = "QQ";
	public static final String TABLE_USER_EXPERIENCE  = "Experience";
	public static final String TABLE_USER_REGISTERDATE  = "RegisterDate";
	
	//试题表
	public static final String TABLE_QUESTION  = "Question";
	public static final String TABLE_QUESTION_ID  = "Id";
	public static final String TABLE_QUESTION_EXAMINATIONSITE  = "ExaminationSite";
	public static final String TABLE_QUESTION_DIFFICULTY  = "Difficulty";
	public static final String TABLE_QUESTION_NUMBER = "Number";
	public static final String TABLE_QUESTION_SUITNUMBER = "SuitNumber";
	public static final String TABLE_QUESTION_QUESTIONSTEM  = "QuestionStem";
	public static final String TABLE_QUESTION_CHECKPOINT  = "Checkpoint";
	public static final String TABLE_QUESTION_ANALYSIS  = "Analysis";
	public static final String TABLE_QUESTION_ANSWER  = "Answer";
	public static final String TABLE_QUESTION_CATEGORYID  = "CategoryId";
	public static final String TABLE_QUESTION_EXTENSION  = "Extension";
	public static final String TABLE_QUESTION_KNOWDOT  = "KnowDot";
	public static final String TABLE_QUESTION_KNOWDOTID  = "KnowDotId";
	public static final String TABLE_QUESTION_QUESTIONUNITID = "QuestionUnitId";
	
	//试题选项表
	public static final String TABLE_QUESTIONOPTION  = "QuestionOption";
	public static final String TABLE_QUESTIONOPTION_ID  = "Id";
	public static final String TABLE_QUESTIONOPTION_QUESTIONID  = "QuestionId";
	public static final String TABLE_QUESTIONOPTION_KEY  = "Key";
	public static final String TABLE_QUESTIONOPTION_VALUE  = "Value";
	
	//试题分类表
	public static final String TABLE_QUESTIONCATEGORY  = "QuestionCategory";
	public static final String TABLE_QUESTIONCATEGORY_ID  = "Id";
	public static final String TABLE_QUESTIONCATEGORY_NAME  = "Name";
	public static final String TABLE_QUESTIONCATEGORY_PARENTID  = "ParentId";
	public static final String TABLE_QUESTIONCATEGORY_QUESTIONCOUNT  = "QuestionCount";
	
	//收藏表
	public static final String TABLE_FAVORITEQUESTION  = "FavoriteQuestion";
	public static final String TABLE_FAVORITEQUESTION_ID  = "Id";
	public static final String TABLE_FAVORITEQUESTION_QUESTIONID  = "QuestionId";
	public static final String TABLE_FAVORITEQUESTION_DATE  = "Date";
	public static final String TABLE_FAVORITEQUESTION_ISSYNCHRONOUS  = "IsSynchronous";
	
	//错题本
	public static final String TABLE_WRONG = "WrongQuestion";
	public static final String TABLE_WRONG_ID = "Id";
	public static final String TABLE_WRONG_QUESTIONID  = "QuestionId";
	public static final String TABLE_WRONG_WRONGCOUNT  = "WrongCount";
	public static final String TABLE_WRONG_DATE = "Date";
	public static final String TABLE_WRONG_ISSYNCHRONOUS  = "IsSynchronous";
	/**
	 * The value is spelled DeleteSate, and a column lookup by name only matches a column stored
	 * with exactly that spelling.
	 */
	public static final String TABLE_WRONG_DELETESATE  = "DeleteSate";
	
	//本地存的卷子收藏表
	public static final String TABLE_USERPAPER = "UserPaper";
	public static final String TABLE_USERPAPER_ID = "Id";
	public static final String TABLE_USERPAPER_NAME = "Name";
	public static final String TABLE_USERPAPER_CREATEDATE = "CreateDate";
	public static final String TABLE_USERPAPER_ISSYNCHRONOUS  = "IsSynchronous";
	
	// 本地存的卷子收藏表中的试题表
	public static final String TABLE_USERPAPERQUETION = "UserPaperQuetion";
	public static final String TABLE_USERPAPERQUETION_ID = "Id";
	public static final String TABLE_USERPAPERQUETION_PAPERID = "PaperId";
	public static final String TABLE_USERPAPERQUETION_QUESTIONID  = "QuestionId";
	public static final String TABLE_USERPAPERQUETION_ISSYNCHRONOUS  = "IsSynchronous";

	//考点表
	public static final String TABLE_USERCHECKPOINT  = "UserCheckpoint";
	public static final String TABLE_USERCHECKPOINT_CHECKPOINT  = "Checkpoint";
	public static final String TABLE_USERCHECKPOINT_ISSYNCHRONOUS  = "IsSynchronous";

	
	//考点错误用户答题历史
	public static final String TABLE_USERQUESTIONHISTORY  = "UserQuestionHistory";
	public static final String TABLE_USERQUESTIONHISTORY_ID  = "Id";
	public static final String TABLE_USERQUESTIONHISTORY_QUESTIONID  = "QuestionId";
	public static final String TABLE_USERQUESTIONHISTORY_MARKCOUNT  = "MarkCount";
	public static final String TABLE_USERQUESTIONHISTORY_WRONGCOUNT  = "WrongCount";
	public static final String TABLE_USERQUESTIONHISTORY_FIRSTMARKDATE  = "FirstMarkDate";
	public static final String TABLE_USERQUESTIONHISTORY_LASTMARKDATE   = "LastMarkDate";
	public static final String TABLE_USERQUESTIONHISTORY_ISSYNCHRONOUS  = "IsSynchronous";
	/**
	 * Unlike the other columns of this table, the value starts with a lower-case letter, so a
	 * case-sensitive lookup by column name must use it as written.
	 */
	public static final String TABLE_USERQUESTIONHISTORY_CURRENTISRIGHT = "currentIsRight";
	
	//本地存的卷子答题记录 
	public static final String TABLE_USERPAPERHISTORY = "UserPaperHistory";
	public static final String TABLE_USERPAPERHISTORY_ID = "Id";
	public static final String TABLE_USERPAPERHISTORY_PAPERID = "PaperId";
	public static final String TABLE_USERPAPERHISTORY_SCORE = "Score";
	public static final String TABLE_USERPAPERHISTORY_FIRSTMARKDATE = "FirstMarkDate";
	public static final String TABLE_USERPAPERHISTORY_LASTMARKDATE = "LastMarkDate";
	public static final String TABLE_USERPAPERHISTORY_ISSYNCHRONOUS  = "IsSynchronous";
	public static final String TABLE_USERPAPERHISTORY_PAPERNAME = "PaperName";
	public static final String TABLE_USERPAPERHISTORY_PAPERTYPE = "PaperType";
	
	//本地存的卷子收藏表
	public static final String TABLE_FAVORITEPAPER = "FavoritePaper";
	public static final String TABLE_FAVORITEPAPER_ID = "Id";
	public static final String TABLE_FAVORITEPAPER_PAPERID  = "PaperId";
	public static final String TABLE_FAVORITEPAPER_PAPERTYPE  = "PaperType";
	public static final String TABLE_FAVORITEPAPER_DATE  = "Date";
	public static final String TABLE_FAVORITEPAPER_ISSYNCHRONOUS  = "IsSynchronous";

	//专家讲解表
	public static final String TABLE_EXAM = "chapter";
	public static final String TABLE_EXAM_NAME = "name";
	public static final String TABLE_EXAM_SIZE = "size";
	public static final String TABLE_EXAM_INDEX = "chapter_index";
	public static final String TABLE_EXAM_IDENTITY = "identity";

	//课堂精讲表
	public static final String TABLE_KDJB = "ExaminationEssence";
	public static final String TABLE_KDJB_ID = "Id";
	public static final String TABLE_KDJB_NAME = "Name";
	/**
	 * Index is also the SQL keyword INDEX, so SQL that uses this name unquoted as a column
	 * identifier is not valid; it needs quoting in statements.
	 */
	public static final String TABLE_KDJB_INDEX = "Index";
	public static final String TABLE_KDJB_URL = "Url";
	
	//购买数据库表
	public static final String TABLE_USERBUY = "UserBuy";
	public static final String TABLE_USERBUY_USERID  = "UserId";
	public static final String TABLE_USERBUY_ISBUY  = "IsBuy";
	public static final String TABLE_USERBUY_BUYTYPE  = "BuyType";
	public static final String TABLE_USERBUY_PAYID  = "PayId";
	public static final String TABLE_USERBUY_ISSYNCHRONOUS  = "IsSynchronous";
}
