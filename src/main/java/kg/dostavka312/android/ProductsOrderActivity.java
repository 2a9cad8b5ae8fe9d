/*
 * Collects a free-form shopping order (name, address, phone and the products to buy) and posts it
 * to the products order endpoint. onCreate pre-fills the first three fields from the
 * "dostavka312_userdetails" preferences. The submit button checks that all four trimmed fields are
 * non-empty, saves the three details back, shows a blocking wait dialog and sends the form. The
 * reply text decides the outcome: a known confirmation phrase leads to a thank-you dialog whose OK
 * goes to MainActivity, and anything else leads to an error dialog. onResume repeats the
 * connectivity check each time the screen returns.
 */
package kg.dostavka312.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import kg.dostavka312.android.UtilsAndOthers.HF;
import kg.dostavka312.android.UtilsAndOthers.KoverSamoletApplication;

public class ProductsOrderActivity extends AppCompatActivity
{

    /**
     * zapros holds the products to buy; it is the only field not saved to or restored from
     * preferences.
     */
    public EditText name, address, phone, zapros;
    public AsyncHttpClient client;
    SharedPreferences preferences;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_order);
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The "name", "address" and "phone" keys read below are the same keys written when an order
        // is submitted.
        preferences = getSharedPreferences("dostavka312_userdetails", Context.MODE_PRIVATE);
        client = ((KoverSamoletApplication) getApplication()).getHttpClient();

        name = (EditText) findViewById(R.id.name);
        address = (EditText) findViewById(R.id.address);
        phone = (EditText) findViewById(R.id.phone);
        zapros = (EditText) findViewById(R.id.zapros);

        // The empty-string default means a first visit shows blank fields.
        name.setText(preferences.getString("name", ""));
        address.setText(preferences.getString("address", ""));
        phone.setText(preferences.getString("phone", ""));

        findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                final String nameTrim = name.getText().toString().trim();
                final String addressTrim = address.getText().toString().trim();
                final String phoneTrim = phone.getText().toString().trim();
                final String zaprosTrim = zapros.getText().toString().trim();

                AlertDialog.Builder adb = new AlertDialog.Builder(ProductsOrderActivity.this);
                // The checks run on trimmed text, so input of only spaces, such as a name of "  ",
                // counts as empty and blocks sending.
                if(nameTrim.equals("") || addressTrim.equals("") || phoneTrim.equals("") || zaprosTrim.equals(""))
                {
                    adb.setTitle("Заполните обязательные поля");
                    adb.setMessage("Имя, адрес, телефон, перечень продуктов для закупки являются обязательными для заполнения");
                    // Non-cancelable, so only OK closes it; nothing is sent in this branch.
                    adb.setCancelable(false);
                    adb.setPositiveButton("ОК",new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();

                        }
                    });
                    AlertDialog alert = adb.create();
                    alert.show();
                } else
                {
                    // Saved before the request goes out, so the details are remembered even if the
                    // order then fails; each apply writes in the background.
                    preferences.edit().putString("name", nameTrim).apply();
                    preferences.edit().putString("address", addressTrim).apply();
                    preferences.edit().putString("phone", phoneTrim).apply();

                    adb.setTitle("Отправка заказа");
                    adb.setMessage("Подождите. Загрузка может занять до 30 секунд в зависимости от скорости интернета.");
                    // The wait dialog has no buttons and cannot be cancelled, so it stays up until
                    // onSuccess or onFailure dismisses it.
                    adb.setCancelable(false);
                    final AlertDialog alertDialog = adb.create();
                    alertDialog.show();

                    // The name is sent with "(Android)" appended; for example "Name" becomes
                    // "Name(Android)".
                    String androiding = nameTrim + "(Android)";
                    RequestParams params = new RequestParams();
                    // Keys are sent exactly as written, each carrying one trimmed input in this
                    // order; the last two go out empty.
                    params.add("_9d1d9373a5a1aacd7bf9e91d0db812a3" , androiding);
                    params.add("_1f1f2b8b86c43cc6c892f2823ef53ea3" , addressTrim);
                    params.add("_0cb13c32d3a69224d188818622d679cd" , phoneTrim);
                    params.add("_e641ba4b8bb0bd0381c4453b39c802f8" , zaprosTrim);
                    params.add("_bc2acfa455b88aa5316903d5b673d25f" , "");
                    params.add("mid_486", "");
                    client.post(getApplicationContext(), getString(R.string.products_order_url), params, new AsyncHttpResponseHandler()
                    {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                        {
                            // Both callbacks close the wait dialog first so it never stays over
                            // the result.
                            alertDialog.dismiss();
                            String response = HF.getStringFromByteResponse(responseBody);

                            AlertDialog.Builder adb = new AlertDialog.Builder(ProductsOrderActivity.this);

                            // Success depends only on this phrase appearing in the reply body, not
                            // on the status code, so a reply without it is shown as a rejected
                            // order.
                            if(response.contains("Мы получили ваше сообщение."))
                            {
                                adb.setTitle("Спасибо");
                                adb.setMessage("Ваш заказ принят, мы свяжемся с Вами в ближайшее время");
                                adb.setCancelable(false);
                                adb.setPositiveButton("OK", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();

                                        Intent newIntent = new Intent(ProductsOrderActivity.this, MainActivity.class);
                                        // If MainActivity is already in the task, CLEAR_TOP closes
                                        // every screen above it, this form included, so Back does
                                        // not return here.
                                        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(newIntent);
                                    }
                                });
                            } else
                            {
                                adb.setTitle("Заказ не принят");
                                adb.setMessage("Заполните поля корректно");
                                adb.setCancelable(false);
                                adb.setPositiveButton("OK", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                            }

                            // This local dialog shadows the outer wait dialog, which was already
                            // dismissed at the start of this callback.
                            AlertDialog alertDialog = adb.create();
                            alertDialog.show();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                        {
                            alertDialog.dismiss();
                            // Any failure is reported as a connection problem, and the typed
                            // fields stay filled for another try.
                            Toast.makeText(getApplicationContext(), "Проверьте подключение к интернету", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if(!HF.isOnline(this))
        {
            HF.showInternetNotAvailableDialog(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up closes the form without sending; name, address and phone are saved only on a
                // valid submit.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
