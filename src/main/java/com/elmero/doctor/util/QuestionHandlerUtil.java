/*
 * Static helpers load question-bank data through DAO objects obtained from BeanFactory into shared
 * static collections on Api, then report each outcome to the caller's Handler as an empty message
 * with a numeric code. Callers read the results from those Api lists after the message arrives,
 * and most loaders clear their list first, so the previous result is discarded. Saving a paper
 * runs on a new thread and chains private helpers that write the paper, its history record, one
 * link per question and a favorite row. Several methods index Api.havePaper or Api.teacherLists
 * with Api.paperListIndex, so an earlier call must have filled that list.
 */
package com.elmero.doctor.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.elmero.doctor.api.Api;
import com.elmero.doctor.asynctask.QueryTask;
import com.elmero.doctor.bean.CategoryGroup;
import com.elmero.doctor.bean.ExaminationEssence;
import com.elmero.doctor.bean.FavoritePaper;
import com.elmero.doctor.bean.Question;
import com.elmero.doctor.bean.QuestionCategory;
import com.elmero.doctor.bean.UserPaper;
import com.elmero.doctor.bean.UserPaperHistory;
import com.elmero.doctor.bean.UserPaperQuetion;
import com.elmero.doctor.dao.ExaminationEssenceDao;
import com.elmero.doctor.dao.FavoritePaperDao;
import com.elmero.doctor.dao.FavoriteQuestionDao;
import com.elmero.doctor.dao.QuestionCategoryDao;
import com.elmero.doctor.dao.QuestionDao;
import com.elmero.doctor.dao.UserPaperDao;
import com.elmero.doctor.dao.UserPaperHistoryDao;
import com.elmero.doctor.dao.UserPaperQuetionDao;
import com.elmero.doctor.dao.WrongQuestionDao;

import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 处理题目的工具类
 * 
 */
public class QuestionHandlerUtil {

	/**
	 * 删除错题集和题库的题目
	 * 
	 * @param position
	 *            要删除的题目的位置
	 * @param handler
	 *            切换到主线程的句柄
	 * @param context
	 *            上下文
	 * @param flag
	 *            判断是删除题目还是错题集的题目
	 */
	public static void deleteQuestion(int position, Handler handler, Context context, int flag) {
		// flag 1 works on Api.wrongQuestions and flag 2 on Api.questionFavorites; any other flag
		// does nothing and sends no message. position must be a valid index into the chosen list,
		// or get throws IndexOutOfBoundsException.
		switch (flag) {
		case 1:
			// 删除错题
			String id = Api.wrongQuestions.get(position).getId();
			// Success is judged only by the DAO returning exactly 1; any other result, including 0
			// when the id is not stored, sends 2002.
			int back = BeanFactory.getInstance(WrongQuestionDao.class, context).delete(id);
			if (back == 1) {
				handler.sendEmptyMessage(2001);
			} else {
				handler.sendEmptyMessage(2002);
			}
			break;
		case 2:
			// 删除收藏的题目
			String favoriteId = Api.questionFavorites.get(position).getId();
			String fId = BeanFactory.getInstance(FavoriteQuestionDao.class, context).findFavoriteQuestionId(
					Api.questionFavorites.get(position).getId());
			// When no favorite question id is found, 2004 is sent and the return skips the delete,
			// so the caller gets the same code as for a successful delete.
			if (TextUtils.isEmpty(fId)) {
				handler.sendEmptyMessage(2004);
				return;
			}
			int back1 = BeanFactory.getInstance(FavoriteQuestionDao.class, context).delete(favoriteId);
			if (back1 == 1) {
				handler.sendEmptyMessage(2004);
			} else {
				handler.sendEmptyMessage(2002);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取一级分类目录
	 * 
	 * @param handler
	 *            切换到主线程的句柄
	 * @param context
	 *            上下文
	 */
	public static void getSubjectOneItem(Handler handler, Context context) {
		// The list is cleared before reloading so entries from an earlier call cannot remain; an
		// empty query leaves it empty and sends no message, so the caller gets no callback.
		Api.categoryOneItems.clear();
		List<QuestionCategory> lists = BeanFactory.getInstance(QuestionCategoryDao.class, context)
				.findCategoryOneItem();
		for (int i = 0; i < lists.size(); i++) {
			Api.categoryOneItems.add(lists.get(i));
		}
		if (Api.categoryOneItems.size() != 0) {
			handler.sendEmptyMessage(2005);
		}
	}

	/**
	 * 获取二级分类目录
	 * 
	 * @param handler
	 *            切换到主线程的句柄
	 * @param applicationContext
	 *            上下文
	 * @param parentId
	 *            一级分类目录ID
	 */
	public static void getSubjectTwoItem(Handler handler, Context applicationContext, String parentId) {
		// The same clear-then-fill pattern as the first level: 2006 is sent only when the parent
		// id yields at least one category, and nothing is sent otherwise.
		Api.categoryTwoItems.clear();
		Api.categoryTwoItems.addAll(BeanFactory.getInstance(QuestionCategoryDao.class, applicationContext)
				.findCategoryAll(parentId));
		if (Api.categoryTwoItems.size() != 0) {
			handler.sendEmptyMessage(2006);
		}
	}

	/**
	 * 根据分类目录获取题目
	 * 
	 * @param handler
	 *            切换到主线程的句柄
	 * @param applicationContext
	 *            上下文
	 * @param id
	 *            分类目录ID
	 */
	public static void getSubjectQuestion(Handler handler, Context applicationContext, String id) {
		// Unlike the two category loaders, an empty result still notifies the caller, with 2055
		// instead of 2007.
		Api.paperQuestions.clear();
		Api.paperQuestions.addAll(BeanFactory.getInstance(QuestionCategoryDao.class, applicationContext)
				.findCategoryQuestion(id));
		if (Api.paperQuestions.size() != 0) {
			handler.sendEmptyMessage(2007);
		} else {
			handler.sendEmptyMessage(2055);
		}
	}

	/**
	 * 获取题库对应的题
	 * 
	 * @param handler
	 *            切换到主线程的句柄
	 * @param context
	 *            上下文
	 */
	public static void getQuestions(Handler handler, Context context) {
		// Loading is handed to QueryTask, started with a single null Void argument; this method
		// returns at once and the task owns the handler from here on.
		QueryTask task = new QueryTask(context, handler);
		task.execute((Void) null);
	}

	/**
	 * 题库答题时，分段加载数据库中的题目
	 * 
	 * @param handler
	 *            切换到主线程的句柄
	 * @param context
	 *            上下文
	 * @param count
	 *            当前题库的题目数量
	 */
	public static void getPartQuestions(Handler handler, Context context, int count) {
		// leave is the number of rows counted by the DAO minus the questions already loaded.
		// Example: 350 rows and count 200 give leave 150, so findPartQuestion is called with 204
		// and 100; count 300 gives leave 50 and a call with 304 and 50. When leave is exactly 5
		// nothing is added, and 2009 is sent in every case.
		int leave = BeanFactory.getInstance(QuestionDao.class, context).getCount() - count;
		if (leave >= 100) {
			Api.questions
					.addAll(BeanFactory.getInstance(QuestionDao.class, context).findPartQuestion(count + 4, 100));
		} else if (leave != 5) {
			Api.questions.addAll(BeanFactory.getInstance(QuestionDao.class, context).findPartQuestion(count + 4, leave));
		}
		handler.sendEmptyMessage(2009);
	}

	/**
	 * 获取智能模考试卷
	 * 
	 * @param context
	 *            上下文
	 * @param handler
	 *            切换到主线程的句柄
	 */
	public static void getSmartQuestion(Context context, Handler handler) {
		// Both paperQuestions and confirmQuestion are reset so nothing from the previous paper
		// mixes into the new one.
		Api.paperQuestions.clear();
		Api.confirmQuestion.clear();
		Api.paperQuestions.addAll(BeanFactory.getInstance(QuestionDao.class, context).findSmartQuestion());
		// Fewer than 150 questions sends 2013, 150 or more sends 2014; for example 149 gives 2013.
		if (Api.paperQuestions.size() < 150) {
			handler.sendEmptyMessage(2013);
		} else {
			handler.sendEmptyMessage(2014);
		}
	}

	/**
	 * 查询用户所有的试卷
	 * 
	 * @param context
	 *            上下文
	 * @param handler
	 *            切换到主线程的句柄
	 */
	public static void getHavePaper(Context context, Handler handler) {
		// Api.havePaper is then replaced by the list the DAO returns, so the clear only empties
		// the old list object, which any other holder of it will see emptied.
		Api.havePaper.clear();
		Api.havePaper = BeanFactory.getInstance(UserPaperDao.class, context).findPaperList();
		// 2015 for at least one paper, 2016 for none.
		if (Api.havePaper.size() > 0) {
			handler.sendEmptyMessage(2015);
		} else {
			handler.sendEmptyMessage(2016);
		}
	}

	/**
	 * 查询我收藏的所有试卷
	 * 
	 * @param context
	 *            上下文
	 * @param handler
	 *            切换到主线程的句柄
	 */
	public static void getCollectPaper(Context context, Handler handler) {
		// This fills the same Api.havePaper as getHavePaper, so loading collected papers replaces
		// the owned-paper list, and later lookups with paperListIndex use whichever was loaded
		// last.
		Api.havePaper.clear();
		Api.havePaper = BeanFactory.getInstance(UserPaperDao.class, context).findCollectList();
		if (Api.havePaper.size() > 0) {
			handler.sendEmptyMessage(2023);
		} else {
			handler.sendEmptyMessage(2024);
		}
	}

	/**
	 * 获取我的试卷的题目
	 * 
	 * @param context
	 *            上下文
	 * @param handler
	 *            切换到主线程的句柄
	 * @param i
	 *            试卷在列表中的位置
	 */
	public static void getHavePaperQuestions(Context context, Handler handler, int i) {
		// i indexes Api.havePaper, so getHavePaper or getCollectPaper must have filled it first;
		// an empty result sends 2017 and a non-empty one 2018.
		Api.paperQuestions.clear();
		Api.confirmQuestion.clear();
		Api.paperQuestions.addAll(BeanFactory.getInstance(QuestionDao.class, context).getPaperQuestion(
				Api.havePaper.get(i).getPaperId()));
		if (Api.paperQuestions.size() <= 0) {
			handler.sendEmptyMessage(2017);
		} else {
			handler.sendEmptyMessage(2018);
		}
	}

	/**
	 * 把试卷保存到本地
	 * 
	 * @param context
	 *            上下文
	 * @param handler
	 *            切换到主线程的句柄
	 * @param type
	 *            动作类型
	 * @param userPaperId
	 *            用户的UserPaperId
	 * @param score
	 *            分数
	 * @param intentType
	 *            界面路由
	 */
	public static void insertUserPaper(final Context context, final Handler handler, final int type,
			final String userPaperId, final int score, final int intentType) {
		// The DAO writes run on a new Thread and report back only through the handler. type 0
		// records a result and type 1 adds a favorite; any other type writes nothing and sends no
		// message.
		new Thread() {

			@Override
			public void run() {
				if (type == 0) {
					// For intentType 7 or 8 the paper id comes from Api.havePaper at
					// Api.paperListIndex, not from userPaperId, and only the stored history score
					// is updated.
					if (intentType == 7 || intentType == 8) {
						BeanFactory
								.getInstance(UserPaperHistoryDao.class, context)
								.updateUserPaperHistory(score,
										Api.havePaper.get(Api.paperListIndex).getPaperId());
					} else {
						UserPaper paper = BeanFactory.getInstance(UserPaperDao.class, context)
								.getById(userPaperId);
						// A paper is written only when none with this id exists, so repeating the
						// call with the same id does not add a second paper; 2020 is sent either
						// way.
						if (paper == null) {
							insertUserPaper(context, userPaperId, score, intentType);
						}
					}
					handler.sendEmptyMessage(2020);
				} else if (type == 1) {
					if (intentType == 7 || intentType == 8) {
						FavoritePaper p = BeanFactory.getInstance(FavoritePaperDao.class, context)
								.getById(Api.havePaper.get(Api.paperListIndex).getPaperId());
						// An existing favorite gives 2025; otherwise a new favorite row is written
						// and 2021 is sent.
						if (p != null) {
							handler.sendEmptyMessage(2025);
						} else {
							insertFavoritePaper(context, Api.havePaper.get(Api.paperListIndex).getPaperId());
							handler.sendEmptyMessage(2021);
						}
					} else {
						// Both lookups use userPaperId as the key, so the paper and its favorite
						// share one id.
						UserPaper paper = BeanFactory.getInstance(UserPaperDao.class, context)
								.getById(userPaperId);
						FavoritePaper p = BeanFactory.getInstance(FavoritePaperDao.class, context)
								.getById(userPaperId);
						if (p != null) {
							handler.sendEmptyMessage(2025);
						} else {
							// If the paper is not stored yet, the paper, its history and its
							// question links are written before the favorite row.
							if (paper != null) {
								insertFavoritePaper(context, userPaperId);
							} else {
								insertUserPaper(context, userPaperId, score, intentType);
								insertFavoritePaper(context, userPaperId);
							}
							handler.sendEmptyMessage(2021);
						}
					}
				}
			}
		}.start();
	}

	/**
	 * 插入收藏的试卷
	 * 
	 * @param context
	 *            上下文
	 * @param userPaperId
	 *            用户的UserPaperId
	 */
	private static void insertFavoritePaper(Context context, String userPaperId) {
		// A random UUID with its hyphens removed gives a 32-character hex id; the same scheme is
		// used for history and question-link ids below.
		String id = UUID.randomUUID().toString().replace("-", "");
		FavoritePaper paper = new FavoritePaper();
		paper.setId(id);
		paper.setPaperId(userPaperId);
		// Every favorite written by this helper gets paper type 1.
		paper.setPaperType(1);
		BeanFactory.getInstance(FavoritePaperDao.class, context).insertFavoritePaper(paper);
	}

	/**
	 * 用户的模考试卷
	 * 
	 * @param context
	 *            上下文
	 * @param userPaperId
	 *            用户的UserPaperId
	 * @param score
	 *            分数
	 * @param intentType
	 *            界面路由
	 */
	private static void insertUserPaper(Context context, String userPaperId, int score, int intentType) {
		UserPaper up = new UserPaper();
		// One timestamp feeds both formats, so createDate and the name suffix always agree; a time
		// of 14:05:09 shows as 14:05:09 in createDate and as 140509 at the end of the suffix.
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmss");
		String nameSuffix = format1.format(d);
		String createDate = format.format(d);
		up.setId(userPaperId);
		// 9：手动组卷，6：智能组卷
		if (intentType == 9) {
			up.setName(URLEncoder.encode("\u624b\u52a8\u7ec4\u5377"));
		} else if (intentType == 6) {
			up.setName(URLEncoder.encode("\u667a\u80fd\u7ec4\u5377"));
		}
		up.setIsSynchronous(0);
		up.setCreateDate(createDate);
		BeanFactory.getInstance(UserPaperDao.class, context).insert(up);
		UserPaperHistory uh = new UserPaperHistory();
		String historyId = UUID.randomUUID().toString().replace("-", "");
		uh.setId(historyId);
		uh.setPaperId(userPaperId);
		// The history name is the same fixed text plus the timestamp suffix, URL-encoded; paper
		// type is 0 for intentType 9 and 1 for intentType 6, and stays unset otherwise.
		if (intentType == 9) {
			uh.setPaperName(URLEncoder.encode("\u624b\u52a8\u7ec4\u5377" + nameSuffix));
			uh.setPaperType(0);
		} else if (intentType == 6) {
			uh.setPaperName(URLEncoder.encode("\u667a\u80fd\u7ec4\u5377" + nameSuffix));
			uh.setPaperType(1);
		}
		uh.setIsSynchronous(0);
		uh.setScore(score);
		BeanFactory.getInstance(UserPaperHistoryDao.class, context).insertUserPaperHistory(uh);

		// One link row is written per question currently in Api.paperQuestions, so that list must
		// still hold this paper's questions when the background thread reaches here; an empty list
		// writes no links.
		for (Question q : Api.paperQuestions) {
			UserPaperQuetion uq = new UserPaperQuetion();
			String quesionId = UUID.randomUUID().toString().replace("-", "");
			uq.setId(quesionId);
			uq.setPaperId(userPaperId);
			uq.setQuestionId(q.getId());
			uq.setIsSynchronous(0);
			BeanFactory.getInstance(UserPaperQuetionDao.class, context).insert(uq);
		}
	}

	/**
	 * 查询题库，属于那些分类目录
	 * 
	 * @param applicationContext
	 *            上下文
	 * @param handler
	 *            切换到主线程的句柄
	 */
	public static void findCategory(Context applicationContext, Handler handler) {
		List<CategoryGroup> list = BeanFactory.getInstance(QuestionCategoryDao.class, applicationContext)
				.findCategory();
		Api.category.clear();
		Api.category.addAll(list);
		// 2026 when at least one category group is found, 2027 when none is.
		if (Api.category.size() > 0) {
			handler.sendEmptyMessage(2026);
		} else {
			handler.sendEmptyMessage(2027);
		}
	}

	/**
	 * 手动模考查询题目
	 * 
	 * @param handler
	 *            切换到主线程的句柄
	 * @param questionCount
	 *            题目总数
	 * @param type
	 *            类型
	 * @param context
	 *            上下文
	 */
	public static void handTestQuestion(Handler handler, int questionCount, boolean type, Context context) {
		Api.paperQuestions.clear();
		Api.confirmQuestion.clear();
		// type false reads through getNoOutHisQuestions, true through getOutHisQuestions, each
		// asked for questionCount questions.
		if (!type) {
			List<Question> lists = BeanFactory.getInstance(QuestionDao.class, context)
					.getNoOutHisQuestions(questionCount);
			Api.paperQuestions.addAll(lists);
		} else {
			List<Question> lists = BeanFactory.getInstance(QuestionDao.class, context).getOutHisQuestions(questionCount);
			Api.paperQuestions.addAll(lists);
		}
		// 2029 is sent only when exactly questionCount questions came back and that count is above
		// zero; a shortfall, or questionCount 0, sends 2030. Example: asking for 50 and getting 48
		// sends 2030.
		if (Api.paperQuestions.size() == questionCount) {
			if (Api.paperQuestions.size() > 0) {
				handler.sendEmptyMessage(2029);
			} else {
				handler.sendEmptyMessage(2030);
			}
		} else {
			handler.sendEmptyMessage(2030);
		}
	}

	/**
	 * 手动模考查询题目
	 * 
	 * @param handler
	 *            切换到主线程的句柄
	 * @param questionCount
	 *            题目总数
	 * @param isCheckItem
	 *            选中的分类
	 * @param type
	 *            类型
	 * @param context
	 *            上下文
	 */
	public static void handTestQuestion(Handler handler, int questionCount, Map<String, String> isCheckItem,
			boolean type, Context context) {
		// The same flow as the other overload, except the selected-category map is passed to the
		// DAO; the result codes are identical.
		Api.paperQuestions.clear();
		Api.confirmQuestion.clear();
		if (type == false) {
			List<Question> lists = BeanFactory.getInstance(QuestionDao.class, context)
					.getNoOutHisAndSubQuestions(questionCount, isCheckItem);
			Api.paperQuestions.addAll(lists);
		} else {
			List<Question> lists = BeanFactory.getInstance(QuestionDao.class, context).getOutHisAndSubQuestions(
					questionCount, isCheckItem);
			Api.paperQuestions.addAll(lists);
		}
		if (Api.paperQuestions.size() == questionCount) {
			if (Api.paperQuestions.size() > 0) {
				handler.sendEmptyMessage(2029);
			} else {
				handler.sendEmptyMessage(2030);
			}
		} else {
			handler.sendEmptyMessage(2030);
		}
	}

	/*
	 * 保存试卷的成绩（10：名师试卷，11：我的试卷）
	 */
	public static void insertUserPaper(Context context, Handler handler, int score, int intentType) {
		// intentType 10 keys on Api.haveTeacherID: an existing history gets its score updated,
		// otherwise a new history of type 2 is written. intentType 11 updates the history of the
		// paper at Api.paperListIndex; any other value writes nothing, yet 2020 is still sent.
		if (intentType == 10) {
			String id = Api.haveTeacherID;
			UserPaperHistory history = BeanFactory.getInstance(UserPaperHistoryDao.class, context)
					.isHaveTeacher(id);
			if (history != null) {
				BeanFactory.getInstance(UserPaperHistoryDao.class, context).updateUserPaperHistory(score, id);
			} else {
				String historyId = UUID.randomUUID().toString().replace("-", "");
				UserPaperHistory uh = new UserPaperHistory();
				uh.setId(historyId);
				uh.setPaperId(id);
				uh.setPaperType(2);
				uh.setIsSynchronous(0);
				uh.setScore(score);
				// The name comes from Api.teacherLists at Api.paperListIndex, so that list and
				// index must describe the same paper as Api.haveTeacherID.
				uh.setPaperName(Api.teacherLists.get(Api.paperListIndex).getName());
				BeanFactory.getInstance(UserPaperHistoryDao.class, context).insertUserPaperHistory(uh);
			}
		} else if (intentType == 11) {
			BeanFactory.getInstance(UserPaperHistoryDao.class, context).updateUserPaperHistory(score,
					Api.havePaper.get(Api.paperListIndex).getPaperId());
		}
		handler.sendEmptyMessage(2020);
	}

	/**
	 * 获取考试精编
	 * 
	 * @param handler
	 *            切换到主线程的句柄
	 * @param context
	 *            上下文
	 */
	public static void getKDJBs(Handler handler, Context context) {
		List<ExaminationEssence> lists = BeanFactory.getInstance(ExaminationEssenceDao.class, context).findAll();
		Api.kdjbs.clear();
		Api.kdjbs.addAll(lists);
		// 2051 when at least one entry is loaded into Api.kdjbs, 2052 when none is.
		if (Api.kdjbs.size() > 0) {
			handler.sendEmptyMessage(2051);
		} else {
			handler.sendEmptyMessage(2052);
		}
	}
}
