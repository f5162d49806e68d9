/*
 * Downloads the map web bundle, named by the version saved under JDMAPVERSION, as a zip and
 * extracts it into the app-private jdmapunzip directory on a background thread. Results are
 * reported to a LifecycleListener. The constructor prepares the directory, stores its path in the
 * static baseFolder shared by all instances, and starts UnzipThread immediately. The thread calls
 * listener.onStart(params) only when v<version>/js/bundle.js, css/bundle.css and index.html all
 * exist after extraction. It calls listener.onFinish(params) when any of them is missing or an
 * IOException occurs. The public unzipping and noSpace flags expose progress and a full-disk
 * failure to callers.
 */
package com.velrevan.jdlite.jdliteMap;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.velrevan.jdlite.JdliteApplication;
import com.velrevan.jdlite.PrefsHelper;
import com.velrevan.jdlite.listener.LifecycleListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public final class MapUnzipper {
    public Context context;
    /**
     * Static, so a newer MapUnzipper replaces the extraction root used by every instance's thread
     * and by isInsideBaseFolder.
     */
    static String baseFolder;
    public boolean unzipping;
    public boolean noSpace;

    JSONObject params;
    LifecycleListener listener;

    public MapUnzipper(Activity activity, JSONObject params, LifecycleListener listener) {
        Log.d("DEBUG", "In startUnzipping()");
        this.context = activity;
        this.params = params;
        this.listener = listener;
        File unzipDir = activity.getDir("jdmapunzip", Context.MODE_PRIVATE);
        if (unzipDir.exists()) {
            unzipDir.deleteOnExit();
        }
        unzipDir.mkdir();
        // Must be assigned before the thread starts, since each extracted path is built from it.
        baseFolder = unzipDir.getAbsolutePath();
        Log.d("DEBUG", "BASE_FOLDER:" + baseFolder);

        noSpace = false;
        new UnzipThread().start();
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. Appending the
     * separator keeps a sibling from passing: with base /data/app_jdmapunzip, an entry resolving
     * to /data/app_jdmapunzip2/x fails, while /data/app_jdmapunzip/v2_1/index.html passes.
     */
    private static boolean isInsideBaseFolder(File file) throws IOException {
        String base = new File(baseFolder).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    private final class UnzipThread extends Thread {

        @Override
        public final void run() {
            unzipping = true;
            Log.d("DEBUG", "Unzipping----------------------------");
            try {
                // Dots become underscores, so a stored "2.1" gives "2_1". The same string names
                // both the downloaded zip and the v2_1 folder checked after extraction.
                String version = PrefsHelper.getStringOrDefault(context, "JDMAPVERSION");
                version = version.replace(".", "_");

                boolean bundlejsextracted = false;
                boolean bundlecssextracted = false;
                boolean bundlehtmlextracted = false;


                String Fileurl = "https://content1.jdmagicbox.com/jd_lite/v" + version + ".zip";
                URL url = new URL(Fileurl);

                /* Open a connection to that URL. */
                URLConnection ucon = url.openConnection();

                /*
                 * Define InputStreams to read from the URLConnection.
                 */

                ucon.getContentLength();

                InputStream is = ucon.getInputStream();
                ZipInputStream zis = new ZipInputStream(is);
                ZipEntry ze = null;

                // Entries are streamed straight from the network connection, so the archive is
                // never stored whole on disk.
                while ((ze = zis.getNextEntry()) != null) {
                    String filename = ze.getName();
                    File file = new File(baseFolder + File.separator + filename);
                    // An entry whose name resolves outside baseFolder is skipped without writing
                    // anything.
                    if (!isInsideBaseFolder(file)) {
                        zis.closeEntry();
                        continue;
                    }
                    // Any existing file at the path is deleted first, so a new download replaces
                    // leftovers from an earlier one.
                    if (file.exists())
                        file.delete();
                    // File contents are copied in 2048-byte chunks. The parent folder must already
                    // exist from an earlier directory entry; otherwise opening the output stream
                    // throws an IOException, which ends the run through onFinish.
                    if (!ze.isDirectory()) {
                        FileOutputStream fout = new FileOutputStream(
                                baseFolder + File.separator + filename);
                        BufferedOutputStream bufout = new BufferedOutputStream(fout, 2048);
                        byte[] buffer = new byte[2048];
                        int read = 0;
                        while ((read = zis.read(buffer, 0, 2048)) != -1) {
                            bufout.write(buffer, 0, read);
                        }
                        bufout.flush();
                        bufout.close();
                    } else {
                        file.mkdirs();
                    }
                    zis.closeEntry();
                }
                zis.close();

                // Success is judged only by the three bundle files in the version folder; other
                // entries can be missing without effect.
                File extractedFilesDir = context.getDir("jdmapunzip", Context.MODE_PRIVATE);
                File jsfile = new File(extractedFilesDir.getPath() + "/v" + version + "/js/bundle.js");

                File cssfile = new File(extractedFilesDir.getPath() + "/v" + version + "/css/bundle.css");

                File htmlfile = new File(extractedFilesDir.getPath() + "/v" + version + "/index.html");


                if (jsfile.exists()) {
                    bundlejsextracted = true;
                }

                if (cssfile.exists()) {
                    bundlecssextracted = true;
                }

                if (htmlfile.exists()) {
                    bundlehtmlextracted = true;
                }

                // The jdmapfileloaded1 preference is stored before onStart is called, so the
                // listener already sees the bundle marked as loaded.
                if (bundlejsextracted && bundlecssextracted && bundlehtmlextracted) {
                    PrefsHelper.putBooleanPref(JdliteApplication.getInstance(), "jdmapfileloaded1", true);
                    listener.onStart(params);
                } else {
                    listener.onFinish(params);
                }


            } catch (IOException ex) {
                // A full disk is detected only by this exact exception message (compared ignoring
                // case); other IOExceptions leave noSpace false.
                if ("No space left on device".equalsIgnoreCase(ex.getMessage())) {
                    noSpace = true;
                }
                listener.onFinish(params);
                ex.printStackTrace();
            }
            // Reset only after the try/catch completes, so it stays true for the whole download
            // and extraction.
            unzipping = false;
        }
    }

}
