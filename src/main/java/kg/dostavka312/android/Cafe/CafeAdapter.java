/*
 * Turns the cafe list into list rows. For each position, getView inflates a fresh row and copies
 * the title, address, cuisines, hours and delivery cost into its text views. It then passes the
 * image URL and the round image view to the adapter's ImageLoader. getItem reads from the same
 * list object the adapter was given, which CafeActivity also keeps for its click handling.
 */
package kg.dostavka312.android.Cafe;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import kg.dostavka312.android.R;
import kg.dostavka312.android.UtilsAndOthers.ImageLoader;

public class CafeAdapter extends ArrayAdapter<Cafe> {
    private final Context ctx;
    private final ArrayList<Cafe> cafeArrayList;
    /**
     * One loader, built with the adapter's context, serves every row.
     */
    private ImageLoader imageLoader;

    public CafeAdapter(Context ctx, ArrayList<Cafe> cafeArrayList)
    {
        super(ctx, R.layout.cafe_item_row, cafeArrayList);
        this.ctx = ctx;
        this.cafeArrayList = cafeArrayList;
        imageLoader = new ImageLoader(ctx);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is never reused, so every call inflates a new row; false leaves attaching
        // the row to the list itself.
        View rowView = inflater.inflate(R.layout.cafe_item_row, parent, false);
        TextView name = (TextView) rowView.findViewById(R.id.foodTitle);
        name.setText(cafeArrayList.get(i).getTitle());
        TextView address = (TextView) rowView.findViewById(R.id.address);
        // Example: an address of 48 characters is dropped to 10sp below, while one of 47 keeps the
        // layout's size.
        address.setText(cafeArrayList.get(i).getAddress());

        // Long addresses get a smaller font
        if(cafeArrayList.get(i).getAddress().length() > 47)
        {
            ((TextView) rowView.findViewById(R.id.address)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }

        TextView kuhniType = (TextView) rowView.findViewById(R.id.kuhni);
        kuhniType.setText(cafeArrayList.get(i).getKuhni());
        TextView workHour = (TextView) rowView.findViewById(R.id.workHour);
        workHour.setText(cafeArrayList.get(i).getWorkTime());
        TextView deliveryCost = (TextView) rowView.findViewById(R.id.deliveryCost);
        deliveryCost.setText(cafeArrayList.get(i).getDeliveryCost());
        CircleImageView imageView = (CircleImageView)  rowView.findViewById(R.id.foodImage);
        imageLoader.DisplayImage(cafeArrayList.get(i).getImgUrl(), imageView);
        return rowView;
    }

    @Override
    public Cafe getItem(int position) {
        // Reads the adapter's own list reference; ArrayAdapter was given the same list in the
        // constructor, so both point at one object.
        return cafeArrayList.get(position);
    }
}
