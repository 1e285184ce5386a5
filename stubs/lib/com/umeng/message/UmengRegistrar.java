// Stand-in for the Umeng push SDK (com.umeng.message): only the members this app calls, written from its callers; no push service is contacted.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    /**
     * Never registered, so always "".
     */
    public static String getRegistrationId(Context context) {
        return "";
    }
}
