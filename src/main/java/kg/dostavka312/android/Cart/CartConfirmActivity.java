/*
 * Collects the customer's name, address, phone, change amount and note, then posts an order form
 * to one of two checkout endpoints and reports the result in dialogs. The submit button's click
 * handler does the work: it validates the three required fields, saves them to shared preferences
 * so the next visit pre-fills them, builds a RequestParams set whose keys depend on cartType, and
 * posts it through the application's shared AsyncHttpClient. For the "cveti" cart one request
 * decides the outcome; for any other cart a second request to the submit URL follows a successful
 * first one. The outcome is judged by searching the response text for a fixed phrase.
 */
package kg.dostavka312.android.Cart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import kg.dostavka312.android.MainActivity;
import kg.dostavka312.android.R;
import kg.dostavka312.android.UtilsAndOthers.HF;
import kg.dostavka312.android.UtilsAndOthers.KoverSamoletApplication;

/**
 * Also acts as the touch listener for the submit button, giving it press feedback without
 * consuming the touch.
 */
public class CartConfirmActivity extends AppCompatActivity implements View.OnTouchListener {
    /**
     * Bound in onCreate and read from the click handler and its network callbacks, so they must be
     * assigned before the button can be pressed.
     */
    public EditText name, address, phone, sdachaS, primechaniya;
    SharedPreferences preferences;
    /**
     * Selects the request parameters and endpoint; any value other than "cveti", including the
     * empty default, takes the general branch.
     */
    private String cartType = "";

    public AsyncHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_confirm);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Same preferences file is read just below to pre-fill the form and written on each valid
        // submit.
        preferences = getSharedPreferences("dostavka312_userdetails", Context.MODE_PRIVATE);
        // Reuses the client held by the application object instead of creating one per screen.
        client = ((KoverSamoletApplication)getApplication()).getHttpClient();

        // Drops the " с доставкой" suffix from the passed summary, so "500 с доставкой" is shown
        // as "Итого: 500".
        String itogoText = "Итого: "+getIntent().getStringExtra("summText").replace(" с доставкой", "");
        ((TextView) findViewById(R.id.itogoTextTV)).setText(itogoText);
        // A missing extra becomes an empty string so the later cartType.equals calls cannot hit
        // null.
        cartType = getIntent().getStringExtra("cartType")!=null ? getIntent().getStringExtra("cartType") : "";
        // Defaults to 0 when the caller passes no count, which hides the multi-cafe note below.
        cafesCount = getIntent().getIntExtra("appShipmentCafesCount", 0);

        // The note is shown only when two or more cafes are in the order.
        findViewById(R.id.pri_zakaze_neskolnih).setVisibility(cafesCount>1 ? View.VISIBLE : View.GONE);

        name = (EditText) findViewById(R.id.name);
        address = (EditText) findViewById(R.id.address);
        phone = (EditText) findViewById(R.id.phone);
        sdachaS = (EditText) findViewById(R.id.sdachaS);
        primechaniya = (EditText) findViewById(R.id.primechaniya);

        // Empty string defaults leave the fields blank on the first visit.
        name.setText(preferences.getString("name", ""));
        address.setText(preferences.getString("address", ""));
        phone.setText(preferences.getString("phone", ""));

        // The touch listener only changes alpha and returns false, so the click listener set next
        // still fires.
        findViewById(R.id.cartSubmitButton).setOnTouchListener(this);
        findViewById(R.id.cartSubmitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed values are used for validation, saving and sending, so input of only
                // spaces counts as empty.
                String nameTrim = name.getText().toString().trim();
                String addressTrim = address.getText().toString().trim();
                String phoneTrim = phone.getText().toString().trim();
                final AlertDialog alertDialog;
                AlertDialog.Builder adb = new AlertDialog.Builder(CartConfirmActivity.this);
                // All three of name, address and phone must be non-empty; otherwise the else
                // branch shows a reminder and nothing is sent.
                if (!nameTrim.equals("") && !addressTrim.equals("") && !phoneTrim.equals("")) {
                    // Saved before sending, so the details persist even if the order then fails.
                    preferences.edit().putString("name", nameTrim).apply();
                    preferences.edit().putString("address", addressTrim).apply();
                    preferences.edit().putString("phone", phoneTrim).apply();

                    adb.setTitle("Отправка заказа");
                    adb.setMessage("Подождите. Загрузка может занять до 30 секунд в зависимости от скорости интернета.");
                    // The wait dialog cannot be dismissed by the user; every success and failure
                    // path below dismisses it.
                    adb.setCancelable(false);
                    alertDialog = adb.create();
                    alertDialog.show();

                    // Tags the name with its source, e.g. "Test" becomes "Test(Android)", and is
                    // sent as both billing and shipping name.
                    String nameAndroided = nameTrim + "(Android)";

                    // Final so the nested handler can post the same parameter set a second time to
                    // the submit URL.
                    final RequestParams params = new RequestParams();

                    // The "cveti" cart posts a full one-page checkout form with fixed shipment and
                    // payment ids; the field names for address, phone and comment differ from the
                    // other branch.
                    if (cartType.equals("cveti")) {
                        params.add("coupon_code", "");
                        params.add("shiptoopen", "");
                        params.add("false", "");
                        params.add("stopenfalse", "");
                        params.add("opc_theme", "");
                        params.add("virtuemart_country_id", "115");
                        params.add("virtuemart_state_id", "");
                        params.add("zip", "");
                        params.add("weight", "0");
                        params.add("ship_to_info_id", "0");
                        params.add("payment_method_id", "3");
                        params.add("os", "false");
                        params.add("user_id", "0");
                        params.add("zone_qty", "0");
                        params.add("virtuemart_currency_id", "165");
                        params.add("selectedshipping", "shipment_id_4");
                        params.add("shipping_rate_id", "4");
                        params.add("order_total", "0");
                        params.add("tax_total", "0");

                        params.add("STsameAsBT", "1");
                        params.add("shipto_virtuemart_country_id", "115");
                        params.add("update", "");
                        params.add("virtuemart_shipmentmethod_id", "4");
                        params.add("virtuemart_paymentmethod_id", "3");
                        params.add("task", "checkout");
                        params.add("agreed", "1");
                        params.add("option", "com_virtuemart");
                        params.add("saved_shipping_id", "shipment_id_4");
                        params.add("controller", "opc");
                        params.add("nosef", "1");
                        params.add("opc_payment_method_id", "payment_id_3");
                        params.add("form_submitted", "1");
                        params.add("view", "opc");

                        // Free-text note and change amount are sent untrimmed, unlike the required
                        // fields.
                        params.add("customer_note", primechaniya.getText().toString());
                        params.add("plfxf", sdachaS.getText().toString());

                        params.add("shipto_first_name", nameAndroided);
                        params.add("shipto_adres", addressTrim);
                        params.add("shipto_phone_1", phoneTrim);

                        params.add("first_name", nameAndroided);
                        params.add("address_1", addressTrim);
                        params.add("phone_2", phoneTrim);
                    } else {
                        params.add("first_name", nameAndroided);
                        params.add("adress", addressTrim);
                        params.add("phone_1", phoneTrim);

                        params.add("virtuemart_country_id", "115");
                        params.add("STsameAsBT", "1");

                        params.add("shipto_virtuemart_country_id", "115");
                        params.add("update", "");
                        // Value comes straight from the intent extra and is added as given.
                        params.add("virtuemart_shipmentmethod_id", getIntent().getStringExtra("appShipmentMethodId"));
                        params.add("virtuemart_paymentmethod_id", "1");
                        params.add("task", "confirm");
                        params.add("option", "com_virtuemart");
                        params.add("view", "cart");

                        params.add("customer_comment", primechaniya.getText().toString());
                        params.add("plfxf", sdachaS.getText().toString());

                        params.add("shipto_first_name", nameAndroided);
                        params.add("shipto_adres", addressTrim);
                        params.add("shipto_phone_1", phoneTrim);
                    }

                    // Chooses the endpoint string resource that matches the parameter set built
                    // above.
                    int urlRes = cartType.equals("cveti") ? R.string.cvety_set_checkout_url : R.string.set_checkout_url;
                    // Callbacks run after the user has waited behind the non-cancelable dialog;
                    // their order decides which dialog the user ends up seeing.
                    client.post(getApplicationContext(), getString(urlRes), params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // For "cveti" this single response is final; the order counts as
                            // accepted only if the page contains the thank-you phrase.
                            if (cartType.equals("cveti")) {
                                alertDialog.dismiss();

                                String response = HF.getStringFromByteResponse(responseBody);

                                AlertDialog.Builder adb = new AlertDialog.Builder(CartConfirmActivity.this);
                                if (response.contains("Спасибо за Ваш заказ!")) {
                                    adb.setTitle("Спасибо");
                                    adb.setMessage("Ваш заказ принят, мы свяжемся с Вами в ближайшее время");
                                    adb.setCancelable(false);
                                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            // CLEAR_TOP returns to an existing main screen and
                                            // removes the cart screens above it from the stack.
                                            Intent newIntent = new Intent(CartConfirmActivity.this, MainActivity.class);
                                            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(newIntent);
                                        }
                                    });
                                } else {
                                    adb.setTitle("Заказ не принят");
                                    adb.setMessage("В заказе содержится заведение которое не допускает подобный заказ. Попробуйте добавить в что то из блюд или заказать с другого заведения");
                                    adb.setCancelable(false);
                                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                }

                                AlertDialog resultDialog = adb.create();
                                resultDialog.show();
                            } else {
                                // For other carts the first response body is not inspected; a
                                // successful first post just triggers the second post of the same
                                // params to the submit URL.
                                client.post(getApplicationContext(), getString(R.string.submit_checkout_url), params, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        alertDialog.dismiss();

                                        String response = HF.getStringFromByteResponse(responseBody);

                                        AlertDialog.Builder adb = new AlertDialog.Builder(CartConfirmActivity.this);
                                        // Here the test is reversed: rejection is detected by the
                                        // shipping-method prompt appearing in the page, and any
                                        // other successful response is treated as accepted.
                                        if (response.contains("Пожалуйста, выберите способ отправки")) {
                                            adb.setTitle("Заказ не принят");
                                            adb.setMessage("В заказе содержится заведение которое не допускает подобный заказ. Попробуйте добавить в что то из блюд или заказать с другого заведения");
                                            adb.setCancelable(false);
                                            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                        } else {
                                            adb.setTitle("Спасибо");
                                            adb.setMessage("Ваш заказ принят, мы свяжемся с Вами в ближайшее время");
                                            adb.setCancelable(false);
                                            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                    Intent newIntent = new Intent(CartConfirmActivity.this, MainActivity.class);
                                                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(newIntent);
                                                }
                                            });
                                        }

                                        AlertDialog resultDialog = adb.create();
                                        resultDialog.show();
                                    }

                                    // A failed second request is shown as a rejected order, not as
                                    // a connection problem.
                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        alertDialog.dismiss();

                                        AlertDialog.Builder adb = new AlertDialog.Builder(CartConfirmActivity.this);
                                        adb.setTitle("Заказ не принят");
                                        adb.setMessage("В заказе содержится заведение которое не допускает подобный заказ. Попробуйте добавить в что то из блюд или заказать с другого заведения");
                                        adb.setCancelable(false);
                                        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                        AlertDialog resultDialog = adb.create();
                                        resultDialog.show();
                                    }
                                });
                            }
                        }

                        // A failed first request, for either cart type, is reported only as a
                        // connectivity toast and the user stays on the form.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            alertDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Заказ не удался. Проверьте подключение к интернету", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    // Reached when any required field is empty after trimming.
                    adb.setTitle("Заполните обязательные поля");
                    adb.setMessage("Имя, адрес, телефон являются обязательными для заполнения");
                    adb.setCancelable(false);
                    adb.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = adb.create();
                    alert.show();
                }

            }
        });
    }

    /**
     * Declared after onCreate but used in it; field initialization runs at construction, before
     * onCreate, so the 0 is always replaced by the intent value.
     */
    private int cafesCount = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation just closes this screen; every other item goes to the default handling.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!HF.isOnline(this)) {
            HF.showInternetNotAvailableDialog(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dims the button while pressed and restores full opacity on release or cancel, so it
        // never stays dimmed.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            v.setAlpha(0.1f);
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
            v.setAlpha(1.0f);
        // Returning false lets the view go on to handle the touch, so the click listener still
        // runs.
        return false;
    }
}
