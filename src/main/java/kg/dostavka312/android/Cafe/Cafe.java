/*
 * Holds one cafe as the server describes it. The constructor sets every field and the class has
 * only getters, so a built object's values are not changed through this class. CafeActivity gets
 * these objects from HF, and CafeAdapter reads their text and image URL to fill list rows.
 */
package kg.dostavka312.android.Cafe;

public class Cafe
{
    private String title;
    private String address;
    private String kuhni;
    private String imgUrl;
    private String workTime;
    private String deliveryCost;
    /**
     * Any value above zero makes a tap in CafeActivity open CafeCategoryActivity; zero or less
     * opens FoodsActivity.
     */
    private int haveChilds;
    /**
     * Handed on as the "categoryId" extra to whichever screen a tap opens.
     */
    private String virtuemart_category_id;
    private String category_description;

    public Cafe(String title, String address, String kuhni, String imgUrl, String workTime, String deliveryCost, int haveChilds, String virtuemart_category_id, String category_description)
    {
        this.title = title;
        this.address = address;
        this.kuhni = kuhni;
        this.imgUrl = imgUrl;
        this.workTime = workTime;
        this.deliveryCost = deliveryCost;
        this.haveChilds = haveChilds;
        this.virtuemart_category_id = virtuemart_category_id;
        this.category_description = category_description;
    }

    public String getTitle()
    {
        return title;
    }

    public String getAddress()
    {
        return address;
    }

    public String getKuhni()
    {
        return kuhni;
    }

    public String getImgUrl()
    {
        return imgUrl;
    }

    public String getWorkTime()
    {
        return workTime;
    }

    public String getDeliveryCost()
    {
        return deliveryCost;
    }

    public int getHaveChilds()
    {
        return haveChilds;
    }

    public String getCategory_description()
    {
        return category_description;
    }

    public String getVirtuemart_category_id()
    {
        return virtuemart_category_id;
    }
}
