/*
 * Lists the papers the user has already practised, backed by the shared static list Api.havePaper.
 * Tapping a row whose decoded name contains 手动组卷 or 智能组卷 asks QuestionHandlerUtil for that paper's
 * questions. Any other row requests teacher questions through SendData. Results come back as
 * handler messages that refresh the list, open the next screen or show an error toast. A swipe
 * menu deletes a paper on the server, locally and from the list. A broadcast with
 * HavePaperActivity.action reloads the list while the screen is open.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.asynctask.DeleteDataTask;
import com.elmero.doctor.bean.AlreadyPaperListBean;
import com.elmero.doctor.bean.TeacherQuestion;
import com.elmero.doctor.util.GsonUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.QuestionHandlerUtil;
import com.elmero.doctor.util.QuestionUtils;
import com.elmero.doctor.util.SendData;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.List;

public class PaperListActivity extends Activity implements AdapterView.OnItemClickListener {

    private SwipeMenuListView lv_have_paper;
    /**
     * Assigned from Api.havePaper, so it is the same list object. Removing through mlist also
     * shrinks Api.havePaper.
     */
    private List<AlreadyPaperListBean> mlist;
    private MyAdapter myAdapter;

    private RelativeLayout rl_loading;
    /**
     * Runs on the main thread, so each case may update views. Every case except 2019 first hides
     * the loading overlay shown before the request.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    rl_loading.setVisibility(View.GONE);
                    PromptManager.showToast(PaperListActivity.this, "服务器链接失败，请稍候重试");
                    break;
                case 2015:
                    rl_loading.setVisibility(View.GONE);
                    // The reload may have replaced Api.havePaper with a new list, so mlist is
                    // re-pointed before the adapter is told to refresh.
                    mlist = Api.havePaper;
                    myAdapter.notifyDataSetChanged();
                    break;

                case 2018:
                    rl_loading.setVisibility(View.GONE);
                    Intent paperIntent = new Intent(getApplicationContext(),
                            HavePaperActivity.class);
                    startActivity(paperIntent);
                    break;
                case 2019:
                    // Because mlist and Api.havePaper share one list, the size already reflects
                    // the row just removed. When it reaches 0, the screen closes.
                    if (Api.havePaper.size() == 0) {
                        PromptManager.showToast(getApplicationContext(), "您没有已练试卷了..");
                        finish();
                    }
                    myAdapter.notifyDataSetChanged();
                    break;
                case 2033:
                    //获取名师推荐题
                    rl_loading.setVisibility(View.GONE);
                    String data = Api.data;
                    if (data.length() > 0 && data != "") {
                        try {
                            Type type = new TypeToken<List<TeacherQuestion>>() {
                            }.getType();
                            // The old teacher questions are dropped and replaced by the list
                            // parsed from Api.data. A parse error falls through to the failure
                            // toast.
                            Api.teacherQuestions.clear();
                            Api.teacherQuestions = (List<TeacherQuestion>) GsonUtil
                                    .json2List(data, type);
                            Intent teacherintent = new Intent(
                                    getApplicationContext(),
                                    TeacherQuestionActivity.class);
                            // Api.paperListIndex was set in onItemClick, so the title comes from
                            // the tapped row. Names are stored URL-encoded; for example "Paper+1"
                            // decodes to "Paper 1".
                            Api.titleName = URLDecoder.decode(mlist.get(Api.paperListIndex).getName());
                            teacherintent.putExtra("flag", 0);
                            startActivity(teacherintent);
                        } catch (Exception e) {
                            PromptManager.showToast(PaperListActivity.this,
                                    "获取名师推荐题失败");
                        }
                    } else {
                        PromptManager.showToast(PaperListActivity.this,
                                "获取名师推荐题失败");
                    }
                    break;
                case 2017:
                    //试卷加载失败
                    rl_loading.setVisibility(View.GONE);
                    PromptManager.showToast(getApplicationContext(), "试卷加载出错或不属于该专业");
                    break;
            }
        }
    };
    //刷新数据
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the overlay until the handler's 2015 or 1001 case hides it again.
            rl_loading.setVisibility(View.VISIBLE);
            //试卷有更新后重新获取服务器最新数据
            QuestionHandlerUtil.getHavePaper(getApplicationContext(), handler);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_have_paper);
        // The list must be set before the adapter is attached, because getCount reads it straight
        // away.
        mlist = Api.havePaper;
        lv_have_paper = (SwipeMenuListView) findViewById(R.id.lv_have_paper);
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);

        Button bt_back = (Button) findViewById(R.id.bt_back);
        //返回
        bt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        myAdapter = new MyAdapter();
        lv_have_paper.setAdapter(myAdapter);
        lv_have_paper.setOnItemClickListener(this);
        // The swipe menu is set up after the adapter and click listener are attached to the same
        // list view.
        creatSwipeMenu();
        IntentFilter filter = new IntentFilter();
        filter.addAction(HavePaperActivity.action);
        // Registered here and unregistered in onDestroy, so refreshes arrive only while this
        // activity exists.
        registerReceiver(broadcastReceiver, filter);
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads mlist on every call, so notifyDataSetChanged after a change or re-point shows
            // the current rows.
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The ViewHolder constructor stores itself as the view's tag. The line after this
            // block reads that tag back for both new and recycled views.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.activity_have_paper_item, null);
                holder = new ViewHolder(convertView);
            }

            holder = (ViewHolder) convertView.getTag();
            AlreadyPaperListBean paperList = mlist.get(position);
            // 试卷名称
            holder.tv_have_paper_name.setText(URLDecoder.decode(paperList.getName()));
            // 根据对应的试卷类型，换图
            if (URLDecoder.decode(paperList.getName()).contains("手动组卷")) {

                holder.iv_have_paper.setBackgroundResource(R.drawable.yl_sdzj);

            } else if (URLDecoder.decode(paperList.getName()).contains("智能组卷")) {

                holder.iv_have_paper.setBackgroundResource(R.drawable.yl_zdzj);
            } else {

                holder.iv_have_paper.setBackgroundResource(R.drawable.yl_mstj);

            }
            // Shows the date, three spaces, then the score with "分". For example, a score of 85
            // ends the text with "85分".
            holder.tv_time_date.setText(mlist.get(position).getDate() + "   " + mlist.get(position).getScore() + "分");

            return convertView;
        }

        class ViewHolder {
            TextView tv_time_date;// 日期
            TextView tv_have_paper_name;//试卷名称
            ImageView iv_have_paper;//试卷图标

            public ViewHolder(View view) {
                tv_have_paper_name = (TextView) view.findViewById(R.id.tv_have_paper_name);
                iv_have_paper = (ImageView) view.findViewById(R.id.iv_have_paper);
                tv_time_date = (TextView) view.findViewById(R.id.tv_time_date);
                view.setTag(this);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        rl_loading.setVisibility(View.VISIBLE);
        // Saved in the static field so the handler's 2033 case can read this row's name after the
        // request returns.
        Api.paperListIndex = position;
        //手动组卷或智能组卷获取试卷题目
        if (URLDecoder.decode(mlist.get(position).getName()).contains("手动组卷") || URLDecoder.decode(mlist.get(position).getName()).contains("智能组卷")) {
            QuestionHandlerUtil.getHavePaperQuestions(getApplicationContext(), handler, position);
        } else {
            //获取名师推荐题
            Api.haveTeacherID = mlist.get(position).getPaperId();
            // The previously confirmed questions are cleared before the new paper's teacher
            // questions are requested.
            Api.confirmQuestion.clear();
            // The request URL is the teacher-questions address followed directly by the paper id.
            // No parameters are sent, and the result is posted to the handler with code 2032.
            SendData.startSent(Connect.TEACHER_QUESTIONS
                    + mlist.get(position).getPaperId(), null, handler,
                    2032);
        }

    }

    // 创建滑动菜单
    private void creatSwipeMenu() {
        // The menu has a single delete item, so the click listener only ever sees index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lv_have_paper.setMenuCreator(creator);

        // listener item click event
        lv_have_paper.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        //点击删除试卷
                        AlreadyPaperListBean alreadyPaperListBean = Api.havePaper.get(position);
                        DeleteDataTask deleteDataTask = new DeleteDataTask(getApplicationContext(), 3);
                        deleteDataTask.execute(new String[]{alreadyPaperListBean.getId()});
                        //移除试卷
                        QuestionUtils.removePaper(alreadyPaperListBean.getPaperId(), getApplicationContext());
                        //从列表中删除
                        mlist.remove(position);
                        handler.sendEmptyMessage(2019);
                        break;
                }
            }
        });

        // set SwipeListener
        lv_have_paper.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });
    }

    private int dp2px(int dp) {
        // Converts dp to pixels using the screen density, and the cast drops any fraction. For
        // example, 90dp at density 2.0 gives 180px, and at 1.5 gives 135px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(broadcastReceiver);
    }

    //==========================================友盟统计部分================================
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the two calls form
        // one visit.
        MobclickAgent.onPageStart("已练试卷");
        MobclickAgent.onResume(this);

    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("已练试卷");
        MobclickAgent.onPause(this);
    }

}
