package app.common.util;

import com.velrevan.jdlite.JdliteApplication;
import com.velrevan.jdlite.JdliteHelper;
import com.velrevan.jdlite.PrefsHelper;
import com.velrevan.jdlite.listener.JsonResultListener;
import com.velrevan.jdlite.networkcall.NetworkCaller;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppUtils {

    /**
     * Asks the feed service for the timeline of the feed's elements (by their ids); the answer
     * goes to the handler under the tag.
     */
    public static void requestTimeline(JSONArray elements, String countryCode, JsonResultListener handler,
                                       boolean isPullToRefresh, boolean isFromServer, String tag) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < elements.length(); i++) {
            JSONObject element = elements.optJSONObject(i);
            if (element != null && element.optString("id").length() > 0) {
                ids.append(ids.length() > 0 ? "," : "").append(element.optString("id"));
            }
        }
        String isdCode = JdliteHelper.getCountryDialingCode(countryCode);
        String url = "https://feed.example/api/graph_api/php/qua/GetTimeline.php?ids=" + ids
                + "&mobile=" + PrefsHelper.getStringPref(JdliteApplication.getInstance(), "jdliteusernumber", "")
                + "&isdcode=" + isdCode + "&wap=2";
        NetworkCaller.getInstance().request(JdliteApplication.getInstance(), url, handler, tag, countryCode, isdCode);
    }
}
