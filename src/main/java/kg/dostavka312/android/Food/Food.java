/*
 * Holds one menu item as strings that are all fixed at construction, except the chosen quantity.
 * FoodsAdapter reads these fields to fill a row and writes currentCount back from the row's
 * quantity field, so the choice survives when the row is rebuilt.
 */
package kg.dostavka312.android.Food;

public class Food {
    private String title, description, product_price, imgUrl, virtuemart_product_id, currentCount;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getProduct_price() {
        return product_price;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getVirtuemart_product_id(){return virtuemart_product_id;}

    public Food(String title, String description, String product_price, String imgUrl, String virtuemart_product_id) {
        this.title = title;
        this.description = description;
        this.product_price = product_price;
        this.imgUrl = imgUrl;
        this.virtuemart_product_id = virtuemart_product_id;
    }

    public String getCurrentCount() {
        return currentCount;
    }

    /**
     * Starts as null. The adapter treats null as 1 and stores values here that its watcher has
     * clamped to 1..999.
     */
    public void setCurrentCount(String currentCount){
        this.currentCount = currentCount;
    }
}
