/*
 * ArrayAdapter inflates and fills each row and each drop-down row from the given layout resource.
 * This adapter then recolours that row gray before returning it.
 */
package jp.co.torsavex.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * 変更できないスピナー用のアダプター。項目をグレーの文字で表示する。
 */
public class CustomAdapter extends ArrayAdapter<String> {

    public CustomAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return gray(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return gray(super.getDropDownView(position, convertView, parent));
    }

    private View gray(View view) {
        // A row whose root view is not a TextView is returned with its colour unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(Color.GRAY);
        }
        return view;
    }
}
