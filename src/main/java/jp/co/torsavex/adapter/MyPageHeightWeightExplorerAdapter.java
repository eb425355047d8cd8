/*
 * RecyclerView adapter for the My Page height and weight history, where the list mixes section
 * header rows and measurement rows. Each PastGrowthData chooses its row type through mIsSection.
 * The adapter inflates one layout for both types and restyles it on each bind, so headers and data
 * rows can share recycled views.
 */
package jp.co.torsavex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.torsavex.R;
import jp.co.torsavex.entity.PastGrowthData;

/**
 * <pre>
 * マイページで表示する身長・体重のリストデータアダプタークラス
 * </pre>
 */
public class MyPageHeightWeightExplorerAdapter
        extends RecyclerView.Adapter<MyPageHeightWeightExplorerAdapter.ViewHolder> {

    /**
     * ListDataリスト
     **/
    private final List<PastGrowthData> mItems;

    private Context context;

    /**
     * MyPage Height Weight List Adapterコンストラクタ
     *
     * @param items
     */
    public MyPageHeightWeightExplorerAdapter(Context context, List<PastGrowthData> items) {
        this.context = context;
        // The caller's list is kept by reference, so changes to it show up in later binds and in
        // getItemCount.
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.height_weight_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mItems.get(position);

        // Both branches set the typeface, texts, background, padding and label visibility, because
        // a recycled holder may still carry the other row type's styling.
        if (!mItems.get(position).mIsSection) {
            holder.mDate.setTypeface(Typeface.DEFAULT);
            holder.mDate.setText(mItems.get(position).getYearMonth());
            // getHeight and getWeight must hold numeric text, since Float.valueOf throws
            // NumberFormatException otherwise. The parsed value is then formatted with the unit
            // string resource.
            holder.mHeight.setText(String.format(context.getString(R.string.unit_cm), Float.valueOf(mItems.get(position).getHeight())));
            holder.mWeight.setText(String.format(context.getString(R.string.unit_kg), Float.valueOf(mItems.get(position).getWeight())));
            holder.mView.setBackgroundColor(Color.TRANSPARENT);
            // setPadding takes pixels; data rows get 20 px top and bottom, and header rows get
            // none.
            holder.mView.setPadding(5, 20, 3, 20);
            holder.mHeightLabel.setVisibility(View.VISIBLE);
            holder.mWeightLabel.setVisibility(View.VISIBLE);
        } else {
            holder.mDate.setTypeface(Typeface.DEFAULT_BOLD);
            holder.mDate.setText(mItems.get(position).mSectionTitle);
            holder.mHeight.setText("");
            holder.mWeight.setText("");
            // An opaque mid-gray background marks a section header row, and the unit labels are
            // hidden so only the title shows.
            holder.mView.setBackgroundColor(Color.argb(255, 120, 120, 120));
            holder.mView.setPadding(5, 0, 3, 0);
            holder.mHeightLabel.setVisibility(View.GONE);
            holder.mWeightLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * ViewHolder クラス
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mDate;
        public final TextView mHeight;
        public final TextView mWeight;
        public final TextView mHeightLabel;
        public final TextView mWeightLabel;
        public PastGrowthData mItem;

        /**
         * コンストラクタ
         *
         * @param view
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            mDate = view.findViewById(R.id.height_weight_date_textView);
            mHeight = view.findViewById(R.id.height_textView);
            mWeight = view.findViewById(R.id.weight_textView);
            mHeightLabel = view.findViewById(R.id.height_label);
            mWeightLabel = view.findViewById(R.id.weight_label);
        }
    }
}
