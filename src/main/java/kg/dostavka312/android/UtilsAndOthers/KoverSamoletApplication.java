package kg.dostavka312.android.UtilsAndOthers;

import android.app.Application;

import com.loopj.android.http.AsyncHttpClient;

import java.util.concurrent.Executors;

public class KoverSamoletApplication extends Application {

    /**
     * Static, so one client is created on first getHttpClient call and then shared process-wide.
     */
    private static AsyncHttpClient httpClient = null;

    public AsyncHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
            // Its requests share one HttpContext, so two at once can break each other: run them one at a time.
            httpClient.setThreadPool(Executors.newSingleThreadExecutor());
        }
        return httpClient;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
