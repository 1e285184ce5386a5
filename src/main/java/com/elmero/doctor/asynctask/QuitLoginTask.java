/*
 * Runs the logout work behind a loading overlay. With a network it uploads the user's data through
 * UploadDataUtil, and without one it only clears local user info through QuestionUtils. It then
 * hides the overlay and sends message 1 to the handler.
 */
package com.elmero.doctor.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmero.doctor.util.QuestionUtils;
import com.elmero.doctor.util.UploadDataUtil;

public class QuitLoginTask extends AsyncTask<Void,Void,Void> {
    private Context context;
    private Handler handler;
    private RelativeLayout rl_logining;
    private TextView tv_load;
    /**
     * isNetwork is unboxed in doInBackground, so passing null would throw a NullPointerException
     * there.
     */
    private Boolean isNetwork;

    public QuitLoginTask(Context context, Handler handler, RelativeLayout rl_logining, TextView tv_load, Boolean isNetwork){
        this.context=context;
        this.handler=handler;
        this.rl_logining=rl_logining;
        this.tv_load=tv_load;
        this.isNetwork=isNetwork;
    }
    @Override
    protected void onPostExecute(Void s) {
        rl_logining.setVisibility(View.GONE);
        handler.sendEmptyMessage(1);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        // This runs on the UI thread before the background work starts, so the overlay is already
        // visible during the upload.
        tv_load.setText("正在退出,请耐心等待..");
        rl_logining.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
       if(isNetwork){
           UploadDataUtil.getinstance(context).quitLoginUploadData();
       }else{
           QuestionUtils.removeUserInfo(context);
       }
        return null;
    }
}
