/*
 * Shows the subcategories of one category, fetched from the server by id, and lets the user drill
 * down. A tap opens either another instance of this screen for an entry with children or the foods
 * screen for a leaf entry. The id and title arrive as intent extras and are kept across recreation
 * through the saved state. On every resume the screen also posts the same cart request
 * CartActivity uses for non-flower carts and writes the returned item count into the header
 * counter. The cart button opens the cart screen.
 */
package kg.dostavka312.android.CafeCategory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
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
import kg.dostavka312.android.Food.FoodsActivity;
import kg.dostavka312.android.R;
import kg.dostavka312.android.UtilsAndOthers.HF;
import kg.dostavka312.android.UtilsAndOthers.KoverSamoletApplication;

public class CafeCategoryActivity extends AppCompatActivity implements View.OnTouchListener {
    private ProgressBar progressBar;
    private ArrayList<CafeCategory> categoriesArrayList;
    private ListView listView;
    private AsyncHttpClient client;
    /**
     * These stay empty only when the launching intent carries no extras at all.
     */
    private String categoryId = "";
    private String title = "";

    /**
     * Public field; onResume rewrites its text with the cart item count.
     */
    public TextView tovarovCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cafe_categories);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        client = ((KoverSamoletApplication) getApplication()).getHttpClient();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.listView);
        tovarovCount = (TextView) findViewById(R.id.tovarovText);

        // The touch listener only dims the button while it is pressed and returns false, so the
        // click listener below still receives the click.
        findViewById(R.id.cartButton).setOnTouchListener(this);
        findViewById(R.id.cartButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in;
                in = new Intent(CafeCategoryActivity.this, CartActivity.class);
                startActivity(in);
            }
        });

        RequestParams params = new RequestParams();
        // The API key from resources goes with the categories request; the category id is added
        // once it is resolved below.
        params.add("api_key", getString(R.string.api_key));


        // On recreation categoryId and title are read back from the saved state. A missing
        // "categoryId" extra leaves null here, which is then sent as the id.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                categoryId = extras.getString("categoryId");
                title = extras.getString("title");
            }
        } else {
            categoryId = savedInstanceState.getString("categoryId");
            title = savedInstanceState.getString("title");
        }
        setTitle(title);
        params.add("id",categoryId);
        // The request is asynchronous, so the list has no adapter and the progress bar stays
        // visible until one of the callbacks runs.
        client.post(getApplicationContext(), getString(R.string.get_categories_url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = HF.getStringFromByteResponse(responseBody);
                // The list is kept in a field so the item click listener can look entries up by
                // position later.
                categoriesArrayList = HF.categoriesArrayFromJsonString(response);
                if (categoriesArrayList.size() > 0) {
                    CafeCategoryAdapter adapter = new CafeCategoryAdapter(getApplicationContext(), categoriesArrayList);
                    listView.setAdapter(adapter);
                    progressBar.setVisibility(View.GONE);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent in;
                            // Entries with children reopen this same activity with the child's id
                            // and title, adding one level to the back stack; leaf entries go to
                            // FoodsActivity with the same two extras. For example, a row with
                            // haveChilds 2 opens a new CafeCategoryActivity, while haveChilds 0
                            // opens FoodsActivity.
                            if (categoriesArrayList.get(position).getHaveChilds() > 0) {
                                in = new Intent(getApplicationContext(), CafeCategoryActivity.class);
                                in.putExtra("categoryId", categoriesArrayList.get(position).getVirtuemart_category_id());
                                in.putExtra("title", categoriesArrayList.get(position).getTitle());
                                startActivity(in);
                            } else {
                                in = new Intent(getApplicationContext(), FoodsActivity.class);
                                in.putExtra("categoryId", categoriesArrayList.get(position).getVirtuemart_category_id());
                                in.putExtra("title", categoriesArrayList.get(position).getTitle());
                                startActivity(in);
                            }
                        }
                    });
                } else {
                    // An empty result only shows a toast; no adapter or click listener is set.
                    Toast.makeText(getApplicationContext(), "Ничего не найдено", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every failure, whatever the status code, is reported as no internet connection.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Нет подключения к интернету", Toast.LENGTH_LONG).show();
            }
        });


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving both values lets a recreated activity request the same category and restore its
        // title from the saved state instead of the intent.
        outState.putString("categoryId", categoryId);
        outState.putString("title", title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The up arrow just finishes this screen, which returns to whatever screen is below
            // it, possibly the parent category level.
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


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the cart or a food list refreshes the counter
        // with the server's current count.
        RequestParams params = new RequestParams();
        params.add("option", "com_ajax_dockcart");
        // Same option and remove_item values that CartActivity sends to load the cart; here only
        // the product count is read from the response.
        params.add("remove_item", "0");
        client.post(getApplicationContext(), getString(R.string.dostavka312_kg_url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = HF.getStringFromByteResponse(responseBody);
                int count = HF.productCountFromJsonString(response);
                // For example, a count of 3 becomes "3 товаров".
                String tovarovText = String.valueOf(count) + " товаров";
                tovarovCount.setText(tovarovText);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dims the touched view to 10% opacity on press and restores full opacity on release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.1f);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setAlpha(1f);
        }
        return false;
    }
}
