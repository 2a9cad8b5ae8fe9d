/*
 * Holds one search result, either a product or a cafe category, as plain strings. The type field
 * tells SearchAdapter which layout and which getters to use. The first constructor fills only the
 * product fields and the second fills only the category fields. Both set file_url and type, and
 * every field the chosen constructor skips stays null. currentCount is the only field that can
 * change, and it starts as null until the adapter's watcher stores a clamped quantity.
 */
package kg.dostavka312.android.Search;

public class SearchItem {
    /**
     * The first seven fields serve product results. currentCount is set later by the adapter, not
     * by either constructor.
     */
    private String virtuemart_product_id, product_name, product_desc, product_price, file_url, product_sku, type, currentCount,
            // для кафе
            category_name, category_description, category_address, category_work_hour, category_delivery_cost, category_kuhni,
            virtuemart_category_id, have_childs;

    /**
     * Product result: every category field stays null, so SearchAdapter must use this object only
     * in its "food" branch.
     */
    public SearchItem(String virtuemart_product_id, String product_name, String product_desc, String product_price, String file_url, String product_sku, String type) {
        this.virtuemart_product_id = virtuemart_product_id;
        this.product_name = product_name;
        this.product_desc = product_desc;
        this.product_price = product_price;
        this.file_url = file_url;
        this.product_sku = product_sku;
        this.type = type;
    }

    /**
     * have_childs must hold an integer string, because the adapter parses it to choose between the
     * category screen and the food screen.
     */
    public SearchItem(String category_name, String category_description, String category_address,
                      String category_work_hour, String category_delivery_cost, String category_kuhni,
                      String virtuemart_category_id, String have_childs, String file_url, String type) {
        this.category_name = category_name;
        this.category_description = category_description;
        this.category_address = category_address;
        this.category_work_hour = category_work_hour;
        this.category_delivery_cost = category_delivery_cost;
        this.category_kuhni = category_kuhni;
        this.virtuemart_category_id = virtuemart_category_id;
        this.have_childs = have_childs;
        this.file_url = file_url;
        this.type = type;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_description() {
        return category_description;
    }

    public String getCategory_address() {
        return category_address;
    }

    public String getCategory_work_hour() {
        return category_work_hour;
    }

    public String getCategory_delivery_cost() {
        return category_delivery_cost;
    }

    public String getCategory_kuhni() {
        return category_kuhni;
    }

    public String getVirtuemart_category_id() {
        return virtuemart_category_id;
    }

    public String getHave_childs() {
        return have_childs;
    }

    public String getVirtuemart_product_id() {
        return virtuemart_product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public String getProduct_price() {
        return product_price;
    }

    public String getFile_url() {
        return file_url;
    }

    public String getProduct_sku() {
        return product_sku;
    }

    public String getType() {
        return type;
    }

    public String getCurrentCount() {
        return currentCount;
    }

    /**
     * The adapter stores values here that it has clamped to 1..999, and it reads null as 1.
     */
    public void setCurrentCount(String currentCount) {
        this.currentCount = currentCount;
    }
}
