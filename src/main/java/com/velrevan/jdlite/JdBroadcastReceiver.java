/*
 * Receives an intent carrying a referrer extra, pulls named values out of it and stores them in
 * preferences, then passes the whole parameter string on. The referrer is URL-decoded and split
 * into key/value segments. The refid, refmedium and url values are saved under their own keys,
 * while urlid, kid and jid are matched but not stored. When a url value was found, a broadcast
 * carries it, together with refid and refmedium, to whatever listens for that action. Finally the
 * raw referrer, with the _EQ_ and _AMP_ markers turned into = and &, is saved and handed to
 * InstallParamSender.
 */
package com.velrevan.jdlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.net.URLDecoder;

public class JdBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		int intreferrerLength = 0;
		String referAppparams = "";
		String django_url = "";
		String refid = "";
		String refmedium = "";

		Bundle extras = intent.getExtras();
		referAppparams = extras.getString("referrer", "").trim();
		// A missing referrer reads as the default "", so an empty or absent referrer skips all
		// processing and nothing is saved or sent.
		intreferrerLength = referAppparams.length();
		try {

			if (intreferrerLength > 0) {
				// Referrer parameters use _AMP_ and _EQ_ in place of & and =
				String sRef = URLDecoder.decode(referAppparams, "UTF-8");
				String[] splitRef = sRef.split("_AMP_");

				if (splitRef.length > 0) {
					for (int k = 0; k < splitRef.length; k++) {
						String detectedVal = "";
						if (splitRef[k].contains("refid_EQ_")) {
							// Taking the text from the segment's first _EQ_ and then removing that
							// marker leaves the value, so refid_EQ_abc gives abc. A value that
							// fails to decode is kept as it is.
							detectedVal = splitRef[k].substring(
									splitRef[k].indexOf("_EQ_"),
									splitRef[k].length());
							if (detectedVal.contains("_EQ_"))
								detectedVal = detectedVal.replaceFirst(
										"_EQ_", "");
							try {
								detectedVal = URLDecoder.decode(detectedVal,
										"UTF-8");
							} catch (Exception e1) {
							}
							// If a key appears more than once in the referrer, each match
							// overwrites the stored preference, so the last one wins.
							refid = detectedVal;
							PrefsHelper.putStringPref(context, "refid", refid);
						} else if (splitRef[k].contains("refmedium_EQ_")) {
							detectedVal = splitRef[k].substring(
									splitRef[k].indexOf("_EQ_"),
									splitRef[k].length());
							if (detectedVal.contains("_EQ_"))
								detectedVal = detectedVal.replaceFirst(
										"_EQ_", "");
							try {
								detectedVal = URLDecoder.decode(detectedVal,
										"UTF-8");
							} catch (Exception e1) {
							}
							refmedium = detectedVal;
							PrefsHelper.putStringPref(context, "refmedium", refmedium);
						} else if (splitRef[k].contains("urlid_EQ_")) {
							detectedVal = splitRef[k].substring(
									splitRef[k].indexOf("_EQ_"),
									splitRef[k].length());
							if (detectedVal.contains("_EQ_"))
								detectedVal = detectedVal.replaceFirst(
										"_EQ_", "");
							try {
								URLDecoder.decode(detectedVal,
										"UTF-8");
							} catch (Exception e) {
							}
						} else if (splitRef[k].contains("url_EQ_")) {
							detectedVal = splitRef[k].substring(
									splitRef[k].indexOf("_EQ_"),
									splitRef[k].length());
							if (detectedVal.contains("_EQ_"))
								detectedVal = detectedVal.replaceFirst(
										"_EQ_", "");
							try {
								detectedVal = URLDecoder.decode(detectedVal,
										"UTF-8");
							} catch (Exception e1) {
							}
							django_url = detectedVal;
							PrefsHelper.putStringPref(context, "urlopen", django_url);
						} else if (splitRef[k].contains("kid_EQ_")) {
							detectedVal = splitRef[k].substring(
									splitRef[k].indexOf("_EQ_"),
									splitRef[k].length());
							if (detectedVal.contains("_EQ_"))
								detectedVal = django_url.replaceFirst(
										"_EQ_", "");
							try {
								detectedVal = URLDecoder.decode(detectedVal,
										"UTF-8");
							} catch (Exception e1) {
							}
						} else if (splitRef[k].contains("jid_EQ_")) {
							detectedVal = splitRef[k].substring(
									splitRef[k].indexOf("_EQ_"),
									splitRef[k].length());
							if (detectedVal.contains("_EQ_"))
								detectedVal = django_url.replaceFirst(
										"_EQ_", "");
							try {
								detectedVal = URLDecoder.decode(detectedVal,
										"UTF-8");
							} catch (Exception e1) {
							}
						}
					}
				}
				try {
					// django_url stays empty unless a url segment was present, so the broadcast is
					// sent only for referrers that carry a url value.
					if (django_url != null && django_url.trim().length() > 0) {
						Intent broadcastIntent = new Intent(
								"installreceoverintent");
						broadcastIntent.putExtra("urltoopen", django_url);
						broadcastIntent.putExtra("refid", refid);
						broadcastIntent.putExtra("refmedium", refmedium);
						context.sendBroadcast(broadcastIntent);
					}
				} catch (Exception e) {
				}
				try {
					// The markers are replaced in the undecoded string, so
					// refid_EQ_abc_AMP_url_EQ_https%3A%2F%2Fx.com becomes
					// refid=abc&url=https%3A%2F%2Fx.com with its percent escapes kept.
					referAppparams = referAppparams.replace("_EQ_", "=");
					referAppparams = referAppparams.replace("_AMP_", "&");
				} catch (Exception e) {
				}

				if (referAppparams.length() > 0) {
					String sInstallationParams = referAppparams;
					if (sInstallationParams.length() > 0) {
						PrefsHelper.putStringPref(context,
								"sendinstallationparameter",
								sInstallationParams);
						new InstallParamSender(context, sInstallationParams)
								.execute();
					}
				}
			}
		} catch (Exception e) {

		}

	}
}
