/*
 * Client of the web service that gives a motor's rated data by its serial number. The service
 * answers GET <url>/<serial number> with the motor as JSON; its address is the setting
 * "motorData.url" of the module's preferences (by default a service on the loopback interface).
 * httpGet never throws: it hands back the HTTP code and status text beside the response, and a
 * service that cannot be reached gives code 503 with the error's text.
 */
package net.pelmevia.wps.wpsdatacollector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.openide.util.NbPreferences;

public final class MotorCharacteristicsApi {

    public static final String PREF_URL = "motorData.url";
    public static final String DEFAULT_URL = "http://127.0.0.1:34580/motors";

    private MotorCharacteristicsApi() {
    }

    /**
     * @param serialNumber the motor's serial number
     * @return "httpCode" and "status" (strings) and, with code 200, "response" (the motor)
     */
    public static JSONObject httpGet(String serialNumber) {
        JSONObject result = new JSONObject();
        String url = NbPreferences.forModule(MotorCharacteristicsApi.class).get(PREF_URL, DEFAULT_URL);
        try {
            HttpURLConnection connection = (HttpURLConnection) URI.create(url + "/"
                    + URLEncoder.encode(serialNumber.trim(), StandardCharsets.UTF_8)).toURL().openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            result.put("httpCode", String.valueOf(code));
            result.put("status", String.valueOf(connection.getResponseMessage()));
            InputStream in = code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                try (in) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    in.transferTo(body);
                    JSONObject reply;
                    try {
                        reply = new JSONObject(body.toString(StandardCharsets.UTF_8));
                    } catch (JSONException ex) {
                        if (code == HttpURLConnection.HTTP_OK) {
                            throw ex;
                        }
                        reply = new JSONObject();
                    }
                    if (code == HttpURLConnection.HTTP_OK) {
                        result.put("response", reply);
                    }
                    if (reply.has("status")) {
                        result.put("status", reply.getString("status"));
                    }
                }
            }
        } catch (IOException | IllegalArgumentException | JSONException ex) {
            result.put("httpCode", String.valueOf(HttpURLConnection.HTTP_UNAVAILABLE));
            result.put("status", ex.toString());
        }
        return result;
    }
}
