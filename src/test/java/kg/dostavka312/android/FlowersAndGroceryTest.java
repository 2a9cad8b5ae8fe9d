package kg.dostavka312.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

import kg.dostavka312.android.Cart.CartActivity;
import kg.dostavka312.android.Cart.CartConfirmActivity;

/** The flower shop with its own cart, and the grocery order form. */
public class FlowersAndGroceryTest extends AppTestBase {

    private static void click(FlowersAndGiftsActivity flowers, int button) {
        flowers.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String shown(FlowersAndGiftsActivity flowers) {
        return text(flowers.getWindow().getDecorView(), R.id.cvety_title) + " " + text(flowers.getWindow().getDecorView(), R.id.cvety_price);
    }

    @Test
    public void buttonsAndSwipesStepThroughTheBouquetsWithWrapAround() {
        FlowersAndGiftsActivity flowers = start(FlowersAndGiftsActivity.class, null);
        assertEquals("Букет №100 3000", shown(flowers));
        click(flowers, R.id.cvety_prev_button);
        assertEquals("Каскад чувств 8600", shown(flowers));
        click(flowers, R.id.cvety_next_button);
        click(flowers, R.id.cvety_next_button);
        assertEquals("Букет №101 1800", shown(flowers));
        flowers.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0));
        flowers.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Букет №102 4500", shown(flowers));
        flowers.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0));
        flowers.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Букет №102 4500", shown(flowers));
    }

    @Test
    public void shownBouquetGoesToTheFlowerCartWhichChecksOutInOneStep() throws Exception {
        FlowersAndGiftsActivity flowers = start(FlowersAndGiftsActivity.class, null);
        click(flowers, R.id.cvety_next_button);
        click(flowers, R.id.cvety_send_button);
        TextView header = (TextView) flowers.findViewById(R.id.tovarovText);
        waitFor(() -> "1 товаров".equals(header.getText().toString()));
        assertTrue(serverCart(FLOWER_CART).contains("\\\"product_id\\\":\\\"373\\\""));

        flowers.findViewById(R.id.cartButton).performClick();
        CartActivity cart = next(flowers, CartActivity.class);
        assertEquals("Букет №101", text(row(cart, 0), R.id.foodTitle));
        assertEquals("2000 сом с доставкой", text(cart.bottomRL, R.id.summText));
        cart.cartSubmitButton.performClick();
        CartConfirmActivity confirm = next(cart, CartConfirmActivity.class);
        confirm.name.setText("Айгуль");
        confirm.address.setText("ул. Киевская, 5");
        confirm.phone.setText("0700 000 000");
        confirm.findViewById(R.id.cartSubmitButton).performClick();
        waitForDialog("Спасибо");
        assertFalse(serverCart(FLOWER_CART).contains("373"));
    }

    private static ProductsOrderActivity groceryForm(String name, String address, String phone, String list) {
        ProductsOrderActivity form = start(ProductsOrderActivity.class, null);
        form.name.setText(name);
        form.address.setText(address);
        form.phone.setText(phone);
        form.zapros.setText(list);
        form.findViewById(R.id.submitButton).performClick();
        return form;
    }

    @Test
    public void groceryOrderNeedsAllFourFields() throws Exception {
        groceryForm("Айбек", "ул. Токтогула, 1", "0555 123 456", " ");
        waitForDialog("Заполните обязательные поля");
    }

    @Test
    public void groceryOrderIsAcceptedAndItsContactsPrefilledNextTime() throws Exception {
        groceryForm("Айбек", "ул. Токтогула, 1", "0555 123 456", "Хлеб, молоко");
        waitForDialog("Спасибо");
        ProductsOrderActivity next = start(ProductsOrderActivity.class, null);
        assertEquals("ул. Токтогула, 1", next.address.getText().toString());
        assertEquals("", ((EditText) next.findViewById(R.id.zapros)).getText().toString());
    }
}
