/*
 * Drives the cafe screens against the test server's catalogue. A cuisine tile opens CafeActivity,
 * and a cafe row opens CafeCategoryActivity or, for a cafe without categories, FoodsActivity.
 * Category rows nest until foods are reached. openCuisine and tap chain the screens the way the
 * app starts them, and each waits for list rows before reading them. The other tests cover the
 * empty-cuisine toast, the dimming of a pressed tile, and screens keeping their list and title
 * after recreation.
 */
package kg.dostavka312.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import kg.dostavka312.android.Cafe.CafeActivity;
import kg.dostavka312.android.CafeCategory.CafeCategoryActivity;
import kg.dostavka312.android.Food.FoodsActivity;

/** Cafes by cuisine and a cafe's menu, down to its foods. */
public class CafesTest extends AppTestBase {

    /**
     * Starts the tile screen with no intent and returns the CafeActivity built from the intent
     * that the tile's click asked for.
     */
    private CafeActivity openCuisine(int tileId) {
        CafeTypesActivity types = start(CafeTypesActivity.class, null);
        types.findViewById(tileId).performClick();
        return next(types, CafeActivity.class);
    }

    /**
     * row waits until the list holds position and builds that row, performItemClick hands it to
     * the list's item listener, and next asserts the started screen's class and builds it.
     */
    private static <T extends android.app.Activity> T tap(android.app.Activity list, int position, Class<T> expected) throws Exception {
        View row = row(list, position);
        ((ListView) list.findViewById(R.id.listView)).performItemClick(row, position, position);
        return next(list, expected);
    }

    @Test
    public void cuisineTileListsThatCuisinesCafes() throws Exception {
        CafeActivity cafes = openCuisine(R.id.national);
        assertEquals("Национальная кухня", cafes.getTitle());
        // Waiting for position 2 makes sure all three rows have arrived before the count is
        // asserted.
        View first = row(cafes, 2);
        assertEquals(3, ((ListView) cafes.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("Навват", text(first, R.id.foodTitle));
        assertEquals("ул. Ибраимова, 20", text(first, R.id.address));
        assertEquals("100 сом", text(first, R.id.deliveryCost));
    }

    @Test
    public void cuisineWithoutCafesShowsNothingFound() throws Exception {
        // This cuisine has no cafes in the catalogue, so the test only waits for the toast.
        openCuisine(R.id.kitai);
        waitFor(() -> "Ничего не найдено".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cuisineTileDimsWhilePressed() {
        View tile = start(CafeTypesActivity.class, null).findViewById(R.id.deserty);
        // Touch events go straight to the tile so its OnTouchListener runs: alpha drops to 0.1 on
        // DOWN and returns to 1 on UP.
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0.1f, tile.getAlpha(), 0.001);
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(1f, tile.getAlpha(), 0.001);
    }

    @Test
    public void recreatedScreensKeepTheirListAndTitle() throws Exception {
        Intent intent = new Intent().putExtra("cafeTypeId", "213").putExtra("title", "Европейская кухня");
        // setup runs create, start and resume; recreate then saves state and rebuilds the screen,
        // which has to reload its list from that saved state.
        ActivityController<CafeActivity> controller = Robolectric.buildActivity(CafeActivity.class, intent).setup();
        row(controller.get(), 1);
        controller.recreate();
        assertEquals("Бистро Париж", text(row(controller.get(), 1), R.id.foodTitle));
        assertEquals("Европейская кухня", controller.get().getTitle());

        // Each screen gets the extras it reads: cafeTypeId for the cafe list, and categoryId for
        // the menu and the food list.
        intent = new Intent().putExtra("categoryId", "301").putExtra("title", "Ала-Тоо");
        CafeCategoryActivity menu = Robolectric.buildActivity(CafeCategoryActivity.class, intent).setup().recreate().get();
        assertEquals("Салаты", text(row(menu, 1), R.id.categoryTitle));
        assertEquals("Ала-Тоо", menu.getTitle());

        intent = new Intent().putExtra("categoryId", "603").putExtra("title", "Плов");
        FoodsActivity foods = Robolectric.buildActivity(FoodsActivity.class, intent).setup().recreate().get();
        assertEquals("Плов свадебный", text(row(foods, 1), R.id.foodTitle));
        assertEquals("Плов", foods.getTitle());
    }

    @Test
    public void cafeMenuNestsAsDeepAsTheServerSays() throws Exception {
        CafeCategoryActivity categories = tap(openCuisine(R.id.national), 0, CafeCategoryActivity.class);
        assertEquals("Ала-Тоо", categories.getTitle());
        assertEquals("Салаты", text(row(categories, 1), R.id.categoryTitle));
        // Tapping a category row can open another CafeCategoryActivity, since the same class
        // serves every level.
        CafeCategoryActivity deeper = tap(categories, 0, CafeCategoryActivity.class);
        assertEquals("Лагман", text(row(deeper, 1), R.id.categoryTitle));
        FoodsActivity foods = tap(deeper, 0, FoodsActivity.class);
        assertEquals("Плов", foods.getTitle());
        assertEquals("Плов свадебный", text(row(foods, 1), R.id.foodTitle));
    }

    @Test
    public void cafeWithoutCategoriesOpensItsFoods() throws Exception {
        // The first pizza cafe goes straight to its foods, and the food screen takes the cafe's
        // name as its title.
        FoodsActivity foods = tap(openCuisine(R.id.pizza), 0, FoodsActivity.class);
        assertEquals("Пицца Фабрика", foods.getTitle());
        assertEquals("450 сом", text(row(foods, 0), R.id.price));
    }
}
