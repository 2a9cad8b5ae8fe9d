/*
 * Wraps org.json lookups so that failures become defaults: each method catches its exception and
 * returns null, false, 0 or "", and most of them log it first. HF relies on this, checking objects
 * and arrays for null and treating the scalar defaults as missing data.
 */
package kg.dostavka312.android.UtilsAndOthers;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    /**
     * Any exception from parsing is caught and logged, and the result is null.
     */
    public static JSONObject parseJSONFromString(String jsonString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (Exception ex) {
            Log.e("JSON parser error", "Error parsing data" + ex.getMessage());
        }
        return jsonObject;
    }

    /**
     * A plain cast. A value of another type logs the ClassCastException and gives null, while null
     * itself passes through without a log.
     */
    public static JSONObject parseJSONObjectFromObject(Object object) {
        JSONObject jsonObject = null;
        try {
            jsonObject = (JSONObject) object;
        } catch (Exception ex) {
            Log.e("JSON parser error", "Error parsing data" + ex.getMessage());
        }
        return jsonObject;
    }


    /**
     * Text that holds an object rather than an array also yields null.
     */
    public static JSONArray parseJSONArrayFromString(String jsonString) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonString);
        } catch (Exception ex) {
            Log.e("JSON parser error", "Error parsing data" + ex.getMessage());
        }
        return jsonArray;
    }

    public static boolean parseJSONBooleanFromJSONObject(JSONObject jsonObject, String name) {
        boolean jsonBoolean = false;
        try {
            jsonBoolean = jsonObject.getBoolean(name);
        } catch (Exception ex) {
            Log.e("JSON parser error", "Error parsing data" + ex.getMessage());
        }
        return jsonBoolean;
    }

    public static double parseJSONDoubleFromJSONObject(JSONObject jsonObject, String name) {
        double jsonDouble = 0;
        try {
            jsonDouble = jsonObject.getDouble(name);
        } catch (Exception ex) {
            Log.e("JSON parser error", "Error parsing data" + ex.getMessage());
        }
        return jsonDouble;
    }


    /**
     * 0 stands for both a missing key and a real zero, so callers can't tell them apart.
     */
    public static int parseJSONIntFromJSONObject(JSONObject jsonObject, String name) {
        int jsonInt = 0;
        try {
            jsonInt = jsonObject.getInt(name);
        } catch (Exception ex) {
            Log.e("JSON parser error", "Error parsing data" + ex.getMessage());
        }
        return jsonInt;
    }


    /**
     * "" covers a missing key, and a null jsonObject also gives "" since any exception is caught.
     */
    public static String parseJSONStringFromJSONObject(JSONObject jsonObject, String name) {
        String jsonString = "";
        try {
            jsonString = jsonObject.getString(name);
        } catch (Exception ex) {
            Log.e("JSON parser error", "Error parsing data" + ex.getMessage());
        }
        return jsonString;
    }

    /**
     * Only JSONException, from a bad index, is caught. It gives null without logging; the cast
     * sits outside that guard.
     */
    public static JSONObject parseJSONObjectFromJsonArrayAtIndex(JSONArray jsonArray, int index) {
        JSONObject jsonObject = null;
        try {
            jsonObject = (JSONObject) jsonArray.get(index);
        } catch (JSONException e) {

        }
        return jsonObject;
    }
}
