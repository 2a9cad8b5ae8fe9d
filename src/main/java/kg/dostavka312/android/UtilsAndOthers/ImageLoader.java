package kg.dostavka312.android.UtilsAndOthers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kg.dostavka312.android.R;

/**
 * Shows a picture by its URL: the placeholder at once, then the picture fetched and decoded off the
 * main thread. Fetched pictures stay in memory, so rows inflated again are not fetched twice.
 */
public class ImageLoader {
    private static final ExecutorService fetchers = Executors.newFixedThreadPool(3);
    /** List rows are decoded down to about this many pixels a side. */
    private static final int ROW_SIZE = 128;

    /** Set it for one large picture (the bouquet), which is decoded at full size. */
    public boolean cvety = false;

    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(64);
    /** The URL each view waits for; a view reused for another URL drops the older picture. */
    private final Map<ImageView, String> waiting = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        waiting.put(imageView, url);
        Bitmap cached = (url == null) ? null : memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(R.drawable.placeholder);
        if (url == null || url.length() == 0) return;
        fetchers.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                if (bitmap == null) return;
                memoryCache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(waiting.get(imageView))) imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /** Returns null when the URL can't be read or holds no picture. */
    private Bitmap fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            } finally {
                in.close();
            }
            byte[] bytes = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (!cvety) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                int scale = 1;
                while (options.outWidth / (scale * 2) >= ROW_SIZE && options.outHeight / (scale * 2) >= ROW_SIZE) scale *= 2;
                options = new BitmapFactory.Options();
                options.inSampleSize = scale;
            }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (IOException e) {
            return null;
        }
    }
}
