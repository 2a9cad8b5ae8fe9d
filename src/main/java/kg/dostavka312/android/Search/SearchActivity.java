/*
 * Sends the trimmed text of the search box to the search URL when the search button is pressed,
 * and lists the answer in place of the previous results. Like the food list, it refreshes the cart
 * count on each resume through the same cart form and warns when the device is offline. Both
 * buttons dim while pressed through the shared touch listener.
 */
package kg.dostavka312.android.Search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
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
 * Searches foods and cafes by the typed text. SearchAdapter posts food orders through client,
 * shows the cart's count in tovarovCount and opens a cafe's menu from here.
 */
public class SearchActivity extends AppCompatActivity implements View.OnTouchListener {
    private ProgressBar progressBar;
    private ListView listView;
    private EditText searchText;
    public AsyncHttpClient client;
    public TextView tovarovCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Must be set before any search or resume, since both post through it; onCreate runs
        // first, so it always is.
        client = ((KoverSamoletApplication) getApplication()).getHttpClient();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.listView);
        searchText = (EditText) findViewById(R.id.searchText);
        tovarovCount = (TextView) findViewById(R.id.tovarovText);

        findViewById(R.id.cartButton).setOnTouchListener(this);
        findViewById(R.id.cartButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SearchActivity.this, CartActivity.class));
            }
        });
        findViewById(R.id.searchButton).setOnTouchListener(this);
        findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so "  плов " and "плов" send the same text; an empty box still sends a
                // request with empty text.
                search(searchText.getText().toString().trim());
            }
        });
    }

    private void search(String text) {
        // Shown again for each search because the previous answer hid it.
        progressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.add("api_key", getString(R.string.api_key));
        params.add("text", text);
        // Each press starts a new request and none is cancelled, so when two are in flight the one
        // answered last sets the list.
        client.post(getApplicationContext(), getString(R.string.search_url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Hidden before parsing, so it disappears whether or not anything was found.
                progressBar.setVisibility(View.GONE);
                ArrayList<SearchItem> found = HF.searchItemArrayFromJsonString(HF.getStringFromByteResponse(responseBody));
                if (found.size() > 0) {
                    listView.setAdapter(new SearchAdapter(SearchActivity.this, found));
                } else {
                    // Also clears the previous search's rows.
                    listView.setAdapter(null);
                    Toast.makeText(getApplicationContext(), "Ничего не найдено", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every failure, whatever its status code, is shown as no connection, and the list
                // keeps its last results.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Нет подключения к интернету", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        RequestParams params = new RequestParams();
        // This is the same cart form FoodsActivity posts; the count in the answer goes under the
        // cart button.
        params.add("option", "com_ajax_dockcart");
        params.add("remove_item", "0");
        client.post(getApplicationContext(), getString(R.string.dostavka312_kg_url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int count = HF.productCountFromJsonString(HF.getStringFromByteResponse(responseBody));
                // For example, a count of 0 shows as "0 товаров".
                tovarovCount.setText(String.valueOf(count) + " товаров");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });

        // The dialog only informs the user; the count request above is already queued.
        if (!HF.isOnline(this)) {
            HF.showInternetNotAvailableDialog(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event to the view, so the click listeners set in onCreate
        // still run.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.1f);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setAlpha(1f);
        }
        return false;
    }
}
