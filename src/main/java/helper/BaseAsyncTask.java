/*
 * One request per task: doInBackground builds the body as JSON text or as an encoded form, sends
 * it, and reads the reply through HttpClientAndroid.read, then onPostExecute passes that string to
 * the subclass's handler on the UI thread. Every failure ends as "", so an empty result covers
 * both errors and empty replies.
 */
package helper;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Sends body to url in the background, as JSON, as a form or as a query by its HttpType, with
 * mtoken as a header when there is one, and hands the reply ("" on failure) to handler on the UI
 * thread.
 */
public abstract class BaseAsyncTask extends AsyncTask<String, Void, String> {
    private String url;
    private JSONObject body;
    private HttpType type;
    private String mtoken;

    public BaseAsyncTask(String url, JSONObject body, HttpType type, String mtoken, Context context) {
        this.url = url;
        this.body = body;
        this.type = type;
        this.mtoken = mtoken;
    }

    public abstract void handler(String result);

    @Override
    protected String doInBackground(String... strings) {
        try {
            // Get also uses the form encoding, as its query string.
            String data = type == HttpType.JSON ? body.toString() : form(body);
            // Example: Get with body {"a":"x y"} requests url?a=x+y.
            HttpURLConnection conn = (HttpURLConnection) new URL(type == HttpType.Get ? url + "?" + data : url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (mtoken != null && !mtoken.equals("")) {
                conn.setRequestProperty("mtoken", mtoken);
            }
            // Only non-Get requests send a body.
            if (type != HttpType.Get) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", type == HttpType.JSON ? "application/json; charset=UTF-8"
                        : "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(data.getBytes("UTF-8"));
                }
            }
            return HttpClientAndroid.read(conn);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Example: {"a":"x y","b":1} gives a=x+y&b=1, in the order body.keys() yields; "&" goes only
     * between pairs.
     */
    static String form(JSONObject body) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(body.get(key).toString(), "UTF-8"));
        }
        return form.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        handler(result);
    }
}
