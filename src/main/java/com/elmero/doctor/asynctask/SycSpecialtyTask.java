/*
 * Posts the saved jobIndex as the specialty for the saved userId on a background thread. It sends
 * nothing when no userId is saved, and the response is not read.
 */
package com.elmero.doctor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.elmero.doctor.api.Connect;
import com.elmero.doctor.api.PostField;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.wx.PayUtil;

public class SycSpecialtyTask extends AsyncTask<Void,Void,Boolean> {
    private Context context;

    public SycSpecialtyTask(Context context){
        this.context=context;
    }
    @Override
    protected void onPostExecute(Boolean s) {
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        String userId= PerferencesUtil.getinstance(context).getString("userId","");
        // If jobIndex was never saved it is 0. UploadSpecialty sends it under the UserType key.
        int jobIndex=PerferencesUtil.getinstance(context).getInt("jobIndex",0);
        if(userId!=null&&userId.length()>0){
            String params= PostField.UploadSpecialty(userId,jobIndex);
            PayUtil.httpPost(Connect.UPLOAD_USER_SPECIALTY,params);
        }
        // Always returns true: there is no network check, and a failed post still counts as done.
        return true;
    }
}
