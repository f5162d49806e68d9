/*
 * Builds a title-less dialog on a transparent background, with a layout holding an animated dots
 * view, and returns it without showing it, so the caller must call show() and later dismiss it.
 */
package com.velrevan.jdlite.waitingloader;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.velrevan.jdlite.R;

public class CustomWaitingProgressDialog {

    public static Dialog showProgressDialog(Context act, String message) {
        Dialog dialog = new Dialog(act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.waitingdotlay);
        DotsTextView dotsTextView = (DotsTextView) dialog.findViewById(R.id.dots);
        dotsTextView.start();
        // Outside taps do not close the dialog, but the back key still can, since it stays
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setCancelable(true);
        return dialog;
    }
}
