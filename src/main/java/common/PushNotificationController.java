/*
 * Subscribes this device to the "all" topic and posts notifications to that topic through the FCM
 * HTTP send endpoint. Each send runs on a new thread, so the network call stays off the caller's
 * thread. The JSON carries the app name as title, the message as body and the url under data. Any
 * failure, a non-200 answer included, goes to ErrorsLog through AppModel.ApplicationError, and the
 * caller is never told.
 */
package common;

import com.google.firebase.messaging.FirebaseMessaging;
import com.webapp.KidsSongsJukeboxs.R;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PushNotificationController {
    /**
     * This field is not final, and AppTest points it at a local PushSendServer.
     */
    public static String SEND_URL = "https://fcm.googleapis.com/fcm/send";
    private static final String TOPIC = "all";

    public void Start() {
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC);
    }

    public void SEND_PUSH_NOTIFICATION(final String key, final String url, final String msg) {
        new Thread(() -> {
            try {
                JSONObject notification = new JSONObject();
                notification.put("title", App.Object.getString(R.string.app_name));
                notification.put("body", msg);

                JSONObject json = new JSONObject();
                json.put("to", "/topics/" + TOPIC);
                json.put("notification", notification);
                json.put("data", new JSONObject().put("url", url));

                HttpURLConnection connection = (HttpURLConnection) new URL(SEND_URL).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Authorization", "key=" + key);
                connection.setRequestProperty("Content-Type", "application/json");

                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                }

                // Reading the response code waits for the answer. A refused key, for example 401,
                // then goes to the error log like any other failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new Exception("Push send answered " + connection.getResponseCode());
                }
            } catch (Exception ex) {
                AppModel.ApplicationError(ex, "PushNotificationController::SEND_PUSH_NOTIFICATION");
            }
        }).start();
    }
}
