package com.velrevan.jdlite.c;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

/**
 * An AnimationDrawable of the frames of a GIF, each shown for its own delay.
 */
public final class GifAnimation extends AnimationDrawable {

    public GifAnimation(InputStream stream) {
        GifDecoder decoder = new GifDecoder();
        decoder.read(stream);
        decoder.close();
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            addFrame(new BitmapDrawable(null, decoder.getFrame(i)), decoder.getDelay(i));
        }
    }
}
