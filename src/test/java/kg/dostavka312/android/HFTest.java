package kg.dostavka312.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kg.dostavka312.android.Search.SearchItem;
import kg.dostavka312.android.UtilsAndOthers.HF;

/** The parsing and sums that every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class HFTest {

    private static String cart(String sum, String delivery, String... prices) {
        StringBuilder products = new StringBuilder("[");
        for (String price : prices) {
            products.append(products.length() > 1 ? "," : "").append("{\\\"quantity\\\":\\\"2\\\",\\\"price\\\":\\\"").append(price).append("\\\"}");
        }
        return "{\"sum\":\"" + sum + "\"," + (delivery == null ? "" : "\"app_delivery_price\":" + delivery + ",")
                + "\"products\":\"" + products + "]\"}";
    }

    @Test
    public void foodSumAddsTheCartsDeliveryOrAFlat200UnlessTheSumIsAboveTheItems() {
        assertEquals(1150, HF.sumWithDeliveryCostFromJsonString(cart("1000", "150", "600", "400")));
        assertEquals(1200, HF.sumWithDeliveryCostFromJsonString(cart("1000", null, "1,000.50")));
        assertEquals(1300, HF.sumWithDeliveryCostFromJsonString(cart("1300", "150", "1000")));
        assertEquals(150, HF.sumWithDeliveryCostFromJsonString(cart("сом", "150", "", "x")));
        assertEquals(200, HF.sumWithDeliveryCostFromJsonString("not json"));
    }

    @Test
    public void flowerSumRebuildsFromTheItemsPlus200AndIgnoresTheCartsDelivery() {
        assertEquals(1200, HF.cvetySumWithDeliveryCostFromJsonString(cart("900", "150", "600", "400")));
        assertEquals(1300, HF.cvetySumWithDeliveryCostFromJsonString(cart("1300", "150", "1000")));
        assertEquals(200, HF.cvetySumWithDeliveryCostFromJsonString(cart("", null, "")));
    }

    @Test
    public void sumsReadTheServersDecimalPointWhateverTheDeviceLocale() {
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(1400, HF.sumWithDeliveryCostFromJsonString(cart("1250.75", "150", "1,250.75")));
            assertEquals(1450, HF.cvetySumWithDeliveryCostFromJsonString(cart("1250.75", null, "1,250.75")));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void cartCountsUnitsAndReadsItsShipmentAndCafes() {
        String answer = "{\"products\":\"[{\\\"quantity\\\":2},{\\\"quantity\\\":\\\"3\\\"},{\\\"quantity\\\":\\\"x\\\"}]\","
                + "\"app_shipment_id\":\"7\",\"app_cafes_count\":2}";
        assertEquals(5, HF.productCountFromJsonString(answer));
        assertEquals(3, HF.cartArrayFromJsonString(answer).size());
        assertEquals("7", HF.appShipmentMethodIdFromJsonString(answer));
        assertEquals(2, HF.cafesCountFromJsonString(answer));
        assertEquals(0, HF.productCountFromJsonString("{\"products\":\"oops\"}"));
    }

    @Test
    public void searchSplitsFoodsFromCafesByType() {
        List<SearchItem> items = HF.searchItemArrayFromJsonString("[{\"type\":\"food\",\"product_name\":\"Плов\",\"category_name\":\"X\"},"
                + "{\"type\":\"cafe\",\"category_name\":\"Навват\",\"have_childs\":1},{\"category_name\":\"Без типа\"},7]");
        assertEquals(3, items.size());
        assertEquals("Плов", items.get(0).getProduct_name());
        assertNull(items.get(0).getCategory_name());
        assertEquals("1", items.get(1).getHave_childs());
        assertEquals("", items.get(2).getType());
        assertNull(items.get(2).getProduct_name());
    }

    @Test
    public void badJsonGivesEmptyListsAndDefaults() {
        assertTrue(HF.cafesArrayFromJsonString("<html>").isEmpty());
        assertTrue(HF.categoriesArrayFromJsonString(null).isEmpty());
        assertTrue(HF.foodsArrayFromJsonString("{}").isEmpty());
        assertTrue(HF.searchItemArrayFromJsonString("").isEmpty());
        assertTrue(HF.cartArrayFromJsonString("[]").isEmpty());
        assertEquals(0, HF.productCountFromJsonString("[]"));
        assertEquals("119", HF.appShipmentMethodIdFromJsonString("oops"));
        assertEquals(0, HF.cafesCountFromJsonString("oops"));
        assertEquals("", HF.foodsArrayFromJsonString("[{\"product_name\":\"Самса\"}]").get(0).getProduct_price());
    }
}
