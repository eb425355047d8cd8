package jp.co.torsavex.views;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import jp.co.torsavex.R;

/**
 * Custom implementation of the MarkerView.
 *
 */
public class MyMarkerView extends MarkerView {

    private TextView mTextView;
    /**
     * True selects the cm unit string and false the kg unit. The two-argument constructor keeps
     * kg.
     */
    private boolean mUnitCm = false;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // this markerview only displays a textview
        mTextView = findViewById(R.id.markerText);
    }

    public MyMarkerView(Context context, int layoutResource, boolean unitCm) {
        super(context, layoutResource);
        // this markerview only displays a textview
        mUnitCm = unitCm;
        mTextView = findViewById(R.id.markerText);
    }
    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String text = mUnitCm
                ? getResources().getString(R.string.unit_cm)
                : getResources().getString(R.string.unit_kg);
        // The unit strings are used as format patterns and receive the float y value, so they need
        // a placeholder that accepts a float.
        mTextView.setText(String.format(text, e.getY())); // set the entry-value as the display text
        // this will perform necessary layouting
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker horizontally over the point with its bottom edge on it. A 100x40 view
        // gives an offset of (-50, -40).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

}
