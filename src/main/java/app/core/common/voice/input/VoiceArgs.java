package app.core.common.voice.input;

import android.content.ComponentName;
import android.os.Bundle;

/** What the recognizer intent asked for, and who asked. */
public final class VoiceArgs {
    public final Bundle extras;
    public final ComponentName caller;

    public VoiceArgs(Bundle extras, ComponentName caller) {
        this.extras = extras;
        this.caller = caller;
    }
}
