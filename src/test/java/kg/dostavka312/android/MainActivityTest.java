package kg.dostavka312.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import kg.dostavka312.android.Cart.CartActivity;
import kg.dostavka312.android.Search.SearchActivity;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launcherIsMainActivityAndEachButtonOpensItsScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo resolved = context.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MainActivity.class.getName(), resolved.activityInfo.name);

        MainActivity main = start(MainActivity.class, launcher);
        assertNotNull(main.getSupportActionBar());
        int[] buttons = {R.id.cafeTypesButton, R.id.flowersButton, R.id.productsOrderButton, R.id.searchButton, R.id.cartButton};
        Class<?>[] screens = {CafeTypesActivity.class, FlowersAndGiftsActivity.class, ProductsOrderActivity.class,
                SearchActivity.class, CartActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            next(main, screens[i].asSubclass(android.app.Activity.class));
        }
    }
}
