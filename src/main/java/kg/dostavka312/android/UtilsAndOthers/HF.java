/*
 * Turns server responses into the app's model lists and order totals, and checks network state for
 * the screens. A typical path decodes the response bytes with getStringFromByteResponse, then
 * parses the text with JSONParser. Each array element is fetched with JSONObjectFromJSONArrayI,
 * and its fields are read through JSONParser getters, which give "" or 0 when a field is absent.
 * Because of those defaults, a response that cannot be parsed becomes an empty list, a zero count
 * or a default total in the parsing methods. The methods are static and share no state, so they
 * can be called in any order.
 */
package kg.dostavka312.android.UtilsAndOthers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import kg.dostavka312.android.Cafe.Cafe;
import kg.dostavka312.android.CafeCategory.CafeCategory;
import kg.dostavka312.android.Cart.CartItem;
import kg.dostavka312.android.Food.Food;
import kg.dostavka312.android.Search.SearchItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HF {
    /**
     * Returns true as soon as the system has an active network, whether or not it is connected
     * yet, because getActiveNetworkInfo returns null only when there is none. isOnline is the
     * stricter check.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Sends no request of its own. The result is exactly isNetworkAvailable's, with a debug log
     * line when it is false, and the initial true is always overwritten.
     */
    public static boolean hasActiveInternetConnection(Context context) {
        boolean toReturn = true;
        if (isNetworkAvailable(context)) {
            toReturn = true;
        } else {
            Log.d("NETWORK Check TAG", "No network available!");
            toReturn = false;
        }
        return toReturn;
    }

    /**
     * The dialog can't be cancelled by back press or an outside touch, so OK is the only way out.
     * Pressing it rechecks with isOnline. While still offline, the dialog closes and an identical
     * one is built from the same activity, so the user stays blocked until a connection appears.
     */
    public static void showInternetNotAvailableDialog(final Activity activity) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle("Нет подключения к интернету");
        adb.setMessage("Включите мобильные данные либо подключитесь к WiFi");
        adb.setCancelable(false);
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isOnline(activity)) {
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    // The new dialog is opened from the click callback rather than inside a loop,
                    // so repeated presses don't deepen the call stack.
                    showInternetNotAvailableDialog(activity);
                }
            }
        });
        AlertDialog alert = adb.create();
        alert.show();
    }

    /**
     * The active network must also be connected or in the middle of connecting; the dialog's OK
     * handler relies on this to decide whether to let the user through.
     */
    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * A null body gives "". UTF-8 is a charset every Java platform must support, so the catch only
     * satisfies the checked exception, and the result would then stay "".
     */
    public static String getStringFromByteResponse(byte[] byteResponse) {
        String response = "";
        try {
            response = byteResponse == null ? "" : new String(byteResponse, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return response;
    }

    /**
     * Gives null instead of throwing when i is out of range or the element there is not a JSON
     * object. Each caller in this class skips null, so one bad element doesn't drop the rest.
     */
    public static JSONObject JSONObjectFromJSONArrayI(JSONArray jsonArray, int i) {
        JSONObject jObj = null;
        try {
            jObj = jsonArray.getJSONObject(i);
        } catch (JSONException e) {

        }
        return jObj;
    }

    /**
     * Form-encodes one value with UTF-8, so "a b&c" becomes "a+b%26c". Because ':' and '/' are
     * escaped too, it suits single query values rather than whole addresses.
     */
    public static String urlEncode(String url) {
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return url;
    }

    /**
     * Only the listed entities change; others such as &amp; stay as they are. Dashes and tabs are
     * dropped, and all quote forms become a plain ". Example: "&laquo;Cafe&raquo;&nbsp;&mdash;1"
     * gives "\"Cafe\" 1". Null input throws.
     */
    public static String htmlDecode(String source) {
        // replaceAll takes regular expressions, but none of these patterns holds a metacharacter,
        // so each acts as a plain text replacement, applied in this order.
        return source.replaceAll("&quot;", "\"")
                .replaceAll("&nbsp;", " ")
                .replaceAll("&mdash;", "")
                .replaceAll("&ndash;", "")
                .replaceAll("&laquo;", "\"")
                .replaceAll("&raquo;", "\"")
                .replaceAll("&rdquo;", "\"")
                .replaceAll("\t", "")
                .replaceAll("&ldquo;", "\"");
    }

    /**
     * Expects a top-level JSON array. Any other text logs a parse error and yields an empty list.
     * Each object becomes one Food from five string fields.
     */
    public static ArrayList<Food> foodsArrayFromJsonString(String jsonResponse) {
        ArrayList<Food> foodsArrayList = new ArrayList<Food>();
        JSONArray jsonArray = JSONParser.parseJSONArrayFromString(jsonResponse);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONObjectFromJSONArrayI(jsonArray, i);
                if (jsonObject != null) {
                    foodsArrayList.add(new Food(
                            JSONParser.parseJSONStringFromJSONObject(jsonObject, "product_name"),
                            JSONParser.parseJSONStringFromJSONObject(jsonObject, "product_desc"),
                            JSONParser.parseJSONStringFromJSONObject(jsonObject, "product_price"),
                            JSONParser.parseJSONStringFromJSONObject(jsonObject, "file_url"),
                            JSONParser.parseJSONStringFromJSONObject(jsonObject, "virtuemart_product_id")
                    ));
                }
            }
        }
        return foodsArrayList;
    }

    public static ArrayList<SearchItem> searchItemArrayFromJsonString(String jsonResponse) {
        ArrayList<SearchItem> searchArrayList = new ArrayList<SearchItem>();
        JSONArray jsonArray = JSONParser.parseJSONArrayFromString(jsonResponse);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONObjectFromJSONArrayI(jsonArray, i);
                if (jsonObject != null) {
                    // "food" entries use the seven-argument SearchItem form with product fields.
                    // Any other type, including a missing one that reads as "", is treated as a
                    // category.
                    if (JSONParser.parseJSONStringFromJSONObject(jsonObject, "type").equals("food")) {
                        searchArrayList.add(new SearchItem(
                                JSONParser.parseJSONStringFromJSONObject(jsonObject, "virtuemart_product_id"),
                                JSONParser.parseJSONStringFromJSONObject(jsonObject, "product_name"),
                                JSONParser.parseJSONStringFromJSONObject(jsonObject, "product_desc"),
                                JSONParser.parseJSONStringFromJSONObject(jsonObject, "product_price"),
                                JSONParser.parseJSONStringFromJSONObject(jsonObject, "file_url"),
                                JSONParser.parseJSONStringFromJSONObject(jsonObject, "product_sku"),
                                JSONParser.parseJSONStringFromJSONObject(jsonObject, "type")
                        ));
                    } else {
                        // The ten-argument category form keeps have_childs as a string, whereas
                        // cafesArrayFromJsonString reads the same key as an int.
                        searchArrayList.add(new SearchItem(
                                JSONParser.parseJSONStringFromJSONObject(jsonObject, "category_name"),
                                JSONParser.parseJSONStringFromJSONObject(jsonObject, "category_description"),
                                JSONParser.parseJSONStringFromJSONObject(jsonObject, "category_address"),
                                JSONParser.parseJSONStringFromJSONObject(jsonObject, "category_work_hour"),
                                JSONParser.parseJSONStringFromJSONObject(jsonObject, "category_delivery_cost"),
                                JSONParser.parseJSONStringFromJSONObject(jsonObject, "category_kuhni"),
                                JSONParser.parseJSONStringFromJSONObject(jsonObject, "virtuemart_category_id"),
                                JSONParser.parseJSONStringFromJSONObject(jsonObject, "have_childs"),
                                JSONParser.parseJSONStringFromJSONObject(jsonObject, "file_url"),
                                JSONParser.parseJSONStringFromJSONObject(jsonObject, "type")
                        ));
                    }
                }
            }
        }
        return searchArrayList;
    }

    /**
     * Expects an object whose "products" member holds an array. getString returns that array as
     * JSON text, which is parsed again. A missing member gives "", which fails to parse, so the
     * list is empty, as it is for a response that is not an object.
     */
    public static ArrayList<CartItem> cartArrayFromJsonString(String jsonResponse) {
        ArrayList<CartItem> cartItemArrayList = new ArrayList<CartItem>();
        JSONObject jsonObject = JSONParser.parseJSONFromString(jsonResponse);
        if (jsonObject != null) {
            String products = JSONParser.parseJSONStringFromJSONObject(jsonObject, "products");
            JSONArray jsonArray = JSONParser.parseJSONArrayFromString(products);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObj = JSONObjectFromJSONArrayI(jsonArray,i);
                    if (jObj != null) {
                        cartItemArrayList.add(new CartItem(
                                JSONParser.parseJSONStringFromJSONObject(jObj,"product_id"),
                                JSONParser.parseJSONStringFromJSONObject(jObj,"product_name"),
                                JSONParser.parseJSONStringFromJSONObject(jObj,"quantity"),
                                JSONParser.parseJSONStringFromJSONObject(jObj,"price"),
                                JSONParser.parseJSONStringFromJSONObject(jObj,"cafe_data")
                        ));
                    }
                }
            }
        }
        return cartItemArrayList;
    }

    /**
     * Walks the array like foodsArrayFromJsonString, but builds a Cafe from nine fields.
     * have_childs is read as an int, so a missing or non-numeric value becomes 0.
     */
    public static ArrayList<Cafe> cafesArrayFromJsonString(String jsonResponse) {
        ArrayList<Cafe> cafesArrayList = new ArrayList<Cafe>();
        JSONArray jsonArray = JSONParser.parseJSONArrayFromString(jsonResponse);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONObjectFromJSONArrayI(jsonArray, i);
                if (jsonObject != null) {
                    cafesArrayList.add(new Cafe(
                            JSONParser.parseJSONStringFromJSONObject(jsonObject, "category_name"),
                            JSONParser.parseJSONStringFromJSONObject(jsonObject, "category_address"),
                            JSONParser.parseJSONStringFromJSONObject(jsonObject, "category_kuhni"),
                            JSONParser.parseJSONStringFromJSONObject(jsonObject, "file_url"),
                            JSONParser.parseJSONStringFromJSONObject(jsonObject, "category_work_hour"),
                            JSONParser.parseJSONStringFromJSONObject(jsonObject, "category_delivery_cost"),
                            JSONParser.parseJSONIntFromJSONObject(jsonObject, "have_childs"),
                            JSONParser.parseJSONStringFromJSONObject(jsonObject, "virtuemart_category_id"),
                            JSONParser.parseJSONStringFromJSONObject(jsonObject, "category_description"))
                    );
                }
            }
        }
        return cafesArrayList;
    }

    /**
     * Reads have_childs as an int defaulting to 0, as the cafe list does; the other four fields
     * are strings.
     */
    public static ArrayList<CafeCategory> categoriesArrayFromJsonString(String jsonResponse) {
        ArrayList<CafeCategory> categoriesArrayList = new ArrayList<CafeCategory>();
        JSONArray jsonArray = JSONParser.parseJSONArrayFromString(jsonResponse);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONObjectFromJSONArrayI(jsonArray, i);
                if (jsonObject != null) {
                    categoriesArrayList.add(new CafeCategory(
                            JSONParser.parseJSONStringFromJSONObject(jsonObject, "category_name"),
                            JSONParser.parseJSONStringFromJSONObject(jsonObject, "category_description"),
                            JSONParser.parseJSONIntFromJSONObject(jsonObject, "have_childs"),
                            JSONParser.parseJSONStringFromJSONObject(jsonObject, "virtuemart_category_id"),
                            JSONParser.parseJSONStringFromJSONObject(jsonObject, "file_url"))
                    );
                }
            }
        }
        return categoriesArrayList;
    }

    /**
     * Totals the quantities in the cart's "products" array, which is read as in
     * cartArrayFromJsonString: quantities 2 and 3 give 5. An unreadable quantity adds 0, and a
     * response without a parsable array gives 0.
     */
    public static int productCountFromJsonString(String jsonResponse) {
        int count = 0;
        JSONObject jsonObject = JSONParser.parseJSONFromString(jsonResponse);
        if (jsonObject != null) {
            String products = JSONParser.parseJSONStringFromJSONObject(jsonObject, "products");
            JSONArray jsonArray = JSONParser.parseJSONArrayFromString(products);
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                JSONObject jObj = JSONObjectFromJSONArrayI(jsonArray,i);
                if (jObj != null) {
                    count += JSONParser.parseJSONIntFromJSONObject(jObj,"quantity");
                }
            }
        }
        return count;
    }

    /**
     * Returns the amount to charge. "sum" is parsed with the server's decimal point, whatever the
     * device's locale, and only its integer part is kept. If "sum" cannot be parsed it stays 0, so
     * the result is the delivery cost alone. A response that is not a JSON object returns 200.
     */
    public static int sumWithDeliveryCostFromJsonString(String jsonResponse) {
        int factSum = 0;
        int sum = 0;
        int app_delivery_price = 0;
        JSONObject jsonObject = JSONParser.parseJSONFromString(jsonResponse);
        if (jsonObject != null) {
            try {
                // Locale.US fixes '.' as the decimal point and ',' as grouping, so "1,234.50"
                // parses to 1234.5 and intValue truncates it to 1234. A missing sum reads as "",
                // which throws ParseException and leaves sum at 0.
                sum = NumberFormat.getInstance(Locale.US).parse(JSONParser.parseJSONStringFromJSONObject(jsonObject, "sum")).intValue();
            } catch (ParseException e) {

            }
            // A missing or non-numeric value reads as 0, and the fallback below then uses 200.
            app_delivery_price = JSONParser.parseJSONIntFromJSONObject(jsonObject,"app_delivery_price");
            String products = JSONParser.parseJSONStringFromJSONObject(jsonObject, "products");
            JSONArray jsonArray = JSONParser.parseJSONArrayFromString(products);
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                JSONObject jObj = JSONObjectFromJSONArrayI(jsonArray,i);
                if (jObj != null) {
                    try {
                        // Decimals are dropped. Commas are removed, the text is cut at the first
                        // '.', and the integer part is parsed with the device locale, so
                        // "1,250.75" adds 1250. A price that fails to parse adds nothing.
                        String[] price =JSONParser.parseJSONStringFromJSONObject(jObj,"price").replace(",","").split("\\.");
                        factSum += NumberFormat.getInstance().parse(price[0]).intValue();
                    } catch (ParseException e) {
                        factSum += 0;
                    }
                }
            }
        }
        // Delivery cost is added when the reported sum does not exceed the item prices
        if (sum <= factSum) {
            // Example: sum 500 with items totalling 500 returns 700, or 650 when
            // app_delivery_price is 150. A sum of 650 over items of 500 is returned unchanged.
            if (app_delivery_price == 0) {
                sum = sum + 200;
            } else {
                sum = sum + app_delivery_price;
            }
        }
        return sum;
    }

    /**
     * Parses sum and item prices exactly as sumWithDeliveryCostFromJsonString does, but ignores
     * app_delivery_price.
     */
    public static int cvetySumWithDeliveryCostFromJsonString(String jsonResponse) {
        int factSum = 0;
        int sum = 0;
        JSONObject jsonObject = JSONParser.parseJSONFromString(jsonResponse);
        if (jsonObject != null) {
            try {
                sum = NumberFormat.getInstance(Locale.US).parse(JSONParser.parseJSONStringFromJSONObject(jsonObject, "sum")).intValue();
            } catch (ParseException e) {

            }
            String products = JSONParser.parseJSONStringFromJSONObject(jsonObject, "products");
            JSONArray jsonArray = JSONParser.parseJSONArrayFromString(products);
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                JSONObject jObj = JSONObjectFromJSONArrayI(jsonArray,i);
                if (jObj != null) {
                    try {
                        String[] price =JSONParser.parseJSONStringFromJSONObject(jObj,"price").replace(",","").split("\\.");
                        factSum += NumberFormat.getInstance().parse(price[0]).intValue();
                    } catch (ParseException e) {
                        factSum += 0;
                    }
                }
            }
        }
        // The fixed 200 is added to factSum, not to sum. Sum 480 with items of 500 returns 700,
        // while 800 is returned as is. A response that is not an object gives 0 + 200 = 200.
        if (sum <= factSum) {
            sum = factSum + 200;
        }
        return sum;
    }

    /**
     * "119" is kept only when the response is not a JSON object. An object without app_shipment_id
     * yields "".
     */
    public static String appShipmentMethodIdFromJsonString(String jsonResponse) {
        String appShipmentMethodId = "119";
        JSONObject jsonObject = JSONParser.parseJSONFromString(jsonResponse);
        if (jsonObject != null) {
            appShipmentMethodId = JSONParser.parseJSONStringFromJSONObject(jsonObject, "app_shipment_id");
        }
        return appShipmentMethodId;
    }

    /**
     * Stays 0 when the response is not an object and when app_cafes_count is missing or
     * non-numeric.
     */
    public static int cafesCountFromJsonString(String jsonResponse) {
        int cafesCount = 0;
        JSONObject jsonObject = JSONParser.parseJSONFromString(jsonResponse);
        if (jsonObject != null) {
            cafesCount = JSONParser.parseJSONIntFromJSONObject(jsonObject, "app_cafes_count");
        }
        return cafesCount;
    }
}
