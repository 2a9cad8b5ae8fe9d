/*
 * Shows the contents of the server-side cart with its total including delivery, and sends the user
 * on to CartConfirmActivity. The "cartType" extra chooses the store: "cveti" loads from the
 * flowers URL and uses the flowers total parser, while any other value loads from the main URL and
 * also reads the shipment method id and cafe count for the confirm screen. onCreate and
 * updateListView post the same cart request and fill the list, the total and the bottom bar from
 * the response. updateListView also keeps the scroll position and dismisses a dialog supplied by
 * the caller. onResume only calls HF.isOnline and shows HF's dialog when that returns false.
 */
package kg.dostavka312.android.Cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import kg.dostavka312.android.R;
import kg.dostavka312.android.UtilsAndOthers.HF;
import kg.dostavka312.android.UtilsAndOthers.KoverSamoletApplication;

public class CartActivity extends AppCompatActivity implements View.OnTouchListener {
    private ProgressBar progressBar;
    private ArrayList<CartItem> cartArrayList;
    private ListView listView;
    public TextView emptyCart, summText;
    public ImageButton cartSubmitButton;
    public RelativeLayout bottomRL;
    public AsyncHttpClient client;
    public String cartType = "";
    /**
     * Set only for non-flower carts, and only from a successful response with items; until then
     * the id is null and the count is 0, and those are the values passed on if submit is pressed
     * first.
     */
    private String appShipmentMethodId;
    private int appShipmentCafesCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        client = ((KoverSamoletApplication) getApplication()).getHttpClient();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.listView);
        summText = (TextView) findViewById(R.id.summText);
        emptyCart = (TextView) findViewById(R.id.emptyCartTV);
        cartSubmitButton = (ImageButton) findViewById(R.id.cartSubmitButton);
        bottomRL = (RelativeLayout) findViewById(R.id.bottomRL);
        // A missing extra becomes an empty string, so the later equals("cveti") checks never see
        // null.
        cartType = (getIntent().getStringExtra("cartType") != null) ? getIntent().getStringExtra("cartType") : "";
        cartSubmitButton.setOnTouchListener(this);
        cartSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in;
                // Flower orders pass the total text and the cart type; other orders pass the total
                // text with the shipment method id and cafe count instead, and no cart type.
                if (cartType.equals("cveti")) {
                    in = new Intent(CartActivity.this, CartConfirmActivity.class);
                    // getText() returns a CharSequence, so the extra is stored as a CharSequence
                    // rather than a String.
                    in.putExtra("summText", summText.getText());
                    in.putExtra("cartType", cartType);
                    startActivity(in);
                } else {
                    in = new Intent(CartActivity.this, CartConfirmActivity.class);
                    in.putExtra("summText", summText.getText());
                    in.putExtra("appShipmentMethodId", appShipmentMethodId);
                    in.putExtra("appShipmentCafesCount", appShipmentCafesCount);
                    startActivity(in);
                }

            }
        });

        RequestParams params = new RequestParams();
        params.add("option", "com_ajax_dockcart");
        // Only the base URL differs between the two cart types; the parameters are the same.
        params.add("remove_item", "0");
        int urlRes;
        if (cartType.equals("cveti")) {
            urlRes = R.string.cveti_dostavka312_kg_url;
        } else {
            urlRes = R.string.dostavka312_kg_url;
        }
        client.post(getApplicationContext(), getString(urlRes), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The progress bar is hidden before parsing, so it disappears whether or not the
                // cart has items.
                progressBar.setVisibility(View.GONE);
                String response = HF.getStringFromByteResponse(responseBody);
                cartArrayList = HF.cartArrayFromJsonString(response);
                if (cartArrayList.size() > 0) {
                    CartAdapter adapter = new CartAdapter(CartActivity.this, cartArrayList);
                    listView.setAdapter(adapter);
                    // The bottom bar with the total and the submit button is shown only when the
                    // cart has at least one item.
                    bottomRL.setVisibility(View.VISIBLE);
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

                    String sDostavkoiText;
                    int sumWithDeliveryCost;

                    // Both branches yield a whole number; for example, a total of 750 is shown as
                    // "750 сом с доставкой". Only the non-flower branch refreshes the shipment
                    // fields sent on submit.
                    if(cartType.equals("cveti")) {
                        sumWithDeliveryCost = HF.cvetySumWithDeliveryCostFromJsonString(response);
                    } else {
                        sumWithDeliveryCost = HF.sumWithDeliveryCostFromJsonString(response);
                        appShipmentMethodId = HF.appShipmentMethodIdFromJsonString(response);
                        appShipmentCafesCount = HF.cafesCountFromJsonString(response);
                    }
                    sDostavkoiText = String.valueOf(sumWithDeliveryCost) + " сом с доставкой";
                    summText.setText(sDostavkoiText);
                } else {
                    // An empty cart hides the bottom bar, which removes the submit button, and
                    // shows the empty-cart message.
                    bottomRL.setVisibility(View.GONE);
                    emptyCart.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressBar.setVisibility(View.GONE);
                // The list and the bottom bar are left as they were; only a toast reports the
                // failure.
                Toast.makeText(getApplicationContext(), "Проверьте подключение к интернету", Toast.LENGTH_LONG).show();
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                handled = true;
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    /**
     * Refetches the cart and rebuilds the list. The progress dialog is dismissed on both success
     * and failure, but only once the request returns.
     */
    public void updateListView(final AlertDialog progressDialog) {
        RequestParams params = new RequestParams();
        params.add("option", "com_ajax_dockcart");
        params.add("remove_item", "0");
        int urlRes;
        if (cartType.equals("cveti")) {
            urlRes = R.string.cveti_dostavka312_kg_url;
        } else {
            urlRes = R.string.dostavka312_kg_url;
        }
        client.post(getApplicationContext(), getString(urlRes), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressBar.setVisibility(View.GONE);
                progressDialog.dismiss();
                String response = HF.getStringFromByteResponse(responseBody);
                cartArrayList = HF.cartArrayFromJsonString(response);
                if (cartArrayList.size() > 0) {
                    // Made visible again because an earlier empty result hides the list.
                    listView.setVisibility(View.VISIBLE);
                    // Keep the scroll position across the adapter reset
                    int index = listView.getFirstVisiblePosition();
                    // The first visible row's top is negative when that row is scrolled partly off
                    // screen. For example, index 5 with top -30 puts row 5 back, scrolled 30
                    // pixels up, after the new adapter resets the list.
                    View v = listView.getChildAt(0);
                    // With no child rows there is no offset to keep, so it falls back to 0.
                    int top = (v == null) ? 0 : v.getTop();
                    CartAdapter adapter = new CartAdapter(CartActivity.this, cartArrayList);
                    // Replacing the adapter scrolls the list back to the start;
                    // setSelectionFromTop below undoes that.
                    listView.setAdapter(adapter);
                    listView.invalidate();
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    listView.setSelectionFromTop(index, top);
                    String sDostavkoiText;
                    int sumWithDeliveryCost;
                    // Same total and shipment handling as in onCreate, so both paths keep the
                    // submit extras in step with the latest response.
                    if (cartType.equals("cveti")) {
                        sumWithDeliveryCost = HF.cvetySumWithDeliveryCostFromJsonString(response);
                    } else {
                        sumWithDeliveryCost = HF.sumWithDeliveryCostFromJsonString(response);
                        appShipmentMethodId = HF.appShipmentMethodIdFromJsonString(response);
                        appShipmentCafesCount = HF.cafesCountFromJsonString(response);
                    }
                    sDostavkoiText = String.valueOf(sumWithDeliveryCost) + " сом с доставкой";
                    summText.setText(sDostavkoiText);
                } else {
                    // The list is hidden as well as the bottom bar here, because otherwise rows
                    // from an earlier non-empty load would remain on screen.
                    listView.setVisibility(View.GONE);
                    bottomRL.setVisibility(View.GONE);
                    emptyCart.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the list keeps its previous contents and the screen's progress bar is
                // not touched.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Проверьте подключение к интернету", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, including right after onCreate, while the first cart request may
        // still be in flight.
        if (!HF.isOnline(this)) {
            HF.showInternetNotAvailableDialog(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dims the submit button to 10% opacity while it is pressed; returning false lets the
        // click listener still fire on release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.1f);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setAlpha(1f);
        }
        return false;
    }
}
