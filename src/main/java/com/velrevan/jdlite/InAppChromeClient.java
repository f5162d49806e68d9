/*
 * Adapts WebView chrome callbacks to the hosting Activity. New-window and close requests go out
 * through the ChromeHost interface, script alerts and geolocation prompts become AlertDialogs, and
 * page progress drives an optional ProgressBar. File uploads build a chooser that pairs an image
 * picker with a camera capture where one is available, and start it for result from the Activity.
 * Before the chooser starts, the Activity (as ChromeHost) receives the upload callback and the
 * photo path or URI, so it can answer the page when the result comes back. photoPath carries the
 * last camera file path from one chooser call to the next.
 */
package com.velrevan.jdlite;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class InAppChromeClient extends WebChromeClient
{
    private Activity activity;
    private Context context;
    /**
     * Same object as activity, cast once in the constructor so every callback can reach the host
     * methods without further checks.
     */
    private ChromeHost host;
    private ProgressBar progressBar;
    /**
     * Changed only when onShowFileChooser manages to create a camera file; otherwise it keeps its
     * previous value, and that value is what the host receives.
     */
    private String photoPath;
    /**
     * Request codes handed to startActivityForResult, so the Activity can tell the
     * onShowFileChooser flow from the openFileChooser flow when results arrive.
     */
    public static final int FILECHOOSER_RESULTCODE = 2888;
    public static final int INPUT_FILE_REQUEST_CODE = 1;

    public interface ChromeHost
	{
		void onNewWindowRequested(Message resultMsg);
		void closeWindow();
		void showFileChooser(ValueCallback<Uri[]> filePathCallback, String filePath);
		void setUploadResult(ValueCallback<Uri> mUploadMessage,Uri result);

	}

	/**
	 * Fails at construction with ClassCastException when act does not implement ChromeHost, rather
	 * than at the first callback.
	 */
	public InAppChromeClient(Context context, Activity act, ProgressBar progressBar, boolean useLog)
    {
		super();

		this.context = context;
        activity = act;
        this.progressBar = progressBar;
        try {
			host = (ChromeHost) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement InAppWebView");
		}

	}
	@Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage)
    {
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * Returning true tells WebView the request is handled, and the host takes resultMsg to
     * complete the new window.
     */
    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
    {
        host.onNewWindowRequested(resultMsg);
        return true;
    }

	/**
	 * The OK button only dismisses the dialog. result.confirm() runs right after show(), so page
	 * script resumes without waiting for the user, and a dialog failure is only logged.
	 */
	@Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        try {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);

			alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertbox.setMessage(message);
			alertbox.setCancelable(false);
			alertbox.show();
		}
        catch (Exception e) {
			e.printStackTrace();
		}

        result.confirm();
        return true;
    }

    /**
     * newProgress runs from 0 to 100, so 45 shows the bar at 45 and 100 hides it. A null
     * progressBar makes this a no-op.
     */
    @Override
    public final void onProgressChanged(WebView view, int newProgress)
    {
         if (progressBar != null) {
             progressBar.setProgress(newProgress);
             progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
         }
    }

    /**
     * The host is told first, then the closing WebView's child views are removed before the
     * default handling runs.
     */
    @Override
    public final void onCloseWindow(WebView window)
    {
        host.closeWindow();
        window.removeAllViews();
        super.onCloseWindow(window);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
    {
        // The user decides, for this request only, whether the page's origin gets the location
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                // Passing false as the third argument keeps the choice from being retained, so
                // each later request from the same origin prompts again.
                callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
            }
        };
        new AlertDialog.Builder(activity).setMessage(origin + " wants to use your location")
                .setPositiveButton("Allow", answer).setNegativeButton("Deny", answer).setCancelable(false).show();
    }

    @Override
    public final void onPermissionRequest(final PermissionRequest request)
    {
        Log.d("Dana ", "onPermissionRequest");
        // Granting or denying happens on the UI thread. Either all requested resources are granted
        // together or the whole request is denied.
        activity.runOnUiThread(new Runnable() {
            @Override
            @TargetApi(21)
            public final void run() {
                // Grant only requests coming from the app's own site
                if (isOwnSite(request.getOrigin())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });
    }

    /**
     * Lowercases the host with Locale.ROOT, so mixed-case hosts compare the same way in any
     * locale. It accepts the exact host or any subdomain (a "." plus the host at the end), and a
     * name that only starts with the host fails the endsWith check. A null origin, or one with no
     * host, is rejected.
     */
    private static boolean isOwnSite(Uri origin)
    {
        String originHost = origin != null ? origin.getHost() : null;
        if (originHost == null) {
            return false;
        }
        originHost = originHost.toLowerCase(Locale.ROOT);
        return originHost.equals("webhost.example") || originHost.endsWith(".webhost.example");
    }

    @Override
    public final void onPermissionRequestCanceled(PermissionRequest request)
    {
        super.onPermissionRequestCanceled(request);
    }

    /**
     * Every path returns true, telling WebView this code now owns filePathCallback. If anything
     * fails after the camera step, the callback gets null so the page's file input is released.
     */
    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
    {
        try {
			Intent takePictureIntent = null;
			try {
				takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Ensure that there's a camera activity to handle the intent
				if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {

					// Create the File where the photo should go
					File photoFile = null;
					try {
						// The timestamp only resolves to seconds, but createTempFile adds a unique
						// suffix, so two picks in the same second still get different files.
						String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
						String imageFileName = "JPEG_" + timeStamp + "_";
						File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						photoFile = File.createTempFile(imageFileName, ".jpg", storageDir);
						takePictureIntent.putExtra("PhotoPath", photoPath);
					} catch (IOException ex) {
						// Error occurred while creating the File

					}
					// Continue only if the File was successfully created
					if (photoFile != null) {
						// The file: prefix puts photoPath in URI form before it goes to the host.
						photoPath = "file:" + photoFile.getAbsolutePath();
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(photoFile));
					} else {
						// When no file could be made, the camera intent is dropped and the chooser
						// lists only the image picker.
						takePictureIntent = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An error while preparing the camera intent returns before the host gets the
				// callback or any chooser starts.
				return true;
			}
			// The host must hold the callback and path before the chooser launches, because the
			// picked result comes back to the Activity, not here.
			host.showFileChooser(filePathCallback, photoPath);
			Intent contentSelectionIntent = new Intent(
					Intent.ACTION_GET_CONTENT);
			contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			contentSelectionIntent.setType("image/*");
			Intent[] intentArray;
			if (takePictureIntent != null) {
				intentArray = new Intent[] { takePictureIntent };
			} else {
				// With an empty initial-intents array the chooser shows only the
				// ACTION_GET_CONTENT picker.
				intentArray = new Intent[0];
			}

			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
			activity.startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
		}
        catch (Exception e) {
			e.printStackTrace();
			filePathCallback.onReceiveValue(null);
		}
        return true;
    }

	public final void openFileChooser(ValueCallback<Uri> uploadMessage) {
		openFileChooser(uploadMessage, "");
	}

	/**
	 * Both branches do the same work; a missing folder is created first. If mkdirs fails, a toast
	 * is shown, nothing starts, and uploadMsg is never passed to the host.
	 */
	public final void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType) {
		try {
			File imageStorageDir = new File(
					Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES)
					, "AndroidExampleFolder");

			if (!imageStorageDir.exists()) {
				// Create AndroidExampleFolder at sdcard

				if (!imageStorageDir.mkdirs()) {

					JdliteHelper.showToast(activity,"Some error occured, please try again later");
				}
				else {
					// Create camera captured image file path and name
					File file = new File(
							imageStorageDir + File.separator + "IMG_"
									+ String.valueOf(System.currentTimeMillis())
									+ ".jpg");
					Uri photoURI = Uri.fromFile(file);
					// The host gets the planned capture URI up front, since the camera writes to
					// that URI via EXTRA_OUTPUT.
					host.setUploadResult(uploadMsg,photoURI);
					// Camera capture image intent
					Intent captureIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");

					// Create file chooser intent
					Intent chooserIntent = Intent.createChooser(i, "Image Chooser");

					// Set camera intent to file chooser
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS
							, new Parcelable[]{captureIntent});

					activity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE );
				}
			}
			else {
				// Create camera captured image file path and name
				File file = new File(
						imageStorageDir + File.separator + "IMG_"
								+ String.valueOf(System.currentTimeMillis())
								+ ".jpg");
				Uri photoURI = Uri.fromFile(file);
				host.setUploadResult(uploadMsg,photoURI);
				// Camera capture image intent
				Intent captureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");

				// Create file chooser intent
				Intent chooserIntent = Intent.createChooser(i, "Image Chooser");

				// Set camera intent to file chooser
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS
						, new Parcelable[]{captureIntent});

				activity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE );

			}
		} catch (Exception e) {
			// Failures are only logged; uploadMsg is not answered here.
			e.printStackTrace();
		}

	}
	@SuppressWarnings("unused")
	public final void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,String capture) {
		openFileChooser(uploadMsg, acceptType);
	}
}
