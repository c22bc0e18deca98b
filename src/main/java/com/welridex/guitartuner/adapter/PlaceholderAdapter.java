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
 * PlaceholderAdapter
 * <p>
 * The five colour themes, with a check mark on the current one.
 * <p>
 */
public class PlaceholderAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    public PlaceholderAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Always five rows, independent of any data.
        return 5;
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
        // Each row is a fresh cell3 inflation: the theme's name, and the check mark on the
        // current theme.
        convertView = inflater.inflate(R.layout.cell3, null);
        TextView titleView = (TextView) convertView.findViewById(R.id.textView5);
        ImageView checkIcon = (ImageView) convertView.findViewById(R.id.imageView9);
        titleView.setText(convertView.getResources().getStringArray(R.array.themeArray)[index]);
        checkIcon.setVisibility(AppSettings.themeIndex == index ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }
}
