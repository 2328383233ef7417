/*
 * Makes an EditText focusable by touch and installs a click listener that focuses it and asks
 * InputMethodManager for the soft keyboard.
 */
package com.lanvadex.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helpers.
 */
public class KeyboardUtils {
    /** A tap on the field focuses it and opens the soft keyboard (dialogs do not always do so). */
    public static void setKeyboardOpen(final EditText editText) {
        // Both flags are set because focusable alone does not let a touch give focus in touch
        // mode.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // This replaces any click listener already set on the field.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
