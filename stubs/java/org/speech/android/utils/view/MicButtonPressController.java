/*
 * Stand-in for the speech-input library's press controller (not served by any registry here):
 * shows the mic button pressed while touched and clicks it on release inside it.
 */
package org.speech.android.utils.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class MicButtonPressController implements View.OnTouchListener {
    private final ImageButton button;

    public MicButtonPressController(ImageButton button) {
        this.button = button;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            button.setPressed(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            button.setPressed(false);
            if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getY() >= 0
                    && event.getX() <= view.getWidth() && event.getY() <= view.getHeight()) {
                button.performClick();
            }
        }
        return true;
    }
}
