/*
 * Lists the first two entries of tuningModeList and puts a check mark on the one whose position
 * equals CacheManager's cached tuning mode, which is read again each time a row is drawn.
 */
package com.welridex.guitartuner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.log.util.LogUtil;
import com.welridex.guitartuner.R;

import app.cache.CacheManager;

import org.welridex.util.UuidUtils;

/**
 * TuningModeAdapter
 * <p>
 * Provides a two-item list for selecting between the two tuning
 * modes. Shows a checkmark on the currently active mode.
 * <p>
 */
public class TuningModeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] modeNames;

    public TuningModeAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        modeNames = context.getResources().getStringArray(R.array.tuningModeList);
    }

    @Override
    public int getCount() {
        // Fixed at two, whatever the array length. A shorter array makes setText throw, which is
        // logged and leaves the row untitled.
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
        // Inflates a new cell3 for every row and ignores convertView, so no state carries over
        // between rows.
        convertView = inflater.inflate(R.layout.cell3, null);
        TextView titleView = (TextView) convertView.findViewById(R.id.textView5);
        try {
            titleView.setText(modeNames[index]);
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }

        ImageView checkIcon = (ImageView) convertView.findViewById(R.id.imageView9);
        // A cached mode other than 0 or 1 leaves both rows unchecked.
        if (CacheManager.getInstance().getTuningMode() == index) {
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            checkIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
