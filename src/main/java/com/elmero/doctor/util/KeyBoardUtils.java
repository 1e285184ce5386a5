/*
 * Hides the soft keyboard for a text field by handing the call to PromptManager.closeKeybord.
 */
package com.elmero.doctor.util;

import android.content.Context;
import android.widget.EditText;

public class KeyBoardUtils {

    /**
     * Hides the soft keyboard of the field.
     */
    public static void closeKeybord(EditText mEditText, Context mContext) {
        PromptManager.closeKeybord(mEditText, mContext);
    }
}
