package com.welridex.guitartuner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tuner.app.settings.AppSettings;
import com.welridex.guitartuner.R;

/**
 * SolmiAdapter
 * <p>
 * Provides a selectable list of the entries of the solmi string array.
 * Shows a checkmark on the currently active selection.
 * <p>
 */
public class SolmiAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Loaded once in the constructor, and the row count is this array's length.
     */
    private String[] labels;

    public SolmiAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        labels = context.getResources().getStringArray(R.array.solmiArray);
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup group) {
        // Each call inflates a fresh row, so convertView is never reused.
        convertView = inflater.inflate(R.layout.cell3, null);
        TextView titleView = (TextView) convertView.findViewById(R.id.textView5);
        try {
            titleView.setText(labels[index]);
        } catch (Exception e) {
            // Fail silently on adapter error
        }
        ImageView checkIcon = (ImageView) convertView.findViewById(R.id.imageView9);
        // AppSettings.noteNameSystem is a position in solmiArray, the same value SettingsAdapter uses
        // to show the current label.
        if (AppSettings.noteNameSystem == index) {
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            checkIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
