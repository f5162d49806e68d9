/*
 * Stand-in for the YouTube stream extractor: YouTube is an outside service that cannot be had
 * here, so the extraction finds no stream and nothing is played.
 */
package app.base.common.video;

import android.content.Context;
import android.os.AsyncTask;

public abstract class TempYouTubeExtractor extends AsyncTask<String, Void, String> {
    protected final Context context;
    public boolean includeWebM;
    public boolean parseDashManifest;

    protected TempYouTubeExtractor(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... watchUrls) {
        return null;
    }
}
