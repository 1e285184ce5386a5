// Stand-in for the Umeng share SDK (com.umeng.socialize): only the members this app calls, written from its callers.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shares text through the system's ACTION_SEND chooser; once the chooser is started the listener
 * gets onResult.
 */
public class ShareAction {

    private final Activity activity;
    private String text;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, null));
        // onError and onCancel are never called; a dismissed chooser still reports a result.
        listener.onResult(SHARE_MEDIA.MORE);
    }
}
