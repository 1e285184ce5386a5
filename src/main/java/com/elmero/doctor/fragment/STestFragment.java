/*
 * Hosts the mock exam menu, whose five clickable areas each start a different flow. A flow either
 * launches an activity directly or shows a loading overlay and asks a helper or network call to
 * fetch data first. Results come back as Message codes on one of two Handlers, which hide the
 * overlay and then open the matching screen or show a failure toast. The teacher-paper flow
 * reports to myHandler and reads its JSON reply from the shared Api.data field. Page start and end
 * are reported to analytics in onResume and onPause.
 */
package com.elmero.doctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.CollectListActivity;
import com.elmero.doctor.HandPaperSelectActivity;
import com.elmero.doctor.PaperListActivity;
import com.elmero.doctor.PayActivity;
import com.elmero.doctor.R;
import com.elmero.doctor.SmartQuestionSetPaperActivity;
import com.elmero.doctor.TeacherListActivity;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.bean.Category;
import com.elmero.doctor.util.GsonUtil;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.QuestionHandlerUtil;
import com.elmero.doctor.util.SendData;
import com.elmero.doctor.util.Util;

import java.lang.reflect.Type;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 模拟考试Fragment
 */

public class STestFragment extends BaseFragment implements OnClickListener {

    /**
     * Loading overlay shared by all network-backed flows. It is shown before a request starts and
     * is hidden by every result case in both handlers except 2035.
     */
    private RelativeLayout rl_loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.stest_fragment, null);
        initView(view);
        return view;
    }

    /**
     * Looks up the five entry views and routes their clicks to onClick. Only the overlay is kept
     * as a field, because the handlers need it later.
     */
    private void initView(View view) {


        LinearLayout ll_stest_hand = (LinearLayout) view.findViewById(R.id.ll_stest_hand);
        LinearLayout ll_stest_test_paper = (LinearLayout) view.findViewById(R.id.ll_stest_test_paper);
        LinearLayout ll_stest_teacher = (LinearLayout) view.findViewById(R.id.ll_stest_teacher);
        RelativeLayout rl_stest_completed = (RelativeLayout) view.findViewById(R.id.rl_stest_completed);
        RelativeLayout rl_stest_collection = (RelativeLayout) view.findViewById(R.id.rl_stest_collection);

        rl_loading=(RelativeLayout) view.findViewById(R.id.rl_loading);
        ll_stest_hand.setOnClickListener(this);
        ll_stest_test_paper.setOnClickListener(this);
        ll_stest_teacher.setOnClickListener(this);
        rl_stest_completed.setOnClickListener(this);
        rl_stest_collection.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The view id selects the flow; ids that are not listed reach default and do nothing.
        switch (v.getId()) {
            case R.id.ll_stest_hand: // 手动组卷
                Intent intent = new Intent(getActivity(),
                        HandPaperSelectActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_stest_test_paper: // 智能组卷
                // Runs only when isPay returns true. The smart-paper fetch runs on a new
                // background thread, so its result has to return through handler before views are
                // touched.
                if (Util.isPay(getActivity(), handler)) {
                    rl_loading.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            QuestionHandlerUtil.getSmartQuestion(getActivity(), handler);
                        }
                    }).start();
                }
                break;
            case R.id.ll_stest_teacher: // 名师密卷
            	// Does nothing when there is no network. Otherwise it reads the saved jobIndex
            	// (default 0) and appends it to the teacher list URL, so index 3 requests
            	// TEACHER_LIST followed by 3. The request is tagged 2032 and reports to myHandler.
            	if(Util.isNetwork(getActivity())){
            		rl_loading.setVisibility(View.VISIBLE);
	    			int index =PerferencesUtil.getinstance(getActivity()).getInt("jobIndex", 0);
	    			SendData.startSent(Connect.TEACHER_LIST+index, null, myHandler, 2032);
            	}
                break;
            case R.id.rl_stest_completed: // 已做试卷
                if (Util.isPay(getActivity(),handler)) {
                    rl_loading.setVisibility(View.VISIBLE);
                    // Unlike the smart paper, this lookup is called directly on the click thread,
                    // with no background thread.
                    QuestionHandlerUtil.getHavePaper(getActivity(), handler);
                }
                break;
            case R.id.rl_stest_collection: // 收藏卷子
                if (Util.isPay(getActivity(),handler)) {
                    rl_loading.setVisibility(View.VISIBLE);
                    QuestionHandlerUtil.getCollectPaper(getActivity(), handler);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Handles the teacher-paper request: 1001 reports an unknown host, and 2033 parses the reply.
     */
    private Handler myHandler=new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
			case 1001:
				rl_loading.setVisibility(View.GONE);
				 PromptManager.showToast(getActivity(), R.string.host_unknown, R.drawable.false_prompt);
				break;
    		case 2033:
    			rl_loading.setVisibility(View.GONE);
    			String teacherlists =Api.data;
    			// A null or empty reply is treated as a failed fetch and returns before any
    			// parsing.
    			if(teacherlists==null||"".equals(teacherlists)){
    				PromptManager.showToast(getActivity(), R.string.get_teacher_fail, R.drawable.false_prompt);
    				return;
    			}
				try {
					JSONObject object=new JSONObject(teacherlists);  
					// getInt throws JSONException when the key is missing. A flag of 0 shows the
					// server's message in a dialog, 1 parses the papers list, and any other value
					// does nothing further.
					int flag=object.getInt("isEnableFamousTeachePaper");
					if(flag==0){
						String message=object.getString("isEnableFamousTeachePaperMessage");
						 PromptManager.RegistDialog(getActivity(), message, "提示", "确定", 0, null);
					}else if(flag==1){
						String papers=object.optString("papers");
						 Type type = new TypeToken<List<Category>>() {}.getType();
		                 // The parsed list is stored in the shared static Api.teacherLists before
		                 // the activity starts. An empty list shows a no-papers toast instead of
		                 // opening the list.
		                 Api.teacherLists = (List<Category>) GsonUtil.json2List(papers, type);
		                 if(Api.teacherLists.size()>0){
		                	 Intent intent1 = new Intent(getActivity(), TeacherListActivity.class);
		                	 startActivity(intent1);
		                 }else{
		                	 PromptManager.showToast(getActivity(), R.string.teacher_no_juan, R.drawable.false_prompt);
		                 }
					}
				} catch (JSONException e) {
					 // Any JSON error is redirected to this handler's own 1001 case, which hides
					 // the overlay and reuses the host-unknown toast.
					 myHandler.sendEmptyMessage(1001);
				}
    			break;
    		default:
    			break;
    		}
    	}
    };

    /**
     * Receives outcomes of the pay check and the paper helpers. Every case except 2035 hides the
     * overlay before showing a screen or toast.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2035: // 跳转到支付页面
                    Intent payIntent = new Intent(getActivity(), PayActivity.class);
                    startActivity(payIntent);
                    break;
                case 2013: // 组卷失败

                    rl_loading.setVisibility(View.GONE);
                    PromptManager.showToast(getActivity(), R.string.zujuan_fail, R.drawable.false_prompt);
                    break;

                case 2014: // 智能组卷

                    rl_loading.setVisibility(View.GONE);
                    // Each smart paper gets a fresh id in Api.userPaperId before its activity
                    // opens. The id is a random UUID's 36-character string with its four hyphens
                    // removed, leaving 32 hex characters.
                    Api.userPaperId = UUID.randomUUID().toString().replace("-", "");
                    Intent intentSmart = new Intent(getActivity(), SmartQuestionSetPaperActivity.class);
                    startActivity(intentSmart);

                    break;

                case 2015: // 已做试卷

                    rl_loading.setVisibility(View.GONE);
                    Intent intentPaperList = new Intent(getActivity(),
                            PaperListActivity.class);
                    startActivity(intentPaperList);

                    break;

                case 2016: // 无已做试卷

                    rl_loading.setVisibility(View.GONE);
                    PromptManager.showToast(getActivity(), R.string.stest_no_have_juan, R.drawable.false_prompt);
                    break;

                case 2023: // 收藏试卷

                    rl_loading.setVisibility(View.GONE);

                    Intent intentCollectList = new Intent(getActivity(),
                            CollectListActivity.class);
                    startActivity(intentCollectList);

                    break;

                case 2024: // 无收藏试卷

                    rl_loading.setVisibility(View.GONE);
                    PromptManager.showToast(getActivity(), R.string.stest_no_have_scj, R.drawable.false_prompt);

                    break;
            }
        }; // end handler
    };

    @Override
    public void onResume() {
        super.onResume();
        // The page name matches the one passed in onPageEnd so analytics can pair the start and
        // end of each visit.
        MobclickAgent.onPageStart("模拟考试"); // 统计页面
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("模拟考试");
    }
}
