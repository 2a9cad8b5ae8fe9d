/*
 * Walks from a filled cart through the cart's submit button to CartConfirmActivity and checks the
 * order form. The tests cover required fields, saved user details, the server accepting or
 * rejecting the order, a failed request, and the notice for a cart from more than one cafe. Each
 * test builds its own cart through CartTest.openCartWith.
 */
package kg.dostavka312.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import kg.dostavka312.android.Cart.CartActivity;
import kg.dostavka312.android.Cart.CartConfirmActivity;

/** CartConfirmActivity's food order, from the cart's submit button. */
public class CheckoutTest extends AppTestBase {

    /**
     * row(cart, 0) waits until the cart list has loaded before the submit button is pressed.
     */
    private static CartConfirmActivity checkout(String... productsAndQuantities) throws Exception {
        CartActivity cart = CartTest.openCartWith(productsAndQuantities);
        row(cart, 0);
        cart.cartSubmitButton.performClick();
        return next(cart, CartConfirmActivity.class);
    }

    private static void fill(CartConfirmActivity confirm, String name, String address, String phone) {
        confirm.name.setText(name);
        confirm.address.setText(address);
        confirm.phone.setText(phone);
    }

    @Test
    public void missingRequiredFieldSendsNothing() throws Exception {
        CartConfirmActivity confirm = checkout("705", "1");
        // An address of only spaces counts as missing, so the order stays in the server's cart and
        // no details are saved.
        fill(confirm, "Айбек", "  ", "0555 123 456");
        confirm.findViewById(R.id.cartSubmitButton).performClick();
        waitForDialog("Заполните обязательные поля");
        assertTrue(serverCart(FOOD_CART).contains("705"));
        // An empty stored name shows the details were not written to the dostavka312_userdetails
        // preferences.
        assertEquals("", confirm.getSharedPreferences("dostavka312_userdetails", 0).getString("name", ""));
    }

    @Test
    public void filledFormIsSavedAndTheOrderAcceptedThroughBothSteps() throws Exception {
        CartConfirmActivity confirm = checkout("705", "2");
        // Two of product 705 come to a total of 450 сом.
        assertEquals("Итого: 450 сом", text(confirm.getWindow().getDecorView(), R.id.itogoTextTV));
        assertEquals(View.GONE, confirm.findViewById(R.id.pri_zakaze_neskolnih).getVisibility());
        // The padded name comes back trimmed, as "Айбек", in the second checkout below.
        fill(confirm, " Айбек ", "ул. Токтогула, 1", "0555 123 456");
        confirm.findViewById(R.id.cartSubmitButton).performClick();
        waitForDialog("Спасибо");
        // Once the order is accepted, the server's cart no longer holds 705.
        assertFalse(serverCart(FOOD_CART).contains("705"));
        pressOk();
        // OK sends the user home with FLAG_ACTIVITY_CLEAR_TOP.
        Intent home = shadowOf(confirm).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        CartConfirmActivity again = checkout("706", "1");
        assertEquals("Айбек", again.name.getText().toString());
        assertEquals("0555 123 456", again.phone.getText().toString());
    }

    @Test
    public void orderForACartEmptiedMeanwhileIsRejected() throws Exception {
        CartConfirmActivity confirm = checkout("705", "1");
        // The cart is emptied on the server after the form has opened, so the server rejects the
        // order.
        post(FOOD_CART, "option=com_ajax_dockcart&remove_item=705");
        fill(confirm, "Айбек", "ул. Токтогула, 1", "0555 123 456");
        confirm.findViewById(R.id.cartSubmitButton).performClick();
        waitForDialog("Заказ не принят");
    }

    @Test
    public void failedOrderRequestSaysSo() throws Exception {
        CartConfirmActivity confirm = checkout("705", "1");
        fill(confirm, "Айбек", "ул. Токтогула, 1", "0555 123 456");
        // The server is swapped out after the form is filled, so only the order request meets the
        // 503 answers.
        failEveryRequest();
        confirm.findViewById(R.id.cartSubmitButton).performClick();
        waitFor(() -> "Заказ не удался. Проверьте подключение к интернету".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cartFromTwoCafesShowsTheMultiCafeNotice() throws Exception {
        // Products 705 and 717 come from different cafes in the catalogue, which makes the
        // multi-cafe notice show.
        CartConfirmActivity confirm = checkout("705", "1", "717", "1");
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.pri_zakaze_neskolnih).getVisibility());
    }
}
