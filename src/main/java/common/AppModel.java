/*
 * Keeps the application Context for network checks and appends timestamped lines to named text
 * logs in the app's files directory. The constructor publishes the instance in the static Object
 * field, and the static log methods reach the context only through it. An AppModel must therefore
 * exist before WriteLog or ApplicationError runs.
 */
package common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class AppModel {
    public static AppModel Object;
    private final Context context;

    public AppModel(Context context) {
        this.context = context;

        Object = this;
    }

    public boolean IsNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // A null from getActiveNetworkInfo means no active network and counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static synchronized void WriteLog(String log, String source, String text) {
        // Append mode adds each entry to the end of the file, for example ErrorsLog.txt. Because
        // the method is synchronized, lines from concurrent threads do not interleave. A failed
        // write is only printed, never passed to the caller.
        try (FileWriter writer = new FileWriter(new File(Object.context.getFilesDir(), log + ".txt"), true)) {
            writer.write(App.DISPLAY_LONG_DATE_FORMAT.format(new Date()) + " " + source + ": " + text + "\n");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getStackTrace(Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));

        return writer.toString();
    }

    public static void ApplicationError(Exception ex, String where) {
        WriteLog("ErrorsLog", where, getStackTrace(ex));
    }

    public static boolean IsNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
