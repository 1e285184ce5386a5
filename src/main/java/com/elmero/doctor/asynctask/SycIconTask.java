/*
 * Downloads the user's profile photo in the background when the saved image path points at a
 * stored user photo, then sends message 2043. The handler is also passed into Util.getIcon.
 */
package com.elmero.doctor.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.elmero.doctor.api.Connect;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.Util;

public class SycIconTask extends AsyncTask<Void,Void,Boolean> {
    private Context context;
    private Handler handler;
    private Boolean isNetwork;

    public SycIconTask(Context context, Handler handler, Boolean isNetwork){
        this.context=context;
        this.handler=handler;
        this.isNetwork=isNetwork;
    }
    @Override
    protected void onPostExecute(Boolean s) {
        handler.sendEmptyMessage(2043);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if(isNetwork){
            String userId= PerferencesUtil.getinstance(context).getString("userId","");
            String imageUrl=PerferencesUtil.getinstance(context).getString("imageUrl","");
            // imageUrl defaults to "" when never saved, which never contains "UserPhoto", so no
            // download starts. For example, imageUrl "UserPhoto/a.jpg" and userId "7" fetch
            // Connect.BASE + "/UserPhoto/a.jpg" and save it as 7.png.
            if(imageUrl.contains("UserPhoto")){
                Util.getIcon(Connect.BASE + "/" + imageUrl,context,userId+".png",handler);
            }
            // True only reflects the network flag, not whether a photo was fetched.
            return true;
        }else{
            return false;
        }
    }
}
