/*
 * Home screen that ties five buttons each to the screen it opens and checks connectivity whenever
 * it resumes. openOnClick gives every button the same touch listener, which dims it while pressed,
 * plus its own click listener that starts the target screen.
 */
package kg.dostavka312.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import kg.dostavka312.android.Cart.CartActivity;
import kg.dostavka312.android.Search.SearchActivity;
import kg.dostavka312.android.UtilsAndOthers.HF;

/**
 * The app's home: one button for each section. The order screens come back here with
 * FLAG_ACTIVITY_CLEAR_TOP once an order is accepted.
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Each call looks up its button in activity_main, so all five ids must exist in that
        // layout or findViewById returns null.
        openOnClick(R.id.cafeTypesButton, CafeTypesActivity.class);
        openOnClick(R.id.flowersButton, FlowersAndGiftsActivity.class);
        openOnClick(R.id.productsOrderButton, ProductsOrderActivity.class);
        openOnClick(R.id.searchButton, SearchActivity.class);
        openOnClick(R.id.cartButton, CartActivity.class);
    }

    /**
     * screen is final so the anonymous listener can capture it; each button gets its own listener
     * and target.
     */
    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnTouchListener(this);
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, including the return after an accepted order.
        if (!HF.isOnline(this)) HF.showInternetNotAvailableDialog(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dims the pressed button; returning false lets its click listener run.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.1f);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setAlpha(1f);
        }
        return false;
    }
}
