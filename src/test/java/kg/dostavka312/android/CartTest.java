/*
 * Fills the food site's cart on the test server with posted forms, opens CartActivity from a food
 * list's cart button, and checks the cart's lines, sum and view visibility. Changes to quantity
 * through plus, minus and typed values, and deletion through the confirm dialog, are checked both
 * on screen and in the server's cart. A cart with nothing posted checks the empty notice.
 */
package kg.dostavka312.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import kg.dostavka312.android.Cart.CartActivity;
import kg.dostavka312.android.Food.FoodsActivity;

/** The server's cart as CartActivity lists and changes it. */
public class CartTest extends AppTestBase {

    /** Adds a food to the food site's cart, then opens the cart from a food list's cart button. */
    static CartActivity openCartWith(String... productsAndQuantities) throws Exception {
        // Arguments come in pairs of product id and quantity; for example ("701", "2", "710", "1")
        // posts two forms, 701 with 2 and 710 with 1.
        for (int i = 0; i < productsAndQuantities.length; i += 2) {
            post(FOOD_CART, "option=com_ajax_dockcart&add_item=1&virtuemart_product_id[]=" + productsAndQuantities[i]
                    + "&quantity[]=" + productsAndQuantities[i + 1]);
        }
        // No title extra is needed, because only the cart button is used and the food list's rows
        // are never read.
        FoodsActivity foods = start(FoodsActivity.class, new Intent().putExtra("categoryId", "603"));
        foods.findViewById(R.id.cartButton).performClick();
        return next(foods, CartActivity.class);
    }

    private static void waitForCount(CartActivity cart, String count) throws Exception {
        // Row 0 is rebuilt on each poll, so the wait sees the adapter's data once the server has
        // answered.
        waitFor(() -> count.equals(text(row(cart, 0), R.id.currentCount)));
    }

    @Test
    public void cartListsItsLinesWithTheSumWithDelivery() throws Exception {
        CartActivity cart = openCartWith("701", "2", "710", "1");
        View second = row(cart, 1);
        assertEquals("Шашлык из баранины", text(second, R.id.foodTitle));
        assertEquals("180", text(second, R.id.price));
        assertEquals("700", text(row(cart, 0), R.id.price));
        assertEquals("1130 сом с доставкой", text(cart.bottomRL, R.id.summText));
        assertEquals(View.VISIBLE, cart.bottomRL.getVisibility());
    }

    @Test
    public void plusMinusTypedQuantityAndDeleteChangeTheServersCart() throws Exception {
        CartActivity cart = openCartWith("701", "2");
        row(cart, 0).findViewById(R.id.plusCount).performClick();
        waitForCount(cart, "3");
        row(cart, 0).findViewById(R.id.minusCount).performClick();
        waitForCount(cart, "2");
        assertEquals("850 сом с доставкой", text(cart.bottomRL, R.id.summText));

        EditText typed = (EditText) row(cart, 0).findViewById(R.id.currentCount);
        // 5000 is clamped to 999, and the typed 0 below is raised to 1; both are sent to the
        // server.
        typed.setText("5000");
        typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForCount(cart, "999");
        typed = (EditText) row(cart, 0).findViewById(R.id.currentCount);
        typed.setText("0");
        typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForCount(cart, "1");
        // The quantity sits inside a JSON string in the server's answer, which is why the quotes
        // are escaped.
        assertTrue(serverCart(FOOD_CART).contains("\\\"quantity\\\":1,"));

        row(cart, 0).findViewById(R.id.deleteCartItem).performClick();
        waitForDialog("Удаление товара");
        // The positive button keeps the line, so 701 stays in the cart; the negative button is the
        // one that deletes it.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(serverCart(FOOD_CART).contains("701"));
        row(cart, 0).findViewById(R.id.deleteCartItem).performClick();
        waitForDialog("Удаление товара");
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> cart.emptyCart.getVisibility() == View.VISIBLE);
        assertFalse(serverCart(FOOD_CART).contains("701"));
        assertEquals(View.GONE, cart.bottomRL.getVisibility());
    }

    @Test
    public void unreadableQuantityCountsAs1AndOtherKeyboardActionsKeepTheField() throws Exception {
        CartActivity cart = openCartWith("701", "3");
        EditText typed = (EditText) row(cart, 0).findViewById(R.id.currentCount);
        typed.setText("4");
        // IME_ACTION_NEXT is not treated as a commit, so the typed 4 stays in the field and
        // nothing is sent.
        typed.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("4", typed.getText().toString());

        View row = row(cart, 0);
        ((EditText) row.findViewById(R.id.currentCount)).setText("");
        row.findViewById(R.id.minusCount).performClick();
        waitForCount(cart, "1");
        row = row(cart, 0);
        ((EditText) row.findViewById(R.id.currentCount)).setText("x");
        row.findViewById(R.id.plusCount).performClick();
        waitForCount(cart, "2");
    }

    @Test
    public void emptyCartShowsItsNotice() throws Exception {
        // With no pairs nothing is posted, so the server's cart is empty.
        CartActivity cart = openCartWith();
        waitFor(() -> cart.emptyCart.getVisibility() == View.VISIBLE);
        assertEquals("Корзина пуста", ((TextView) cart.emptyCart).getText().toString());
        assertEquals(View.GONE, cart.bottomRL.getVisibility());
    }
}
