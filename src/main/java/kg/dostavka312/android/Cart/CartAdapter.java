/*
 * Builds one list row per cart item and turns taps on its minus, plus, quantity field and delete
 * buttons into POST requests to one of two shop endpoints, picked by the activity's cartType
 * ("cveti" or anything else). Each request first shows a non-cancelable progress dialog. For every
 * quantity outcome and for a successful delete, that dialog is handed to the activity's
 * updateListView, which must close it and refresh the rows; a failed delete instead dismisses the
 * dialog here and shows a toast. The adapter reads the HTTP client and cart type from the
 * activity, and dims pressed buttons through its own touch listener.
 */
package kg.dostavka312.android.Cart;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

import kg.dostavka312.android.R;

/**
 * Doubles as the touch listener for each row's three buttons, so one instance serves every row.
 */
public class CartAdapter extends ArrayAdapter<CartItem> implements View.OnTouchListener {
    private final CartActivity cartActivity;
    /**
     * The same list object is handed to ArrayAdapter in the constructor, so both read the same
     * items.
     */
    private final ArrayList<CartItem> cartItemArrayList;

    public CartAdapter(CartActivity context, ArrayList<CartItem> objects) {
        super(context, R.layout.cart_item_row, objects);
        this.cartActivity = context;
        this.cartItemArrayList = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) cartActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never used, so each listener
        // below captures only this row's final position.
        View rowView = inflater.inflate(R.layout.cart_item_row, parent, false);

        ((TextView) rowView.findViewById(R.id.foodTitle)).setText(cartItemArrayList.get(position).getTitle());

        // A 33-character title is shown at 11sp; titles of 32 characters or fewer keep the
        // layout's text size.
        if(cartItemArrayList.get(position).getTitle().length() > 32){
            ((TextView) rowView.findViewById(R.id.foodTitle)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }

        ((TextView) rowView.findViewById(R.id.price)).setText(cartItemArrayList.get(position).getPrice());

        // Final so the listeners read the field's text at tap time rather than when the row was
        // bound.
        final EditText count = ((EditText) rowView.findViewById(R.id.currentCount));

        rowView.findViewById(R.id.minusCount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text that fails to parse, including an empty field, counts as 1.
                int quantity = 1;
                try {
                    // NumberFormat parses a leading number in the default locale and stops at
                    // trailing text, so "3 шт" gives 3; intValue truncates, so 2.7 gives 2.
                    quantity = NumberFormat.getInstance().parse(count.getText().toString()).intValue();
                }
                catch (ParseException e) {
                }

                // Decrements and floors at 1: "5" sends 4, "1" sends 1 again, and unparsable text
                // also sends 1. The request goes out even when the value did not change.
                if (--quantity <= 1) quantity = 1;

                AlertDialog.Builder adb2 = new AlertDialog.Builder(cartActivity);
                adb2.setMessage("Обновление товара...");
                adb2.setCancelable(false);
                // Nothing in this adapter dismisses this dialog on the update paths;
                // updateListView passes it to the activity for that.
                final AlertDialog progressDialog = adb2.create();
                progressDialog.show();

                RequestParams params = new RequestParams();
                // The "cveti" cart sends the option/view/task update fields with
                // cart_virtuemart_product_id; any other cart type sends the onepage update_product
                // fields with id.
                if(cartActivity.cartType.equals("cveti")){
                    params.add("option", "com_virtuemart");
                    params.add("view", "cart");
                    params.add("task", "update");
                    params.add("update", "");
                    params.add("cart_virtuemart_product_id", cartItemArrayList.get(position).getProduct_id());
                    params.add("quantity", String.valueOf(quantity));
                }else{
                    params.add("type", "onepage");
                    params.add("opc_task", "update_product");
                    params.add("id", cartItemArrayList.get(position).getProduct_id());
                    params.add("quantity", String.valueOf(quantity));
                }

                // The endpoint URL follows the same cartType test as the parameters, so parameters
                // and URL always belong to the same cart.
                int urlRes = (cartActivity.cartType.equals("cveti")) ? R.string.cveti_dostavka312_kg_url : R.string.dostavka312_kg_url;
                cartActivity.client.post(cartActivity, cartActivity.getString(urlRes), params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        // Success and failure take the same refresh path, so a failed update is
                        // not reported to the user separately.
                        updateListView(progressDialog);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        updateListView(progressDialog);
                    }
                });
            }
        });

        rowView.findViewById(R.id.plusCount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text that fails to parse, including an empty field, counts as 1.
                int quantity = 1;
                try {
                    quantity = NumberFormat.getInstance().parse(count.getText().toString()).intValue();
                }
                catch (ParseException e) {
                }

                // Increments and caps at 999: "5" sends 6, "999" stays 999, and unparsable text
                // starts from 1 and sends 2.
                if (++quantity > 999) quantity = 999;

                AlertDialog.Builder adb2 = new AlertDialog.Builder(cartActivity);
                adb2.setMessage("Обновление товара...");
                adb2.setCancelable(false);
                final AlertDialog progressDialog = adb2.create();
                progressDialog.show();

                RequestParams params = new RequestParams();
                // Same parameters as the minus button, only added in a different order.
                if(cartActivity.cartType.equals("cveti")){
                    params.add("quantity", String.valueOf(quantity));
                    params.add("update", "");
                    params.add("option", "com_virtuemart");
                    params.add("view", "cart");
                    params.add("task", "update");
                    params.add("cart_virtuemart_product_id", cartItemArrayList.get(position).getProduct_id());
                }else{
                    params.add("type", "onepage");
                    params.add("opc_task", "update_product");
                    params.add("id", cartItemArrayList.get(position).getProduct_id());
                    params.add("quantity", String.valueOf(quantity));
                }

                int urlRes = (cartActivity.cartType.equals("cveti")) ? R.string.cveti_dostavka312_kg_url : R.string.dostavka312_kg_url;
                cartActivity.client.post(cartActivity, cartActivity.getString(urlRes), params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        updateListView(progressDialog);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        updateListView(progressDialog);
                    }
                });
            }
        });

        // Fills the field before the editor listener is attached, so setting the initial text
        // triggers no request.
        count.setText((cartItemArrayList.get(position).getQuantity()));
        count.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                int quantity = 0;

                // Only the Enter key or the Done action sends an update; any other action leaves
                // quantity at 0, so the field is not rewritten at the end.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    quantity = 1;
                    try {
                        quantity = NumberFormat.getInstance().parse(count.getText().toString()).intValue();
                    }
                    catch (ParseException e) {
                    }
                    // Together with the next check this clamps to 1..999: "1500" becomes 999, and
                    // "0" or unparsable text becomes 1.
                    if (quantity > 999) {
                        quantity = 999;
                    }

                    if (quantity < 1) {
                        quantity = 1;
                    }

                    // Writes the clamped value back so the field shows exactly what is sent to the
                    // server.
                    count.setText(String.valueOf(quantity));

                    AlertDialog.Builder adb2 = new AlertDialog.Builder(cartActivity);
                    adb2.setMessage("Обновление товара...");
                    adb2.setCancelable(false);
                    final AlertDialog progressDialog = adb2.create();
                    progressDialog.show();

                    RequestParams params = new RequestParams();
                    if(cartActivity.cartType.equals("cveti")){
                        params.add("option", "com_virtuemart");
                        params.add("view", "cart");
                        params.add("task", "update");
                        params.add("update", "");
                        params.add("cart_virtuemart_product_id", cartItemArrayList.get(position).getProduct_id());
                        params.add("quantity", String.valueOf(quantity));
                    }else{
                        params.add("type", "onepage");
                        params.add("opc_task", "update_product");
                        params.add("id", cartItemArrayList.get(position).getProduct_id());
                        params.add("quantity", String.valueOf(quantity));
                    }

                    int urlRes = (cartActivity.cartType.equals("cveti")) ? R.string.cveti_dostavka312_kg_url : R.string.dostavka312_kg_url;
                    cartActivity.client.post(cartActivity, cartActivity.getString(urlRes), params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            updateListView(progressDialog);
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            updateListView(progressDialog);
                        }
                    });
                }
                // Quantity is positive only when the branch above ran, so this rewrites the same
                // clamped value. Returning false leaves the action unconsumed, so the editor's
                // default handling still runs.
                if (quantity > 0) count.setText(String.valueOf(quantity));
                return false;
            }
        });

        rowView.findViewById(R.id.deleteCartItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder adb = new AlertDialog.Builder(cartActivity);
                adb.setTitle("Удаление товара");
                adb.setMessage("Вы действительно хотите удалить?");
                adb.setCancelable(false);
                // The positive button is labeled "Нет" and only closes the dialog; the removal is
                // wired to the negative button labeled "Удалить".
                adb.setPositiveButton("Нет", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                adb.setNegativeButton("Удалить", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog.Builder adb2 = new AlertDialog.Builder(cartActivity);
                        adb2.setMessage("Удаление из корзины");
                        adb2.setCancelable(false);
                        final AlertDialog progressDialog = adb2.create();
                        progressDialog.show();

                        RequestParams params = new RequestParams();
                        // Removal sends the same com_ajax_dockcart parameters for both cart types;
                        // only the URL depends on cartType.
                        params.add("option", "com_ajax_dockcart");
                        params.add("remove_item", cartItemArrayList.get(position).getProduct_id());

                        int urlRes = (cartActivity.cartType.equals("cveti")) ? R.string.cveti_dostavka312_kg_url : R.string.dostavka312_kg_url;
                        cartActivity.client.post(cartActivity, cartActivity.getString(urlRes), params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                updateListView(progressDialog);
                            }

                            // Unlike the quantity updates, a failed delete dismisses its own
                            // progress dialog and skips the refresh, leaving the row as it was.
                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                Toast.makeText(cartActivity, "Удалить не удалось. Проверьте подключение к интернету", Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        });
                    }
                });
                adb.create().show();
            }
        });

        // Attached in addition to the click listeners; onTouch returns false, so taps still reach
        // onClick.
        rowView.findViewById(R.id.minusCount).setOnTouchListener(this);
        rowView.findViewById(R.id.plusCount).setOnTouchListener(this);
        rowView.findViewById(R.id.deleteCartItem).setOnTouchListener(this);
        return rowView;
    }

    /**
     * Reads from the list reference kept by this adapter, which is the same list given to the
     * superclass.
     */
    @Override
    public CartItem getItem(int pos) {
        return cartItemArrayList.get(pos);
    }

    /**
     * Each response path that refreshes funnels through here, handing the still-open progress
     * dialog to the activity.
     */
    private void updateListView(AlertDialog progressDialog) {
        cartActivity.updateListView(progressDialog);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The button drops to 10% opacity while pressed and returns to full opacity on release or
        // cancel; other actions such as moves leave the alpha unchanged.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            view.setAlpha(0.1f);
        }else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
            view.setAlpha(1f);
        }
        return false;
    }
}
