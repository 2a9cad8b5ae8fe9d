package kg.dostavka312.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import kg.dostavka312.android.CafeCategory.CafeCategoryActivity;
import kg.dostavka312.android.Food.Food;
import kg.dostavka312.android.Food.FoodsActivity;
import kg.dostavka312.android.Search.SearchActivity;

/** A category's foods, search, and adding either to the cart. */
public class FoodsAndSearchTest extends AppTestBase {

    private static Intent category(String id) {
        return new Intent().putExtra("categoryId", id).putExtra("title", "Плов");
    }

    private static void waitForHeader(android.app.Activity activity, String text) throws Exception {
        TextView header = (TextView) activity.findViewById(R.id.tovarovText);
        waitFor(() -> text.equals(header.getText().toString()));
    }

    @Test
    public void addingAFoodTwicePutsItInTheCartAndTheHeaderCountsIt() throws Exception {
        FoodsActivity foods = start(FoodsActivity.class, category("603"));
        waitForHeader(foods, "0 товаров");
        View row = row(foods, 0);
        row.findViewById(R.id.plusCount).performClick();
        assertEquals("2", text(row, R.id.currentCount));
        row.findViewById(R.id.orderButton).performClick();
        waitForHeader(foods, "2 товаров");
        assertTrue(serverCart(FOOD_CART).contains("\\\"product_id\\\":\\\"701\\\",\\\"product_name\\\":\\\"Плов чайханский\\\",\\\"quantity\\\":2"));
    }

    @Test
    public void quantityStaysWithin1And999() throws Exception {
        FoodsActivity foods = start(FoodsActivity.class, category("604"));
        View row = row(foods, 1);
        EditText count = (EditText) row.findViewById(R.id.currentCount);
        row.findViewById(R.id.minusCount).performClick();
        assertEquals("1", count.getText().toString());
        Food food = (Food) ((ListView) foods.findViewById(R.id.listView)).getAdapter().getItem(1);
        count.setText("5000");
        assertEquals("999", food.getCurrentCount());
        row.findViewById(R.id.plusCount).performClick();
        assertEquals("999", count.getText().toString());
        count.setText("0");
        assertEquals("1", food.getCurrentCount());
        count.setText("");
        row.findViewById(R.id.minusCount).performClick();
        assertEquals("1", count.getText().toString());
        count.setText("x");
        row.findViewById(R.id.plusCount).performClick();
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void headerCountRefreshesOnResume() throws Exception {
        ActivityController<FoodsActivity> controller = Robolectric.buildActivity(FoodsActivity.class, category("605")).setup();
        waitForHeader(controller.get(), "0 товаров");
        post(FOOD_CART, "option=com_ajax_dockcart&add_item=1&virtuemart_product_id[]=707&quantity[]=3");
        controller.pause().resume();
        waitForHeader(controller.get(), "3 товаров");
    }

    @Test
    public void searchListsFoodsAndCafesWhoseRowsWork() throws Exception {
        SearchActivity search = start(SearchActivity.class, null);
        ((EditText) search.findViewById(R.id.searchText)).setText("ПИЦЦА");
        search.findViewById(R.id.searchButton).performClick();
        View food = row(search, 2);
        assertEquals("Пицца Пепперони", text(food, R.id.foodTitle));
        assertEquals("Пицца Фабрика", text(food, R.id.description));
        food.findViewById(R.id.orderButton).performClick();
        waitForHeader(search, "1 товаров");
        EditText count = (EditText) food.findViewById(R.id.currentCount);
        count.setText("");
        food.findViewById(R.id.minusCount).performClick();
        assertEquals("1", count.getText().toString());
        count.setText("");
        food.findViewById(R.id.plusCount).performClick();
        assertEquals("2", count.getText().toString());
        row(search, 0).findViewById(R.id.cafe_k_menu).performClick();
        assertEquals("Пицца Фабрика", next(search, FoodsActivity.class).getTitle());

        ((EditText) search.findViewById(R.id.searchText)).setText("ала-тоо");
        search.findViewById(R.id.searchButton).performClick();
        waitFor(() -> "Салат Ала-Тоо".equals(text(row(search, 1), R.id.foodTitle)));
        row(search, 0).findViewById(R.id.cafe_k_menu).performClick();
        assertEquals("Ала-Тоо", next(search, CafeCategoryActivity.class).getTitle());
    }

    @Test
    public void searchWithNoMatchShowsNothingFound() throws Exception {
        SearchActivity search = start(SearchActivity.class, null);
        ((EditText) search.findViewById(R.id.searchText)).setText("борщ");
        search.findViewById(R.id.searchButton).performClick();
        row(search, 0);
        ((EditText) search.findViewById(R.id.searchText)).setText("нет такого");
        search.findViewById(R.id.searchButton).performClick();
        waitFor(() -> "Ничего не найдено".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, ((ListView) search.findViewById(R.id.listView)).getAdapter());
    }
}
