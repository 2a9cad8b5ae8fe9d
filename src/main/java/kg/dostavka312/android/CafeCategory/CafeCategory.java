/*
 * Holds one category entry as parsed from the categories response. All fields are set once in the
 * constructor and afterward only read through getters.
 */
package kg.dostavka312.android.CafeCategory;

public class CafeCategory {
    private String title;
    private String category_description;
    /**
     * A value above zero makes CafeCategoryActivity open another category list when this entry is
     * tapped; zero or less opens the foods list instead.
     */
    private int haveChilds;
    private String virtuemart_category_id;
    private String imgUrl;

    public CafeCategory(String title, String category_description, int haveChilds, String virtuemart_category_id, String imgUrl) {
        this.title = title;
        this.category_description = category_description;
        this.haveChilds = haveChilds;
        this.virtuemart_category_id = virtuemart_category_id;
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory_description() {
        return category_description;
    }

    public int getHaveChilds() {
        return haveChilds;
    }

    public String getVirtuemart_category_id() {
        return virtuemart_category_id;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
