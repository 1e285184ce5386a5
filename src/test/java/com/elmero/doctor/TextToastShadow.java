/*
 * A Robolectric shadow that replaces both Toast.makeText overloads: it builds the toast through
 * ShadowToast and then gives it a LinearLayout holding one TextView with the text. The resource
 * overload looks up the string and delegates, so both paths give the same view.
 */
package com.elmero.doctor;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Text toasts with their view, as the platform gives an app that targets SDK 23 (a LinearLayout holding the text):
 * Robolectric's toasts have none, and the app adds its icon to that view. Named in robolectric.properties.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Going through ShadowToast.makeText keeps the shadow's own text, which
        // getTextOfLatestToast reads once the toast is shown.
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout view = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setText(text);
        view.addView(message);
        toast.setView(view);
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        // getText keeps any styling of the resource string, matching the CharSequence overload.
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
