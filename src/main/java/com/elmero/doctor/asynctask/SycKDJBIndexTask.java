/*
 * Fetches the user's index from the server while a loading overlay is shown, and reports it to the
 * handler as message 2053. Any missing userId, empty response or malformed JSON yields the index
 * 2.
 */
package com.elmero.doctor.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.elmero.doctor.api.Connect;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.wx.PayUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SycKDJBIndexTask extends AsyncTask<Void,Void,Integer> {
    private Context context;
    private Handler handler;
    /**
     * This overlay is shown in onPreExecute and hidden in onPostExecute.
     */
    private RelativeLayout rl_logining;

    public SycKDJBIndexTask(Context context, Handler hd, RelativeLayout rl_logining){
        this.context=context;
        handler=hd;
        this.rl_logining=rl_logining;
    }
    @Override
    protected void onPostExecute(Integer s) {
        super.onPostExecute(s);
        // The overlay is hidden before message 2053 is sent. msg.obj carries the index.
        rl_logining.setVisibility(View.GONE);
        Message msg= Message.obtain();
        msg.what=2053;
        msg.obj=s;
        handler.sendMessage(msg);
    }

    @Override
    protected void onPreExecute() {
        rl_logining.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // No network check is made here. A failed request returns null from httpGet and falls
        // through to the default.
        String userId= PerferencesUtil.getinstance(context).getString("userId","");
        if(userId!=null&&userId.length()>0){
            // The URL is GET_USER_INDEX with the userId appended directly.
            byte[] buff= PayUtil.httpGet(Connect.GET_USER_INDEX+userId);
            if(buff!=null){
                String json=new String(buff);
                try {
                    // Malformed JSON is caught below and also ends at the default return.
                    JSONObject jo=new JSONObject(json);
                    // An absent or non-numeric Index gives the default 2 as well.
                    return jo.optInt("Index", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // default index when nothing could be fetched
        return 2;
    }
}
