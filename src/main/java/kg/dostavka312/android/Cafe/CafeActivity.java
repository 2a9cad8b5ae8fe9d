/*
 * Shows the cafes of one type fetched from the server and sends a tap on a cafe either to its
 * sub-categories or to its foods. onCreate restores the type id and title from saved state or the
 * launching intent, then posts them with the API key. When the reply parses to a non-empty list,
 * onCreate installs a CafeAdapter and a click listener. onResume runs each time the screen comes
 * back to the front: it re-reads the cart to refresh the item counter and checks connectivity. The
 * cart button opens CartActivity on click and dims while pressed through onTouch.
 */
package kg.dostavka312.android.Cafe;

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

import kg.dostavka312.android.CafeCategory.CafeCategoryActivity;
import kg.dostavka312.android.Cart.CartActivity;
import kg.dostavka312.android.Food.FoodsActivity;
import kg.dostavka312.android.R;
import kg.dostavka312.android.UtilsAndOthers.HF;
import kg.dostavka312.android.UtilsAndOthers.KoverSamoletApplication;

public class CafeActivity extends AppCompatActivity implements View.OnTouchListener
{
    private ProgressBar progressBar;
    private AsyncHttpClient client;
    private ListView listView;
    private ArrayList<Cafe> cafesArrayList;
    public TextView tovarovCount;
    /**
     * Used only when no state was saved and the launching intent carries no extras at all.
     */
    private String cafeTypeId = "223";
    /**
     * Empty until it is filled from the intent or the saved state; becomes the action bar title.
     */
    private String title = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cafes);
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        client = ((KoverSamoletApplication) getApplication()).getHttpClient();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.listView);
        // onResume writes the cart item count here, followed by the word for goods.
        tovarovCount = (TextView) findViewById(R.id.tovarovText);

        // Touch gives press feedback and click opens the cart, so both listeners are set on the
        // same button.
        findViewById(R.id.cartButton).setOnTouchListener(this);
        findViewById(R.id.cartButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(CafeActivity.this, CartActivity.class);
                startActivity(in);
            }
        });

        RequestParams params = new RequestParams();
        params.add("api_key" , getString(R.string.api_key));

        // A null bundle means a fresh start, so the values come from the intent; after recreation,
        // such as a rotation, they come from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                cafeTypeId = extras.getString("cafeTypeId");
                title = extras.getString("title");
            }
        } else {
            cafeTypeId = savedInstanceState.getString("cafeTypeId");
            title = savedInstanceState.getString("title");
        }

        setTitle(title);
        // Added only after cafeTypeId is restored; placed earlier, the request would always carry
        // the default id.
        params.add("id" , cafeTypeId);
        // The handler is created on the main thread, so its callbacks can update views directly.
        client.post(getApplicationContext(), getString(R.string.get_cafes_url), params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String response = HF.getStringFromByteResponse(responseBody);
                // Kept in a field because the click listener below looks up entries by position in
                // this same list.
                cafesArrayList = HF.cafesArrayFromJsonString(response);

                // The adapter, the hidden spinner and the click listener are set up only when at
                // least one cafe came back; otherwise only a toast appears.
                if(cafesArrayList.size() > 0)
                {
                    CafeAdapter adapter = new CafeAdapter(getApplicationContext(), cafesArrayList);
                    listView.setAdapter(adapter);
                    progressBar.setVisibility(View.GONE);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            // Example: a cafe with haveChilds 3 opens CafeCategoryActivity and one
                            // with 0 opens FoodsActivity; both receive the same categoryId and
                            // title extras.
                            if(cafesArrayList.get(position).getHaveChilds() > 0)
                            {
                                Intent in = new Intent(getApplicationContext(), CafeCategoryActivity.class);
                                in.putExtra("categoryId", cafesArrayList.get(position).getVirtuemart_category_id());
                                in.putExtra("title", cafesArrayList.get(position).getTitle());
                                startActivity(in);
                            } else
                            {
                                Intent in = new Intent(getApplicationContext(), FoodsActivity.class);
                                in.putExtra("categoryId", cafesArrayList.get(position).getVirtuemart_category_id());
                                in.putExtra("title", cafesArrayList.get(position).getTitle());
                                startActivity(in);
                            }
                        }
                    });
                } else
                {
                    Toast.makeText(getApplicationContext(), "Ничего не найдено", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // Hides the spinner so it does not keep turning. Every failure, whatever its
                // status code, is reported as no internet connection.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Нет подключения к интернету", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the two values onCreate needs to repeat the same request after the activity is
        // recreated.
        outState.putString("cafeTypeId", cafeTypeId);
        outState.putString("title", title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up closes this screen and returns to the one below it on the back stack.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        RequestParams params = new RequestParams();
        // Asks the cart endpoint for its state without removing anything; only the product count
        // is taken from the reply.
        params.add("option" , "com_ajax_dockcart");
        params.add("remove_item" , "0");
        client.post(getApplicationContext(), getString(R.string.dostavka312_kg_url), params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String response = HF.getStringFromByteResponse(responseBody);
                int count = HF.productCountFromJsonString(response);
                // Example: a count of 5 gives "5 товаров".
                String tovarov = String.valueOf(count) + " товаров";
                tovarovCount.setText(tovarov);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) { }
        });

        // Checked on every resume, not only at creation, so coming back to the app while offline
        // also shows the dialog.
        if(!HF.isOnline(this))
        {
            HF.showInternetNotAvailableDialog(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Dims the button while the finger is down; ACTION_UP restores full opacity.
            v.setAlpha(0.1f);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP)
        {
            v.setAlpha(1f);
        }
        // Returning false leaves the event unconsumed, so the click listener still fires and opens
        // the cart.
        return false;
    }
}
