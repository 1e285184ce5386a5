/*
 * Shows a sync overlay, then, when the network is reported available and a userId is saved, asks
 * the server whether it holds data for that user. It passes the returned errcode to
 * DownLoadDataUtil to download. Message 2042 is sent when the task finishes, and the overlay is
 * left for the handler to deal with.
 */
package com.elmero.doctor.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmero.doctor.api.Connect;
import com.elmero.doctor.util.DownLoadDataUtil;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.wx.PayUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SycDataTask extends AsyncTask<Void,Void,Boolean> {
    private Context context;
    private Handler handler;
    private RelativeLayout rl_logining;
    private TextView tv_load;
    private Boolean isNetwork;

    public SycDataTask(Context context, Handler handler, RelativeLayout rl_logining, TextView tv_load, Boolean isNetwork){
        this.context=context;
        this.handler=handler;
        this.rl_logining=rl_logining;
        this.tv_load=tv_load;
        this.isNetwork=isNetwork;
    }
    @Override
    protected void onPostExecute(Boolean s) {
        // 2042 is sent whether the result is true or false, and the overlay stays visible here.
        handler.sendEmptyMessage(2042);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        tv_load.setText("正在同步数据...");
        rl_logining.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if(isNetwork){
            String userId= PerferencesUtil.getinstance(context).getString("userId","");
            String imageUrl=PerferencesUtil.getinstance(context).getString("imageUrl","");
            // With no saved userId the server is not contacted, but the task still returns true.
            if(userId!=null&&userId.length()>0){
                byte[] buff=PayUtil.httpGet(Connect.GET_IS_DATA+userId);
                if(buff!=null){
                    // The bytes are decoded with the platform default charset.
                    String json=new String(buff);
                    try {
                        JSONObject jo=new JSONObject(json);
                        // errcode is passed unchanged to DownLoadDataUtil. If the key is absent,
                        // the value passed is null.
                        Integer code= (Integer) jo.opt("errcode");
                        DownLoadDataUtil.getinstance(context,code).downLoadData(userId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // True means the network was reported available, not that the download succeeded.
            return true;
        }else{
            return false;
        }
    }
}
