package kg.dostavka312.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.ShopStub;

/** Runs each test against a fresh server stand-in and drives screens as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String FOOD_CART = "http://localhost:8312/food/index.php";
    protected static final String FLOWER_CART = "http://localhost:8312/cveti/index.php";
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = new ShopStub(Paths.get("stubs", "catalogue.tsv")).serve(ShopStub.PORT);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Puts a server that answers every request with 503 in the stand-in's place. */
    protected void failEveryRequest() throws Exception {
        server.stop(0);
        server = HttpServer.create(new InetSocketAddress(ShopStub.PORT), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
    }

    /** Runs the main looper, where the app's network answers arrive, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }

    /** Starts the screen that the given one asked for, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the screen's list shows rows and gives the row at position. */
    protected static View row(Activity activity, int position) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** The showing dialog's title, or null when none shows. */
    private static String dialogTitle() {
        TextView title = dialog() == null ? null : (TextView) dialog().findViewById(R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }

    /** Waits until a dialog with this title shows. */
    protected static void waitForDialog(String title) throws Exception {
        try {
            waitFor(() -> title.equals(dialogTitle()));
        } catch (AssertionError e) {
            throw new AssertionError("no dialog " + title + "; shown: " + dialogTitle());
        }
    }

    protected static void press(int dialogButton) {
        dialog().getButton(dialogButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void pressOk() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** What the server stand-in's cart at this URL holds now. */
    protected static String serverCart(String url) throws Exception {
        return post(url, "option=com_ajax_dockcart&remove_item=0");
    }

    /** Posts a form to the server stand-in, as the sites' pages would, and gives its answer. */
    protected static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8);
        }
    }
}
