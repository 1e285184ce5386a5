/*
 * Receives Umeng share callbacks and shows a short toast for success, failure or cancellation. The
 * same text is shown whichever platform was used.
 */
package com.elmero.doctor.asynctask;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class MyUMShareListener implements UMShareListener{
    /**
     * Every callback uses this context for its Toast, so it must be able to show one.
     */
    private Context context;
    public MyUMShareListener(Context context){
        this.context=context;
    }
    @Override
    public void onResult(SHARE_MEDIA platform) {
        Toast.makeText(context, "分享成功啦", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        Toast.makeText(context, "分享失败啦", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        Toast.makeText(context, "分享取消了", Toast.LENGTH_SHORT).show();
    }
};
