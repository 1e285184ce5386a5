/*
 * Loads the question list on a background thread into the shared static list Api.questions. It
 * then tells the handler whether any questions are available: 2008 when the list is non-empty and
 * 2055 when it is empty.
 */
package com.elmero.doctor.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.elmero.doctor.api.Api;
import com.elmero.doctor.bean.Question;
import com.elmero.doctor.dao.QuestionDao;
import com.elmero.doctor.util.BeanFactory;

import java.util.List;

public class QueryTask extends AsyncTask<Void,Void,List<Question>> {

    private Context context;
    private Handler handler;
    public QueryTask(Context context,Handler handler){
        this.context=context;
        this.handler=handler;
    }

    @Override
    protected void onPostExecute(List<Question> s) {
        super.onPostExecute(s);
        if(s!=null&&s.size()>0){
            handler.sendEmptyMessage(2008);
        }else{
            handler.sendEmptyMessage(2055);
        }
    }
    @Override
    protected List<Question> doInBackground(Void... voids) {
        // The DAO is read only while the shared list is empty, so later runs reuse what is already
        // loaded. The shared list itself is returned, not a copy.
        if(Api.questions.size()==0){
            Api.questions.addAll(BeanFactory.getInstance(QuestionDao.class,context).findQuestion());
        }
        return Api.questions;
    }
}
