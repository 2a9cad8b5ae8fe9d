/*
 * Builds search result rows of two kinds from SearchItem objects. Items whose type is "food" get a
 * product row with quantity controls and an order button; every other type gets a cafe row whose
 * button opens that cafe's menu. The product row behaves like the catalogue row in FoodsAdapter: a
 * watcher keeps the EditText count and the item's currentCount in step, so rebuilt rows show the
 * chosen quantity. Ordering posts that quantity through the activity's HTTP client and updates the
 * activity's item counter. The cafe row picks between a category screen and a food list using the
 * item's have_childs value.
 */
package kg.dostavka312.android.Search;

import android.content.Context;
import android.content.Intent;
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

import kg.dostavka312.android.CafeCategory.CafeCategoryActivity;
import kg.dostavka312.android.Food.FoodsActivity;
import kg.dostavka312.android.R;
import kg.dostavka312.android.UtilsAndOthers.HF;
import kg.dostavka312.android.UtilsAndOthers.ImageLoader;

public class SearchAdapter extends ArrayAdapter<SearchItem> implements View.OnTouchListener {
    private final SearchActivity searchActivity;
    /**
     * This list is also passed to the superclass. getView and getItem read it by position.
     */
    private final ArrayList<SearchItem> searchArrayList;
    private ImageLoader imageLoader;

    public SearchAdapter(final SearchActivity searchActivity, final ArrayList<SearchItem> searchArrayList) {
        super(searchActivity, R.layout.search_item_row, searchArrayList);
        this.searchActivity = searchActivity;
        this.searchArrayList = searchArrayList;
        imageLoader = new ImageLoader(searchActivity);
    }

    /**
     * Inflates a new row for every call and never reuses convertView. The layout is therefore
     * chosen again from the item's type each time, and any user edits must live in the SearchItem.
     */
    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) searchActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView;
        // Only the exact string "food" selects the product layout. Any other type value falls
        // through to the cafe layout.
        if(searchArrayList.get(i).getType().equals("food")) {
            rowView = inflater.inflate(R.layout.search_item_row, parent, false);

            ((TextView)rowView.findViewById(R.id.foodTitle)).setText(searchArrayList.get(i).getProduct_name());
            if (searchArrayList.get(i).getProduct_name().length() > 32)
                ((TextView)rowView.findViewById(R.id.foodTitle)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

            ((TextView)rowView.findViewById(R.id.description)).setText(searchArrayList.get(i).getProduct_sku());
            // The description view shows the product sku, not product_desc. A sku longer than 50
            // characters drops to 8sp.
            if (searchArrayList.get(i).getProduct_sku().length() > 50)
                ((TextView)rowView.findViewById(R.id.description)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);

            // A blank sku hides the description and fixes the title at 40dp. At a density of 3.0
            // that is (int)(120.5) = 120 pixels.
            if (searchArrayList.get(i).getProduct_sku().trim().length() == 0) {
                rowView.findViewById(R.id.description).setVisibility(View.GONE);
                float scale = getContext().getResources().getDisplayMetrics().density;

                int pixels = (int) (40 * scale + 0.5f);

                ((TextView)rowView.findViewById(R.id.foodTitle)).setHeight(pixels);
            }

            // The price is shown as received, with the currency word appended.
            String priceFull = searchArrayList.get(i).getProduct_price() + " сом";
            ((TextView)rowView.findViewById(R.id.price)).setText(priceFull);

            final CircleImageView foodImage = (CircleImageView) rowView.findViewById(R.id.foodImage);
            // Both row kinds load their image from file_url. Apart from type, it is the only field
            // that both SearchItem constructors set.
            imageLoader.DisplayImage(searchArrayList.get(i).getFile_url(), foodImage);

            // The two button handlers and the watcher all use this field. The buttons edit its
            // text, and the watcher stores the result in the item.
            final EditText count = (EditText) rowView.findViewById(R.id.currentCount);

            // подключаем кнопки увеличение\уменьшение
            rowView.findViewById(R.id.minusCount).setOnTouchListener(this);
            // onTouch only changes alpha and returns false, so the click listeners below still
            // fire.
            rowView.findViewById(R.id.plusCount).setOnTouchListener(this);

            rowView.findViewById(R.id.minusCount).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Minus never goes below 1.
                    // Text that will not parse, such as an empty field, counts as 1.
                    int c = 1;
                    try {
                        // Only the leading number is read and any fraction is dropped, so "12abc"
                        // gives 12.
                        c = NumberFormat.getInstance().parse(count.getText().toString()).intValue();
                    } catch (ParseException e) {
                    }
                    // Going down from 1 gives 0, which is clamped back to 1. An unparsable field
                    // also ends at 1.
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
                    // Going up from 999 gives 1000, which is clamped to 999. An empty field
                    // becomes 2, because parsing fails and c stays 1.
                    c++;
                    if (c > 999) c = 999;
                    count.setText(String.valueOf(c));
                }
            });
            // Brings back the count stored on this item from an earlier build of its row. An item
            // never edited has null and shows 1.
            String currentCount = searchArrayList.get(i).getCurrentCount();
            if(currentCount == null) currentCount = "1";
            // The text is set before the watcher exists, so this restore does not trigger a write.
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
                    // The stored value is clamped to 1..999 but the field text is not changed. A 0
                    // typed on screen is stored as 1, and an empty field also stores 1.
                    int c = 1;
                    try {
                        c = NumberFormat.getInstance().parse(s.toString()).intValue();
                    } catch (ParseException e) {
                    }
                    if (c > 999) c = 999;
                    if (c < 1) c = 1;

                    // Writes to the item at the position captured when this row was built.
                    searchArrayList.get(i).setCurrentCount(String.valueOf(c));
                }
            });

            // подключаем кнопку добавления в корзину
            rowView.findViewById(R.id.orderButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // показываем диалог
                    AlertDialog.Builder adb = new AlertDialog.Builder(searchActivity);
                    adb.setMessage("Добавление в корзину...");
                    // Not cancelable, so only the response callbacks close this dialog.
                    adb.setCancelable(false);
                    final AlertDialog progressDialog = adb.create();
                    progressDialog.show();
                    RequestParams params = new RequestParams();
                    // The quantity is the item's count, which the watcher keeps within 1..999. Null
                    // means the field was never edited and still shows 1.
                    String quantity = searchArrayList.get(i).getCurrentCount();
                    params.add("quantity[]", quantity == null ? "1" : quantity);
                    // Fixed request fields sent with every add. Only the quantity and the product
                    // id come from the item.
                    params.add("option", "com_ajax_dockcart");
                    params.add("view", "cart");
                    params.add("virtuemart_product_id[]", searchArrayList.get(i).getVirtuemart_product_id());
                    params.add("size", "110");
                    params.add("add_item", "1");
                    params.add("img", "icon1");

                    // Uses the activity's client field and the URL from the dostavka312_kg_url
                    // resource.
                    searchActivity.client.post(searchActivity, searchActivity.getString(R.string.dostavka312_kg_url), params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String response = HF.getStringFromByteResponse(responseBody);
                            // The counter shows the product count that HF reads from the decoded
                            // reply.
                            int count = HF.productCountFromJsonString(response);
                            String tovarovText = String.valueOf(count) + " товаров";
                            searchActivity.tovarovCount.setText(tovarovText);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // A failure closes the dialog and shows a long toast. The counter
                            // keeps its old text.
                            progressDialog.dismiss();
                            Toast.makeText(searchActivity, "Заказ не удался. Проверьте подключение к интернету", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        } else {
            // Cafe row: it fills in the category name, address, work hours, delivery cost and the
            // category_kuhni text, and has no quantity or order controls.
            rowView = inflater.inflate(R.layout.search_cafe_item_row, parent, false);

            ((TextView)rowView.findViewById(R.id.foodTitle)).setText(searchArrayList.get(i).getCategory_name());
            ((TextView)rowView.findViewById(R.id.address)).setText(searchArrayList.get(i).getCategory_address());
            // Addresses longer than 47 characters drop to 10sp.
            if (searchArrayList.get(i).getCategory_address().length() > 47)
                ((TextView)rowView.findViewById(R.id.address)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

            ((TextView)rowView.findViewById(R.id.kuhni)).setText(searchArrayList.get(i).getCategory_kuhni());
            ((TextView)rowView.findViewById(R.id.workHour)).setText(searchArrayList.get(i).getCategory_work_hour());
            ((TextView)rowView.findViewById(R.id.deliveryCost)).setText(searchArrayList.get(i).getCategory_delivery_cost());

            CircleImageView foodImage = (CircleImageView) rowView.findViewById(R.id.foodImage);
            imageLoader.DisplayImage(searchArrayList.get(i).getFile_url(), foodImage);

            rowView.findViewById(R.id.cafe_k_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // have_childs is parsed as an integer. "3" opens CafeCategoryActivity, while
                    // "0" opens FoodsActivity. Both screens receive the category id and name as
                    // the categoryId and title extras.
                    if(Integer.parseInt(searchArrayList.get(i).getHave_childs()) > 0) {
                        Intent in = new Intent(searchActivity, CafeCategoryActivity.class);
                        in.putExtra("categoryId", searchArrayList.get(i).getVirtuemart_category_id());
                        in.putExtra("title", searchArrayList.get(i).getCategory_name());
                        searchActivity.startActivity(in);
                    } else {
                        Intent in = new Intent(searchActivity, FoodsActivity.class);
                        in.putExtra("categoryId", searchArrayList.get(i).getVirtuemart_category_id());
                        in.putExtra("title", searchArrayList.get(i).getCategory_name());
                        searchActivity.startActivity(in);
                    }
                }
            });

        }

        return rowView;
    }

    /**
     * Returns from the adapter's own list, the one passed to the superclass.
     */
    @Override
    public SearchItem getItem(int position) {
        return searchArrayList.get(position);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Pressing sets alpha to 0.1. Release, or a cancel when the list takes the gesture for a
        // scroll, restores it to 1.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.1f);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setAlpha(1f);
        }
        // Returning false leaves the touch unconsumed, so the button's click listener still runs.
        return false;
    }
}
