/*
 * Presents a catalogue of 40 bouquets one at a time and lets the user add the shown one to a
 * remote cart. The title, price and image come from four parallel arrays at the index currentNum.
 * Prev and next buttons, or a horizontal swipe, change currentNum with wraparound and run a slide
 * animation that reloads the content while the image container is off-screen. Adding posts the
 * product id to the cveti_dostavka312_kg_url string resource through the application's HTTP
 * client, then writes the returned item count into the cart label. onResume posts a similar
 * request only to refresh that count.
 */
package kg.dostavka312.android;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;

import cz.msebera.android.httpclient.Header;

import kg.dostavka312.android.Cart.CartActivity;
import kg.dostavka312.android.UtilsAndOthers.HF;
import kg.dostavka312.android.UtilsAndOthers.ImageLoader;
import kg.dostavka312.android.UtilsAndOthers.KoverSamoletApplication;

public class FlowersAndGiftsActivity extends AppCompatActivity implements View.OnTouchListener {

    /**
     * Taken from KoverSamoletApplication in onCreate; both cart requests in this activity go
     * through it.
     */
    public AsyncHttpClient client;
    private TextView price, title, tovarovCount;
    private RoundedImageView cvety_image;
    private ImageLoader imageLoader;
    private RelativeLayout cvetyImageContainerRL, cvetyRL;
    /**
     * Screen x positions of the last ACTION_DOWN and ACTION_UP that onTouchEvent receives. A
     * release compares against the x1 stored by the preceding down.
     */
    private float x1, x2;
    /**
     * Minimum horizontal travel, in the pixel units that MotionEvent.getX returns, for a release
     * to count as a swipe.
     */
    static final int MIN_DISTANCE = 150;
    /**
     * urls, titles, ids and prices are parallel arrays: entry i of each describes one bouquet, and
     * all four have 40 entries. The index bound comes from ids.length alone, so adding or removing
     * a bouquet means changing the same position in all four arrays.
     */
    private String[] urls = {
            "http://flowers.example/mobile_app(dont_delete)/1.jpg", "http://flowers.example/mobile_app(dont_delete)/2.jpg",
            "http://flowers.example/mobile_app(dont_delete)/3.jpg", "http://flowers.example/mobile_app(dont_delete)/4.jpg",
            "http://flowers.example/mobile_app(dont_delete)/5.jpg", "http://flowers.example/mobile_app(dont_delete)/6.jpg",
            "http://flowers.example/mobile_app(dont_delete)/7.jpg", "http://flowers.example/mobile_app(dont_delete)/8.jpg",
            "http://flowers.example/mobile_app(dont_delete)/9.jpg", "http://flowers.example/mobile_app(dont_delete)/10.jpg",
            "http://flowers.example/mobile_app(dont_delete)/11.jpg", "http://flowers.example/mobile_app(dont_delete)/12.jpg",
            "http://flowers.example/mobile_app(dont_delete)/13.jpg", "http://flowers.example/mobile_app(dont_delete)/14.jpg",
            "http://flowers.example/mobile_app(dont_delete)/15.jpg", "http://flowers.example/mobile_app(dont_delete)/16.jpg",
            "http://flowers.example/mobile_app(dont_delete)/17.jpg", "http://flowers.example/mobile_app(dont_delete)/18.jpg",
            "http://flowers.example/mobile_app(dont_delete)/19.jpg", "http://flowers.example/mobile_app(dont_delete)/20.jpg",
            "http://flowers.example/mobile_app(dont_delete)/21.jpg", "http://flowers.example/mobile_app(dont_delete)/22.jpg",
            "http://flowers.example/mobile_app(dont_delete)/23.jpg", "http://flowers.example/mobile_app(dont_delete)/24.jpg",
            "http://flowers.example/mobile_app(dont_delete)/25.jpg", "http://flowers.example/mobile_app(dont_delete)/26.jpg",
            "http://flowers.example/mobile_app(dont_delete)/27.jpg", "http://flowers.example/mobile_app(dont_delete)/28.jpg",
            "http://flowers.example/mobile_app(dont_delete)/29.jpg", "http://flowers.example/mobile_app(dont_delete)/30.jpg",
            "http://flowers.example/mobile_app(dont_delete)/31.jpg", "http://flowers.example/mobile_app(dont_delete)/32.jpg",
            "http://flowers.example/mobile_app(dont_delete)/33.jpg", "http://flowers.example/mobile_app(dont_delete)/34.jpg",
            "http://flowers.example/mobile_app(dont_delete)/35.jpg", "http://flowers.example/mobile_app(dont_delete)/36.jpg",
            "http://flowers.example/mobile_app(dont_delete)/37.jpg", "http://flowers.example/mobile_app(dont_delete)/38.jpg",
            "http://flowers.example/mobile_app(dont_delete)/39.jpg", "http://flowers.example/mobile_app(dont_delete)/40.jpg"
    };

    private String[] titles = {
            "Букет №100", "Букет №101", "Букет №102", "Букет №103", "Букет №104", "Букет №105",
            "Букет №106", "Букет №107", "Букет №108", "Букет №109", "Букет №110", "Букет №111",
            "Букет №112", "Букет №113", "Букет №114", "Букет №115", "Букет №134", "Букет №135",
            "Букет №136", "Букет №137", "Букет №138","Букеты из шариков №3","Букеты из шариков №28",
            "Букет №116", "Букет №131","Букеты из шариков №2","Композиция №100", "Фруктовая корзина",
            "Новогодняя композиция №1", "Букет №122", "Букет №124", "Я люблю тебя", "Букет №123",
            "Букет №118", "Букет №117", "Букет №130", "Букет №121", "Букет №12", "Букет №133","Каскад чувств"
    };

    /**
     * Sent as virtuemart_product_id[] when adding to the cart. The values are not ordered, so only
     * position i ties an id to its title and price.
     */
    private String[] ids = {"372", "373", "374", "375", "376", "377", "378", "379", "380", "381",
            "382", "383", "384", "385", "386", "387", "409", "410", "411", "412", "413",
            "166", "170", "388", "400", "165","403", "404", "397", "394", "396", "173", "395",
            "390", "389", "399", "393", "327", "402","50"};

    private String[] prices = {"3000", "1800", "4500", "2500", "2500", "3800", "1700", "1500", "2200"
            , "1300", "4000", "3800", "3500", "2500", "1900", "1700", "4400", "5900", "3200", "1800", "9600",
            "800", "800","1575", "2100","2100", "2100", "2500", "2600", "2625", "3150", "600", "3150", "3360",
            "3675", "4100", "4310", "4500", "11500", "8600"};

    /**
     * Always stays within 0..ids.length-1, because prevBouquet and nextBouquet wrap it at both ends.
     */
    private int currentNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flowers_and_gifts);

        // Must be set before onResume, which the framework calls after onCreate and which posts
        // through this client.
        client = ((KoverSamoletApplication) getApplication()).getHttpClient();

        tovarovCount = (TextView)findViewById(R.id.tovarovText);

        cvetyImageContainerRL = (RelativeLayout)findViewById(R.id.cvetyImageContainerRL);
        cvetyRL = (RelativeLayout)findViewById(R.id.cvetyRL);
        imageLoader = new ImageLoader(this);
        // Set before the first DisplayImage call in loadBouquet, so the first image load already
        // sees it.
        imageLoader.cvety = true;
        if(getSupportActionBar()!=null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        title = (TextView)findViewById(R.id.cvety_title);
        price = (TextView)findViewById(R.id.cvety_price);
        cvety_image = (RoundedImageView)findViewById(R.id.cvety_image);

        // Shows index 0 before any swipe or tap, so the three views it writes to must already be
        // looked up above.
        loadBouquet(currentNum);

        // All four buttons share the dimming in onTouch. Because it returns false, the click
        // listeners set below still fire.
        findViewById(R.id.cvety_send_button).setOnTouchListener(this);
        findViewById(R.id.cvety_prev_button).setOnTouchListener(this);
        findViewById(R.id.cvety_next_button).setOnTouchListener(this);
        findViewById(R.id.cartButton).setOnTouchListener(this);

        // This activity stays in the back stack while the cart is open; on return, onResume
        // refreshes the count label.
        findViewById(R.id.cartButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(FlowersAndGiftsActivity.this, CartActivity.class);
                in.putExtra("cartType", "cveti");
                startActivity(in);
            }
        });
        findViewById(R.id.cvety_prev_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                prevBouquet();
            }
        });

        findViewById(R.id.cvety_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextBouquet();
            }
        });

        findViewById(R.id.cvety_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCurrentToCart();
            }
        });
    }

    /**
     * Shows a non-cancelable "adding" dialog, then posts a cart request for ids[currentNum] with
     * quantity 1. Only the success or failure callback closes that dialog, and each dismisses it
     * first. On success, HF.productCountFromJsonString reads a count from the response text, and
     * the label reads, for example, "3 товаров". On failure, a second dialog with an OK button
     * reports the problem and the label keeps its text.
     */
    private void addCurrentToCart() {
        AlertDialog.Builder adb= new AlertDialog.Builder(this);
        adb.setMessage("Добавление в корзину...");
        adb.setCancelable(false);
        final AlertDialog progressDialog = adb.create();
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.add("option", "com_ajax_dockcart");
        params.add("view", "cart");
        params.add("size", "110");
        params.add("img", "icon1");
        // currentNum is read when the request is built. Right after a prev or next tap, it already
        // names the bouquet that is about to slide in.
        params.add("virtuemart_product_id[]", ids[currentNum]);
        params.add("quantity[]", "1");
        params.add("add_item", "1");

        // The callbacks touch views and dialogs directly. loopj's AsyncHttpResponseHandler
        // delivers them on the thread that created it, here the main thread.
        client.post(getApplicationContext(), getString(R.string.cveti_dostavka312_kg_url), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressDialog.dismiss();
                String response = HF.getStringFromByteResponse(responseBody);
                int count = HF.productCountFromJsonString(response);
                String tovarovText = String.valueOf(count)+" товаров";
                tovarovCount.setText(tovarovText);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                progressDialog.dismiss();
                // Built on the activity rather than the application context passed to post,
                // because a dialog needs an activity window.
                AlertDialog.Builder adb= new AlertDialog.Builder(FlowersAndGiftsActivity.this);
                adb.setMessage("Добавить не удалось. Проверьте подключение к интернету");
                adb.setCancelable(false);
                adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = adb.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Fills title, price and image for index num without a bounds check; every caller passes
     * currentNum, which the wraparound keeps in range. Example: num 39 shows "Каскад чувств" with
     * price "8600", which is displayed as stored, with no currency added.
     */
    private void loadBouquet(int num) {
        title.setText(titles[num]);
        price.setText(prices[num]);
        imageLoader.DisplayImage(urls[num], cvety_image);
    }

    private void prevBouquet() {
        // The index changes before the animation starts, and loadBouquet reads currentNum only when
        // the slide-out ends. Rapid taps therefore step several items but display only the latest
        // one. Example: from index 0, prev wraps to 39 (ids.length - 1).
        currentNum = (currentNum <= 0) ? ids.length-1 : --currentNum;

        // Three-step slide. The view moves out to the right over 180 ms, jumps instantly to the
        // left edge, and slides back to 0 over 180 ms. loadBouquet swaps the content while the view
        // is off-screen. nextBouquet runs the same sequence mirrored.
        cvetyImageContainerRL.animate().setDuration(180).translationX(cvetyRL.getWidth()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                loadBouquet(currentNum);
                cvetyImageContainerRL.animate().setDuration(0).translationX(-cvetyRL.getWidth()).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // ViewPropertyAnimator keeps its listener for later animations. Clearing
                        // it here stops the slide-back from re-firing the previous listener, which
                        // would restart this same slide-back in a loop. Likewise, the middle
                        // step's setListener replaces the first listener, so loadBouquet runs only
                        // once.
                        cvetyImageContainerRL.animate().setDuration(180).translationX(0).setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void nextBouquet() {
        // Mirror of prevBouquet: from index 39 the next step wraps to 0; otherwise the index rises
        // by one.
        currentNum = ((ids.length-1) <= currentNum) ? 0 : ++currentNum;

        // Slides out to the left, jumps to the right edge after loadBouquet, then slides in from
        // the right, so content moves the opposite way to prevBouquet.
        cvetyImageContainerRL.animate().setDuration(180).translationX(-cvetyRL.getWidth()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                loadBouquet(currentNum);
                cvetyImageContainerRL.animate().setDuration(0).translationX(cvetyRL.getWidth()).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        cvetyImageContainerRL.animate().setDuration(180).translationX(0).setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Each return to the foreground posts remove_item "0" to fetch the current cart count and
     * writes it into the label. A failed request is ignored, so the label keeps its previous text.
     * The request is sent before, and regardless of, the HF connectivity check.
     */
    @Override
    public void onResume() {
        super.onResume();

        RequestParams params = new RequestParams();
        params.add("option", "com_ajax_dockcart");
        params.add("remove_item", "0");

        client.post(getApplicationContext(), getString(R.string.cveti_dostavka312_kg_url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = HF.getStringFromByteResponse(responseBody);
                int count = HF.productCountFromJsonString(response);
                String tovarovText = String.valueOf(count)+" товаров";
                tovarovCount.setText(tovarovText);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
            }
        });

        if(!HF.isOnline(this)) HF.showInternetNotAvailableDialog(this);
    }

    /**
     * Dims a pressed button to alpha 0.1 and restores it to 1 on release. Returning false lets the
     * button's click listener still run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.1f);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setAlpha(1f);
        }
        return false;
    }

    // Horizontal swipe switches to the previous or next bouquet
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no view under the finger consumed, so
        // swipes starting on the clickable buttons do not arrive here. Example: down at x 400 and
        // up at x 200 gives deltaX -200, beyond 150, and since x2 < x1 it calls nextBouquet. A
        // 100-pixel move does nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 =event.getX();
                break;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                float deltaX = x2 - x1;
                if (Math.abs(deltaX) > MIN_DISTANCE)
                {
                    if (x2 > x1) {
                        prevBouquet();
                    } else {
                        nextBouquet();
                    }
                }
                break;
            default:
                break;
        }
        // The event always goes on to the default handling, whether or not a swipe was recognized.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
