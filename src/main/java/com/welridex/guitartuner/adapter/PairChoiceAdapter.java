package com.welridex.guitartuner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welridex.guitartuner.data.TuningData;
import com.tuner.app.settings.AppSettings;
import com.welridex.guitartuner.R;

/**
 * PairChoiceAdapter
 * <p>
 * Simple two-item choice list.
 * Shows a checkmark on the currently active choice.
 * <p>
 */
public class PairChoiceAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    public PairChoiceAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Fixed at two rows, matching the two names TuningData.loadTunings puts in soundTypeNames.
        return 2;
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
        // A fresh row is inflated on every call, so nothing carries over from convertView.
        convertView = inflater.inflate(R.layout.cell3, null);
        TextView titleView = (TextView) convertView.findViewById(R.id.textView5);
        try {
            // If soundTypeNames is not loaded yet, the exception is swallowed and the row shows no title.
            titleView.setText(TuningData.soundTypeNames.get(index));
        } catch (Exception e) {
            // Fail silently on adapter error
        }
        ImageView checkIcon = (ImageView) convertView.findViewById(R.id.imageView9);
        // INVISIBLE rather than GONE keeps the icon's space, so both rows line up.
        if (AppSettings.soundType == index) {
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            checkIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
