/*
 * Turns a list of categories into list rows, each showing the category's title and an image that
 * ImageLoader fetches from the category's image URL.
 */
package kg.dostavka312.android.CafeCategory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kg.dostavka312.android.R;
import kg.dostavka312.android.UtilsAndOthers.ImageLoader;

public class CafeCategoryAdapter extends ArrayAdapter<CafeCategory> {

    /**
     * One loader is created per adapter and reused for every row's image.
     */
    private ImageLoader imageLoader;

    //Data
    private final Context ctx;
    private final ArrayList<CafeCategory> categoriesArrayList;

    public CafeCategoryAdapter(Context ctx, ArrayList<CafeCategory> objects) {
        super(ctx, R.layout.cafe_category_item_row, objects);
        this.ctx = ctx;
        this.categoriesArrayList = objects;
        imageLoader = new ImageLoader(ctx);
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false so that the ListView, not the inflater, adds the row to
        // its parent.
        View rowView = inflater.inflate(R.layout.cafe_category_item_row, parent, false);
        // Set text to each TextView of ListView item
        TextView categoryTitle = (TextView) rowView.findViewById(R.id.categoryTitle);
        categoryTitle.setText(categoriesArrayList.get(i).getTitle());
        // Set image to ImageView
        ImageView categoryImage = (ImageView) rowView.findViewById(R.id.categoryImage);
        imageLoader.DisplayImage(categoriesArrayList.get(i).getImgUrl(), categoryImage);

        return rowView;
    }

    @Override
    public CafeCategory getItem(int position) {
        return categoriesArrayList.get(position);
    }

}
