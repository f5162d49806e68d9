/*
 * Static helpers for Android runtime permissions. The has and check methods only query. The
 * request methods query, and when a permission is missing they call
 * ActivityCompat.requestPermissions with a fixed code and return false. The dialog helpers send
 * the user to the app's settings page. Below API 23 every method reports granted and nothing is
 * requested. A false from a request method means the answer arrives later in the Activity's
 * permission-result callback under that method's code, and settings visits return through
 * onActivityResult with the code passed to openAppSettings.
 */
package com.velrevan.jdlite.androidsupport;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;

import com.velrevan.jdlite.listener.ActionListener;
import com.velrevan.jdlite.listener.ResultListener;

import java.util.ArrayList;
import java.util.List;

public class AndroidMPermissionSupport extends Activity {
	/**
	 * method to check if contact group permission  is granted or not
	 * <p>
	 * Compares current build and directly return true if current build is not M or higher. else
	 * If permission is granted
	 * return true else returns false.
	 * </p>
	 */
	public static Boolean hasContactsPermission(Context context) {
		// started after Marshmallow and need  permission
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// Check if we have read permission
			int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
			// Pattern shared by most methods here: each missing permission is added to this list,
			// and an empty list means every checked permission is granted.
			List<String> permissions = new ArrayList<String>();

			if (readPermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_CONTACTS);
			}

			if (!permissions.isEmpty()) {
				return false;
			} else {
				return true;
			}
		} else { //not required permission
			return true;
		}
	}

	 /**
	  * The dialog is cancelable, so a back press dismisses it without running either listener.
	  */
	 public static void showPermissionDeniedDialog(final Activity activity, String message, final int requestCode, final ResultListener callback) {


		DialogInterface.OnClickListener listener= new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openAppSettings(activity,requestCode);
			}
		};

		DialogInterface.OnClickListener onClickListener= new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// Only request code 202 with a non-null callback reports the cancel, passing two
				// empty strings.
				if (requestCode == 202 && callback != null) {
					callback.onResult("", "");
				}
			}
		};
		new AlertDialog.Builder(activity)
				.setTitle("Permission Denied")
				.setMessage(message)
				.setPositiveButton("setting", listener)
				.setNegativeButton("cancel", onClickListener)
				.show();
	}

	/**
	 * Uses the fixed settings code 308. Cancel always calls listener.onAction(), so listener must
	 * be non-null.
	 */
	public static void showSettingsDialog(final Activity activity, String message, final ActionListener listener) {


		DialogInterface.OnClickListener settingListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openAppSettings(activity,308);
			}
		};

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				listener.onAction();
			}
		};
		new AlertDialog.Builder(activity)
				.setTitle("Permission Denied")
				.setMessage(message)
				.setPositiveButton("setting", settingListener)
				.setNegativeButton("cancel", onClickListener)
				.show();
	}

	/**
	 * Builds a package: URI from this app's package name, opening its system details page.
	 * Starting it for result lets the Activity recheck permissions when the user returns, matched
	 * by requestCode.
	 */
	public static void openAppSettings(Activity activity, int requestCode) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null));
		Bundle bundle = new Bundle();
		bundle.putInt("permission_request_code", requestCode);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Returns true when CAMERA is already granted. Otherwise it shows the system prompt under code
	 * 2002 and returns false, so the caller should wait for the result callback.
	 */
	public static boolean requestCameraPermission(Activity activity) {
		// Marshmallow++
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


			int cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
			List<String> permissions = new ArrayList<String>();

			if(cameraPermission != PackageManager.PERMISSION_GRANTED){
				permissions.add(Manifest.permission.CAMERA);
			}
			if (!permissions.isEmpty()) {
				ActivityCompat.requestPermissions(activity,permissions.toArray(new String[permissions.size()]), 2002);
				return false;
			} else {
				return true;
			}
		} else { //not required permission
			return true;
		}
	}
	/**
	 * Same flow as requestCameraPermission, for RECORD_AUDIO under code 7007.
	 */
	public static boolean requestAudioPermission(Activity activity) {
		// Marshmallow++
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


			int audioPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
			List<String> permissions = new ArrayList<String>();

			if(audioPermission != PackageManager.PERMISSION_GRANTED){
				permissions.add(Manifest.permission.RECORD_AUDIO);
			}
			if (!permissions.isEmpty()) {
				ActivityCompat.requestPermissions(activity,permissions.toArray(new String[permissions.size()]), 7007);
				return false;
			} else {
				return true;
			}
		} else { //not required permission
			return true;
		}
	}

	/**
	 * Checks only ACCESS_FINE_LOCATION and prompts under code 8008 when it is missing.
	 */
	public static boolean requestLocationPermission(Activity activity) {
		// Marshmallow++
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


			int fineLocationPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
			List<String> permissions = new ArrayList<String>();
			if(fineLocationPermission != PackageManager.PERMISSION_GRANTED){
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			if (!permissions.isEmpty()) {
				ActivityCompat.requestPermissions(activity,permissions.toArray(new String[permissions.size()]), 8008);
				return false;
			} else {
				return true;
			}
		} else { //not required permission
			return true;
		}
	}
	/**
	 * Asks for CAMERA and WRITE_EXTERNAL_STORAGE in one prompt under code 307, including only the
	 * ones missing. If both are missing, one dialog covers both; if only storage is missing, only
	 * storage is asked. Returns true only when both are granted.
	 */
	public static boolean requestMapPermissions(Activity activity) {
		// Marshmallow++
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			Log.e("Morgan","Testing Map checkAndRequestPermissionsForMap");

			int cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
			Log.e("Morgan","Testing Map locationPermission="+cameraPermission);

			int writeStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			Log.e("Morgan","Testing Map writeStoragePermission="+writeStoragePermission);

			List<String> permissions = new ArrayList<String>();

			if(cameraPermission != PackageManager.PERMISSION_GRANTED){
				permissions.add(Manifest.permission.CAMERA);
			}
			if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (!permissions.isEmpty()) {
				Log.e("Morgan","Testing Map Not empty");
				ActivityCompat.requestPermissions(activity,permissions.toArray(new String[permissions.size()]), 307);
				return false;
			} else {
				return true;
			}
		} else { //not required permission
			return true;
		}
	}


	/**
	 * Prompts for READ_CONTACTS under code 3004. The Boolean is autoboxed here and never null.
	 */
	public static Boolean requestContactsPermissionWithCode(Activity activity) {
		// Marshmallow++
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


			int readContactPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
			List<String> permissions = new ArrayList<String>();

			if (readContactPermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_CONTACTS);
			}

			if (!permissions.isEmpty()) {
				ActivityCompat.requestPermissions(activity,permissions.toArray(new String[permissions.size()]), 3004);
				return false;
			} else {
				return true;
			}
		} else { //not required permission
			return true;
		}
	}

	/**
	 * Query only: no prompt is shown, whatever the result.
	 */
	public static boolean hasLocationPermission(Activity activity){
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// Check if we have fine location permission
			int fineLocationPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
			List<String> permissions = new ArrayList<String>();

			if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			if (!permissions.isEmpty()) {
				return false;
			} else {
				return true;
			}
		} else { //not required permission
			return true;
		}

	}
	/**
	 * Query only, giving the same result as hasContactsPermission for the same context.
	 */
	public static boolean checkContactsPermission(Activity activity) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// Check if we have read permission
			int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
			List<String> permissions = new ArrayList<String>();

			if (readPermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_CONTACTS);
			}

			if (!permissions.isEmpty()) {
				return false;
			} else {
				return true;
			}
		} else { //not required permission
			return true;
		}
	}
	/**
	 * Same query again, returned as an autoboxed Boolean that is never null.
	 */
	public static Boolean hasContactsGranted(Activity activity) {
		// started after Marshmallow and need  permission
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// Check if we have read permission
			int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
			List<String> permissions = new ArrayList<String>();

			if (readPermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_CONTACTS);
			}

			if (!permissions.isEmpty()) {
				return false;
			} else {
				return true;
			}
		} else { //not required permission
			return true;
		}
	}
	/**
	 * Same check as requestContactsPermissionWithCode but under code 9009, so the result handler
	 * can tell the two callers apart.
	 */
	public static Boolean requestContactsPermission(Activity activity) {
		// started after Marshmallow and need  permission
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// Check if we have read permission
			int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
			List<String> permissions = new ArrayList<String>();

			if (readPermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_CONTACTS);
			}

			if (!permissions.isEmpty()) {
				ActivityCompat.requestPermissions(activity,permissions.toArray(new String[permissions.size()]), 9009);
				return false;
			} else {
				return true;
			}
		} else { //not required permission
			return true;
		}
	}

	/**
	 * Asks for whichever of the two permissions is missing in one prompt under code 4004. It
	 * returns nothing, so callers learn the outcome only from the result callback, and it does
	 * nothing when both are granted.
	 */
	public static void requestLocationAndContactsPermissions(Activity activity) {
		// Marshmallow++
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			int fineLocationPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
			int readContactPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
			List<String> permissions = new ArrayList<String>();

			if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}

			if (readContactPermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_CONTACTS);
			}
			if (!permissions.isEmpty()) {
				ActivityCompat.requestPermissions(activity,permissions.toArray(new String[permissions.size()]), 4004);

			}
		}

	}

	/**
	 * Same flow for READ_SMS under code 6006.
	 */
	public static boolean requestSmsPermission(Activity activity) {
		// Marshmallow++
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


			int smsPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS);
			List<String> permissions = new ArrayList<String>();

			if(smsPermission != PackageManager.PERMISSION_GRANTED){
				permissions.add(Manifest.permission.READ_SMS);
			}
			if (!permissions.isEmpty()) {
				ActivityCompat.requestPermissions(activity,permissions.toArray(new String[permissions.size()]), 6006);
				return false;
			} else {
				return true;
			}
		} else { //not required permission
			return true;
		}
	}
	/**
	 * Unlike the other request methods, the caller chooses the request code that comes back in the
	 * result callback.
	 */
	public static boolean checkStoragePermission(Activity activity, int requestCode) {
		// Marshmallow++
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
				return false;
			} else {
				return true;
			}
		} else { //not required permission
			return true;
		}
	}

	/**
	 * Works for any permission string. On API 22, for example, short-circuiting returns true
	 * without calling checkSelfPermission.
	 */
	public static boolean hasPermission(Activity activity, String permission) {
		// Below Marshmallow every permission counts as granted
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
