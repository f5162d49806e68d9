/*
 * Builds a dialog with no title and a transparent background, based on the progress layout, and
 * sets its text to the given message. It also starts an animation that moves the progress bar from
 * 0 to 500 over five seconds, slowing as it goes. For a null context it returns null without
 * building anything.
 */
package com.velrevan.jdlite.payui;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrevan.jdlite.R;

public final class ProgressDialogFactory
{
    public static Dialog createProgressDialog(Context context, String message)
    {
        Dialog progressDialog = null;
        if (context == null)
        {
            return progressDialog;
        }
        progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progress);
        // Taps outside the dialog do not close it, but setCancelable(true) below still lets the
        // back key cancel it.
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        // start the animation

        ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
        // The animation starts as soon as the dialog is created, before the caller shows it.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 500);
        animation.setDuration (5000);
        animation.setInterpolator (new DecelerateInterpolator());
        animation.start ();

        TextView progressText = (TextView) progressDialog.findViewById(R.id.progressText);
        progressDialog.setCancelable(true);
        progressText.setText(message);
        return progressDialog;
    }
}
