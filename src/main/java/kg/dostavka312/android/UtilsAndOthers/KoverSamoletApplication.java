package kg.dostavka312.android.UtilsAndOthers;

import android.app.Application;

import com.loopj.android.http.AsyncHttpClient;

public class KoverSamoletApplication extends Application {

    /**
     * Static, so one client is created on first getHttpClient call and then shared process-wide.
     */
    private static AsyncHttpClient httpClient = null;

    public AsyncHttpClient getHttpClient() {
        if (httpClient == null) httpClient = new AsyncHttpClient();
        return httpClient;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
