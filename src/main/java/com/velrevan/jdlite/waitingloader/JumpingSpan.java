/*
 * Draws its text shifted by a changeable X and Y offset and colored by a type code, so an animator
 * can make characters jump. The setters only store the offset, so a redraw must follow before the
 * new position shows.
 */
package com.velrevan.jdlite.waitingloader;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import androidx.core.content.ContextCompat;

import com.velrevan.jdlite.JdliteApplication;
import com.velrevan.jdlite.R;

public class JumpingSpan extends ReplacementSpan {
    public float translationX = 0.0f;
    public float translationY = 0.0f;
    /**
     * Type 0 draws black, 1 orange and 2 blue; any other value leaves the paint's current color
     * unchanged.
     */
    public int mType = 0;
    public JumpingSpan(int type) {
        mType = type;
    }
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Reports the unshifted text width, so the offset moves the glyphs without changing the
        // line layout.
        return (int) paint.measureText(text, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (mType == 0) paint.setColor(ContextCompat.getColor(JdliteApplication.getInstance(), R.color.black));
        else if (mType == 1) paint.setColor(ContextCompat.getColor(JdliteApplication.getInstance(), R.color.orange_new));
        else if (mType == 2) paint.setColor(ContextCompat.getColor(JdliteApplication.getInstance(), R.color.blue));
        // Adds the offset to the baseline origin, so a negative translationY lifts the text.
        canvas.drawText(text, start, end, x + translationX, y + translationY, paint);
    }

    public void setTranslationX(float value) {
        translationX = value;
    }

    public void setTranslationY(float value) {
        translationY = value;
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        // Applies the same type colors to the text paint used outside draw.
        if (mType == 0) ds.setColor(ContextCompat.getColor(JdliteApplication.getInstance(), R.color.black));
        else if (mType == 1) ds.setColor(ContextCompat.getColor(JdliteApplication.getInstance(), R.color.orange_new));
        else if (mType == 2) ds.setColor(ContextCompat.getColor(JdliteApplication.getInstance(), R.color.blue));
    }
}
