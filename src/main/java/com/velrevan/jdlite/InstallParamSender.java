package com.velrevan.jdlite;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class InstallParamSender extends AsyncTask
{

    private final Context appContext;
    private String referrer = "";
    private String androidId = "";
    private String imei = "";
    private String deviceId = "";
    private String appName = "";
    private String deviceModel = "";
    private String userAgent = "";

    public InstallParamSender(Context context, String referrer)
    {
        appContext = context;
        // The sent flag is set before any attempt so that a retry is not started while this one
        // runs. sendInstallParameters() sets it back to false on every path that does not end in
        // HTTP 200.
        PrefsHelper.putBooleanPref(appContext, "sendinstallationparametersent", true);
        this.referrer = referrer;
        try
        {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id").trim();
        }
        catch (Exception exception) { }
        try
        {
            // This throws without phone permission or a telephony service. The exception is caught
            // and imei stays "", so the length checks below still work.
            imei = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId().trim();
        }
        catch (Exception exception) { }
        try
        {
            // An androidId equal to this value, in any case, is not used in the device id.
            if (androidId != null && !androidId.equalsIgnoreCase("9774d56d682e549c") && imei.length() > 0)
            {
                deviceId = androidId + imei;
            } else
            if (imei.length() > 0)
            {
                deviceId = imei;
            } else
            if (androidId != null && !androidId.equalsIgnoreCase("9774d56d682e549c"))
            {
                deviceId = androidId;
            } else
            {
                // This fallback depends on the clock, so each construction without an imei or a
                // usable androidId gives a different id.
                deviceId = "t" + System.currentTimeMillis();
            }
            if (deviceId != null)
            {
                // md5 gives 32 lowercase hex characters. For example, the byte 0xAB becomes "ab".
                deviceId = URLEncoder.encode(md5(deviceId), "UTF-8");
            }
            if (androidId != null)
            {
                androidId = URLEncoder.encode(androidId, "UTF-8");
            }
        }
        catch (Exception exception) { }
        try
        {
            PackageManager packageManager = context.getPackageManager();
            String label = (String)packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).loadLabel(packageManager);
            if (label != null)
            {
                appName = label.trim();
            }
        }
        catch (Exception exception) { }
        try
        {
            String model = Build.MODEL;
            if (model != null)
            {
                deviceModel = model.trim();
            }
        }
        catch (Exception exception) { }
        try
        {
            // If the WebView cannot be created on the calling thread, the exception leaves
            // userAgent "".
            String agent = new WebView(context).getSettings().getUserAgentString();
            if (agent != null)
            {
                userAgent = agent.trim();
            }
        }
        catch (Exception exception) { }
    }

    private String sendInstallParameters()
    {
        try
        {
            NetworkUtil.init();
            if (NetworkUtil.isNetworkAvailable(appContext))
            {
                URL url = new URL("https://t.tracker.example/php/appUserId/appTracker.php");
                // The LinkedHashMap keeps the body fields in the order they are put.
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("referrer", referrer);
                params.put("did", deviceId);
                params.put("aid", androidId);
                params.put("imei", imei);
                params.put("mn", appName);
                params.put("m", deviceModel);
                params.put("ua", userAgent);
                params.put("jdlite", "1");
                StringBuilder postBody = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet())
                {
                    if (postBody.length() != 0)
                    {
                        postBody.append('&');
                    }
                    postBody.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    postBody.append('=');
                    // A null value, such as a null referrer, is sent as the text "null".
                    postBody.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }

                byte[] postData = postBody.toString().getBytes("UTF-8");
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // This is the byte count of the UTF-8 body, not its character count.
                connection.setRequestProperty("Content-Length", String.valueOf(postData.length));
                connection.setDoOutput(true);
                connection.getOutputStream().write(postData);
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder response = new StringBuilder();
                // The whole response is read and thrown away. The status is only checked once the
                // stream ends.
                do
                {
                    int c = reader.read();
                    if (c >= 0)
                    {
                        response.append((char)c);
                    } else
                    {
                        // Error statuses usually make getInputStream() throw instead, which goes
                        // to the catch below. This else handles any other non-200 code.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                        {
                            PrefsHelper.putBooleanPref(appContext, "sendinstallationparametersent", true);
                            // The stored parameter is removed only after a 200 response, so a
                            // failed send keeps it.
                            PrefsHelper.removePref(appContext, "sendinstallationparameter");
                        } else
                        {
                            PrefsHelper.putBooleanPref(appContext, "sendinstallationparametersent", false);
                        }
                        return null;
                    }
                } while (true);
            }
            // This is reached only when no network is available.
            PrefsHelper.putBooleanPref(appContext, "sendinstallationparametersent", false);
        }
        catch (Exception exception)
        {
            PrefsHelper.putBooleanPref(appContext, "sendinstallationparametersent", false);
            return null;
        }
        return null;
    }

    private static String md5(String text)
    {
        StringBuilder hex;
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // getBytes() uses the platform default charset.
            digest.update(text.getBytes());
            byte[] hash = digest.digest();
            hex = new StringBuilder(hash.length * 2);
            for (byte b : hash)
            {
                hex.append(Character.forDigit((0xf0 & b) >> 4, 16));
                hex.append(Character.forDigit(0xf & b, 16));
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            return null;
        }
        return hex.toString();
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // This always returns null, so onPostExecute gets null.
        return sendInstallParameters();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        super.onPostExecute(obj);
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
    }
}
