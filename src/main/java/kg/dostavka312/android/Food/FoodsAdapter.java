/*
 * Turns a list of Food items into list rows, each with a title, description, price, image, a
 * quantity field with minus and plus buttons, and an order button. The quantity is kept in two
 * places: the EditText on screen and the Food's currentCount. A text watcher keeps currentCount up
 * to date, so a rebuilt row can show the same number again. Pressing order posts the product id
 * and the stored quantity through the activity's shared HTTP client, and the reply updates the
 * activity's item counter. The adapter is also the touch listener that dims the minus and plus
 * buttons while they are pressed.
 */
package kg.dostavka312.android.Food;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

import kg.dostavka312.android.R;
import kg.dostavka312.android.UtilsAndOthers.HF;
import kg.dostavka312.android.UtilsAndOthers.ImageLoader;

public class FoodsAdapter extends ArrayAdapter<Food> implements View.OnTouchListener {
    private final FoodsActivity foodsActivity;
    /**
     * This is the same list handed to the ArrayAdapter superclass. getView and getItem read it
     * directly by position.
     */
    private final ArrayList<Food> foodArrayList;
    private ImageLoader imageLoader;

    public FoodsAdapter(FoodsActivity foodsActivity, ArrayList<Food> foodArrayList) {
        super(foodsActivity, R.layout.food_item_row, foodArrayList);
        this.foodsActivity = foodsActivity;
        this.foodArrayList = foodArrayList;
        imageLoader = new ImageLoader(foodsActivity);
    }

    /**
     * Inflates a new row on every call and never reuses convertView, so each row is rebuilt from
     * the Food at position i. Anything the user changed must already be stored in that Food, which
     * is the job of the quantity watcher.
     */
    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) foodsActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.food_item_row, parent, false);

        ((TextView) rowView.findViewById(R.id.foodTitle)).setText(foodArrayList.get(i).getTitle());
        // Titles longer than 32 characters drop to 11sp.
        if (foodArrayList.get(i).getTitle().length() > 32)
            ((TextView) rowView.findViewById(R.id.foodTitle)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

        ((TextView)rowView.findViewById(R.id.description)).setText(foodArrayList.get(i).getDescription());
        // Descriptions longer than 50 characters drop to 8sp.
        if (foodArrayList.get(i).getDescription().length() > 50)
            ((TextView)rowView.findViewById(R.id.description)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);

        // A blank or whitespace-only description is hidden, and the title gets a fixed height of
        // 40dp instead. The +0.5f rounds the dp-to-pixel product, so at a density of 2.0 the
        // height is (int)(80.5) = 80 pixels.
        if (foodArrayList.get(i).getDescription().trim().length() == 0) {
            rowView.findViewById(R.id.description).setVisibility(View.GONE);
            float scale = getContext().getResources().getDisplayMetrics().density;

            int pixels = (int) (40 * scale + 0.5f);

            ((TextView)rowView.findViewById(R.id.foodTitle)).setHeight(pixels);
        }

        // The price string is shown exactly as received, with the currency word appended. It is
        // not parsed or formatted.
        String priceFull = foodArrayList.get(i).getProduct_price() + " сом";
        ((TextView)rowView.findViewById(R.id.price)).setText(priceFull);

        final CircleImageView foodImage = (CircleImageView) rowView.findViewById(R.id.foodImage);
        imageLoader.DisplayImage(foodArrayList.get(i).getImgUrl(), foodImage);

        // This field is shared by both button handlers and the watcher. The buttons only change
        // its text, and the watcher turns each change into the stored count.
        final EditText count = (EditText) rowView.findViewById(R.id.currentCount);

        // подключаем кнопки увеличение\уменьшение
        rowView.findViewById(R.id.minusCount).setOnTouchListener(this);
        rowView.findViewById(R.id.plusCount).setOnTouchListener(this);

        rowView.findViewById(R.id.minusCount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus never goes below 1.
                // Text that will not parse, such as an empty field, counts as 1.
                int c = 1;
                try {
                    // NumberFormat reads only the leading number and intValue drops any fraction,
                    // so "12abc" gives 12.
                    c = NumberFormat.getInstance().parse(count.getText().toString()).intValue();
                } catch (ParseException e) {
                }
                // From 1 the decrement gives 0, which the clamp turns back into 1.
                c--;
                if (c <= 1) c = 1;
                count.setText(String.valueOf(c));
            }
        });
        rowView.findViewById(R.id.plusCount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus stops at 999, the same ceiling afterTextChanged applies.
                // Text that will not parse, such as an empty field, counts as 1.
                int c = 1;
                try {
                    c = NumberFormat.getInstance().parse(count.getText().toString()).intValue();
                } catch (ParseException e) {
                }
                // From 999 the increment gives 1000, which is clamped back to 999. An unparsable
                // field becomes 2, because c stays 1 before the increment.
                c++;
                if (c > 999) c = 999;
                count.setText(String.valueOf(c));
            }
        });
        // Restores the count saved for this item the last time its row was shown. An item that was
        // never edited has null here and shows 1.
        String currentCount = foodArrayList.get(i).getCurrentCount();
        if(currentCount == null) currentCount = "1";
        // The text is set before the watcher below is attached, so this restore does not fire it.
        count.setText(currentCount);

        //Чтобы при перелистывании каталога не изменялось число ставим обработчик
        count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the stored count is clamped; the field keeps whatever was typed. Typing
                // 1500 leaves 1500 on screen but stores 999, and clearing the field stores 1.
                int c = 1;
                try {
                    c = NumberFormat.getInstance().parse(s.toString()).intValue();
                } catch (ParseException e) {
                }
                if (c > 999) c = 999;
                if (c < 1) c = 1;

                // i is the position captured when this row was built. Each row gets its own
                // watcher because every getView call inflates a new view.
                foodArrayList.get(i).setCurrentCount(String.valueOf(c));
            }
        });

        // подключаем кнопку добавления в корзину
        rowView.findViewById(R.id.orderButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // показываем диалог
                AlertDialog.Builder adb = new AlertDialog.Builder(foodsActivity);
                adb.setMessage("Добавление в корзину...");
                // Because the user cannot dismiss the dialog, it stays open until onSuccess or
                // onFailure closes it.
                adb.setCancelable(false);
                final AlertDialog progressDialog = adb.create();
                progressDialog.show();
                RequestParams params = new RequestParams();
                // The quantity is the item's count, which the watcher keeps within 1..999. Null means
                // the field was never edited and still shows 1.
                String quantity = foodArrayList.get(i).getCurrentCount();
                params.add("quantity[]", quantity == null ? "1" : quantity);
                // The remaining parameters are fixed values sent with every add. Only the quantity
                // and the product id change from item to item.
                params.add("option", "com_ajax_dockcart");
                params.add("view", "cart");
                params.add("virtuemart_product_id[]", foodArrayList.get(i).getVirtuemart_product_id());
                params.add("size", "110");
                params.add("add_item", "1");
                params.add("img", "icon1");

                // Posts through the activity's client field to the URL held in the
                // dostavka312_kg_url string resource. The callbacks then update the activity's own
                // views.
                foodsActivity.client.post(foodsActivity, foodsActivity.getString(R.string.dostavka312_kg_url), params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = HF.getStringFromByteResponse(responseBody);
                        // The reply bytes are decoded to text, and HF extracts a product count
                        // from them. That count replaces the text of the activity's counter.
                        int count = HF.productCountFromJsonString(response);
                        String tovarovText = String.valueOf(count) + " товаров";
                        foodsActivity.tovarovCount.setText(tovarovText);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // On any failure the dialog closes and a long toast asks the user to check
                        // the connection. The counter keeps its old text.
                        progressDialog.dismiss();
                        Toast.makeText(foodsActivity, "Заказ не удался. Проверьте подключение к интернету", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        return rowView;
    }

    /**
     * Reads from the adapter's own list, the same one given to the superclass.
     */
    @Override
    public Food getItem(int position) {
        return foodArrayList.get(position);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Pressing dims the view to 10% opacity. Release or cancel restores it, so a touch that
        // the list takes over for scrolling does not leave the button faded.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.1f);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setAlpha(1f);
        }
        // Returning false leaves the event unconsumed, so the click listeners set in getView still
        // receive the tap.
        return false;
    }
}
