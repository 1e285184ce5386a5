// Stand-in for the Umeng push SDK (com.umeng.message): only the members this app calls, written from its callers; no push service is contacted.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void enable() {
    }

    public void addAlias(String alias, String type) {
    }
}
