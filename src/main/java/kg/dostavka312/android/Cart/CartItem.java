/*
 * Holds one cart line: product id, title, quantity, price and cafe data, all kept as strings as
 * given to the constructor. There are no setters, so an item's values cannot change after it is
 * built.
 */
package kg.dostavka312.android.Cart;

public class CartItem {
    private String product_id;
    private String title;
    private String quantity;
    private String price;
    private String cafe_data;

    public String getProduct_id() {
        return product_id;
    }

    public String getTitle() {
        return title;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public String getCafe_data() {
        return cafe_data;
    }

    /**
     * Stores arguments unchanged; quantity and price stay strings, so callers must parse them for
     * any arithmetic.
     */
    public CartItem(String product_id, String title, String quantity, String price, String cafe_data) {
        this.product_id = product_id;
        this.title = title;
        this.quantity = quantity;
        this.price = price;
        this.cafe_data = cafe_data;
    }
}
