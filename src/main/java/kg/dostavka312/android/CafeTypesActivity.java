/*
 * Shows eight cuisine tiles and opens CafeActivity for the tapped one. It passes the cuisine's
 * numeric id as the "cafeTypeId" string extra and its Russian display name as "title". One touch
 * listener, this activity, dims any tile while it is pressed. Each tile also has its own click
 * listener that holds its id and title pair. The action bar's up arrow closes the screen, and each
 * return to the foreground runs the HF connectivity check.
 */
package kg.dostavka312.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import kg.dostavka312.android.Cafe.CafeActivity;
import kg.dostavka312.android.UtilsAndOthers.HF;

public class CafeTypesActivity extends AppCompatActivity implements View.OnTouchListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cafe_types);

        // The action bar is absent when the activity theme has none, so the up arrow is enabled
        // only when there is one. onOptionsItemSelected handles its tap.
        if(getSupportActionBar()!=null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Registers this activity as the touch listener for all eight tiles. The click listeners
        // are added separately below, and onTouch returns false, so both run for the same tap.
        for (int tile : new int[]{R.id.national, R.id.evrop, R.id.korei, R.id.mir, R.id.pizza, R.id.japon, R.id.deserty, R.id.kitai})
            findViewById(tile).setOnTouchListener(this);

        // Each click handler builds the same intent and differs only in its two extras. For
        // example, the national tile sends cafeTypeId "212" and the title "Национальная кухня".
        // The ids do not follow tile order (pizza is "215", japon is "214"), so a change must edit
        // the matching pair inside the right handler.
        findViewById(R.id.national).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(CafeTypesActivity.this, CafeActivity.class);
                in.putExtra("cafeTypeId", "212");
                in.putExtra("title", "Национальная кухня");
                startActivity(in);
            }
        });
        findViewById(R.id.evrop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(CafeTypesActivity.this, CafeActivity.class);
                in.putExtra("cafeTypeId", "213");
                in.putExtra("title", "Европейская кухня");
                startActivity(in);
            }
        });
        findViewById(R.id.korei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(CafeTypesActivity.this, CafeActivity.class);
                in.putExtra("cafeTypeId", "218");
                in.putExtra("title", "Корейская кухня");
                startActivity(in);
            }
        });
        findViewById(R.id.mir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(CafeTypesActivity.this, CafeActivity.class);
                in.putExtra("cafeTypeId", "216");
                in.putExtra("title", "Кухни мира");
                startActivity(in);
            }
        });
        findViewById(R.id.pizza).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(CafeTypesActivity.this, CafeActivity.class);
                in.putExtra("cafeTypeId", "215");
                in.putExtra("title", "Пицца и Fast Food");
                startActivity(in);
            }
        });
        findViewById(R.id.japon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(CafeTypesActivity.this, CafeActivity.class);
                in.putExtra("cafeTypeId", "214");
                in.putExtra("title", "Японская кухня");
                startActivity(in);
            }
        });
        findViewById(R.id.deserty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(CafeTypesActivity.this, CafeActivity.class);
                in.putExtra("cafeTypeId", "219");
                in.putExtra("title", "Десерты");
                startActivity(in);
            }
        });
        findViewById(R.id.kitai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(CafeTypesActivity.this, CafeActivity.class);
                in.putExtra("cafeTypeId", "227");
                in.putExtra("title", "Китайская еда в коробочках");
                startActivity(in);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dims the touched view to 0.1 alpha on DOWN and restores full alpha on UP or CANCEL.
        // Returning false leaves the event unconsumed, so the view's own click handling still runs.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.1f);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setAlpha(1f);
        }
        return false;
    }

    /**
     * The up arrow arrives as android.R.id.home. Finishing returns to the activity that started
     * this one instead of creating a new one; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs after onCreate and again whenever the screen returns to the foreground. The HF dialog
     * can therefore appear on every return while HF.isOnline reports false.
     */
    @Override
    public void onResume () {
        super.onResume();
        if(!HF.isOnline(this)) HF.showInternetNotAvailableDialog(this);
    }
}
