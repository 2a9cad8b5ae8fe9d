package kg.dostavka312.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import kg.dostavka312.android.Cafe.CafeActivity;
import kg.dostavka312.android.UtilsAndOthers.ImageLoader;

/** The offline warning, and pictures shown by URL. */
public class OfflineAndPicturesTest extends AppTestBase {

    @Test
    public void offlineScreenWarnsUntilTheNetworkIsBack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start(CafeTypesActivity.class, null);
        waitForDialog("Нет подключения к интернету");
        android.app.Dialog first = dialog();
        pressOk();
        waitForDialog("Нет подключения к интернету");
        assertFalse(first == dialog());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        pressOk();
        assertEquals(null, dialog());
    }

    private static int shownWidth(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void rowShowsTheServersPictureAndAFailedUrlKeepsThePlaceholder() throws Exception {
        CafeActivity cafes = start(CafeActivity.class, new Intent().putExtra("cafeTypeId", "212"));
        ImageView row = (ImageView) row(cafes, 0).findViewById(R.id.foodImage);
        // The server's picture is 320 pixels wide; rows get it halved.
        waitFor(() -> shownWidth(row) == 160);

        ImageView placeholder = new ImageView(cafes);
        placeholder.setImageResource(R.drawable.placeholder);
        ImageView failed = new ImageView(cafes);
        ImageView large = new ImageView(cafes);
        ImageLoader loader = new ImageLoader(cafes);
        loader.DisplayImage("http://localhost:8312/img/missing.png", failed);
        loader.cvety = true;
        loader.DisplayImage("http://localhost:8312/img/picture.png", large);
        assertEquals(shownWidth(placeholder), shownWidth(large));
        waitFor(() -> shownWidth(large) == 320);
        assertEquals(shownWidth(placeholder), shownWidth(failed));
    }
}
