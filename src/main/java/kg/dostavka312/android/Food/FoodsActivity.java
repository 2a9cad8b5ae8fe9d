/*
 * Shows the foods of one category and keeps the cart count under the cart button current. onCreate
 * takes categoryId and title from the launching intent or, after recreation, from the saved state.
 * It posts them with the api key to the foods URL and fills the list once the answer parses to at
 * least one food. onResume posts the cart form and writes the returned count into tovarovCount.
 * The cart button dims while pressed and opens CartActivity.
 */
package kg.dostavka312.android.Food;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import kg.dostavka312.android.Cart.CartActivity;
import kg.dostavka312.android.R;
import kg.dostavka312.android.UtilsAndOthers.HF;
import kg.dostavka312.android.UtilsAndOthers.KoverSamoletApplication;

/**
 * Lists the foods of categoryId. FoodsAdapter posts each row's order through client and shows the
 * cart's new count in tovarovCount.
 */
public class FoodsActivity extends AppCompatActivity implements View.OnTouchListener {
    private ProgressBar progressBar;
    private ArrayList<Food> foodsArrayList;
    private ListView listView;
    public AsyncHttpClient client;
    /**
     * Starts empty, is set in onCreate, and is saved in onSaveInstanceState so that a recreated
     * screen asks for the same category.
     */
    private String categoryId = "";
    private String title = "";

    public TextView tovarovCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foods);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Must be set before the foods request below and before onResume, since both post through
        // it; onCreate always runs first.
        client = ((KoverSamoletApplication) getApplication()).getHttpClient();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.listView);
        tovarovCount = (TextView) findViewById(R.id.tovarovText);

        // The touch listener only changes alpha and returns false, so the click listener set next
        // still fires.
        findViewById(R.id.cartButton).setOnTouchListener(this);
        findViewById(R.id.cartButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FoodsActivity.this, CartActivity.class));
            }
        });

        RequestParams params = new RequestParams();
        params.add("api_key", getString(R.string.api_key));

        // A fresh start reads the intent extras, and a recreation reads what onSaveInstanceState
        // stored, so the rebuilt screen requests the same category and keeps its title.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A missing extra gives null here and overwrites the empty default.
                categoryId = extras.getString("categoryId");
                title = extras.getString("title");
            }
        } else {
            categoryId = savedInstanceState.getString("categoryId");
            title = savedInstanceState.getString("title");
        }
        setTitle(title);
        // Added after the branch above, so the id sent is whichever value that branch settled on.
        params.add("id", categoryId);
        client.post(getApplicationContext(), getString(R.string.get_foods_url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = HF.getStringFromByteResponse(responseBody);
                foodsArrayList = HF.foodsArrayFromJsonString(response);
                // The progress bar is hidden only in the non-empty branch; an empty result only
                // shows the toast.
                if (foodsArrayList.size() > 0) {
                    listView.setAdapter(new FoodsAdapter(FoodsActivity.this, foodsArrayList));
                    progressBar.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getApplicationContext(), "Ничего не найдено", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every failure, whatever its status code, is reported to the user as no
                // connection.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Нет подключения к интернету", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by the else branch in onCreate when the screen is rebuilt.
        outState.putString("categoryId", categoryId);
        outState.putString("title", title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate finishes this screen, which returns to whichever screen
        // started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refetches the cart count each time the screen shows, so changes made in CartActivity show up
     * on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        RequestParams params = new RequestParams();
        // This form is how the cart's content is read; productCountFromJsonString takes the count
        // out of the answer.
        params.add("option", "com_ajax_dockcart");
        params.add("remove_item", "0");
        client.post(getApplicationContext(), getString(R.string.dostavka312_kg_url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int count = HF.productCountFromJsonString(HF.getStringFromByteResponse(responseBody));
                // For example, a count of 3 shows as "3 товаров".
                tovarovCount.setText(String.valueOf(count) + " товаров");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });

        // Checked after the request is queued; the dialog only informs the user, and the request
        // is sent anyway.
        if (!HF.isOnline(this)) {
            HF.showInternetNotAvailableDialog(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event to the view, so the click listener attached in onCreate
        // still runs.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.1f);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setAlpha(1f);
        }
        return false;
    }
}
