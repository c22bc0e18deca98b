/*
 * Feeds the settings ListView one row per entry in actionIds. Each row's title comes from a string
 * resource, and its value is read from the static AppSettings fields each time getView binds the
 * row. The list therefore shows a changed setting only after its rows are bound again.
 */
package com.welridex.guitartuner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.e.b.music.NoteNames;
import com.tuner.app.settings.AppSettings;
import com.welridex.guitartuner.R;
import com.welridex.guitartuner.data.TuningData;

/**
 * MenuAdapter
 * <p>
 * The settings list of the older needle tuner (com.welridex.guitartuner.MainActivity): microphone
 * sensitivity, calibration, tuning, note names, sound type, theme, help, privacy policy and
 * version, each with its current value.
 * <p>
 */
public class MenuAdapter extends BaseAdapter {
    /**
     * Used both to inflate the row layout and to look up strings and colours.
     */
    private Context context;

    /**
     * The action of each row, by position; the screen switches on it.
     */
    public static int[] actionIds = {0, 1, 2, 3, 4, 5, 6, 7, 8};

    public MenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Adding a row means adding an id here and a case in getView.
        return actionIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data object; the position stands in for the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup group) {
        if (convertView == null) {
            // A recycled row is reused as is, so every field below must be set again on each bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.cell1, null);
        }
        TextView titleView = convertView.findViewById(R.id.textView1);
        TextView valueView = convertView.findViewById(R.id.textView2);
        titleView.setTextColor(context.getResources().getColorStateList(R.color.item_text2));
        valueView.setTextColor(context.getResources().getColorStateList(R.color.item_text2));
        // Starts empty so rows without a value, and any unmatched id, don't keep a recycled row's
        // text.
        String value = "";
        switch (actionIds[index]) {
            case 0:
                titleView.setText(R.string.micsen);
                // Shown one-based, as the slider shows it.
                value = "" + (AppSettings.micSensitivity + 1);
                break;
            case 1:
                titleView.setText(R.string.calibrate);
                value = NoteNames.formatValue(AppSettings.referenceFrequency);
                break;
            case 2:
                titleView.setText(R.string.guitarstr);
                value = AppSettings.getTuning().n;
                break;
            case 3:
                titleView.setText(R.string.ymxs);
                // load clamps noteNameSystem to 0..1, so solmiArray needs at least two entries.
                value = context.getResources().getStringArray(R.array.solmiArray)[AppSettings.noteNameSystem];
                break;
            case 4:
                titleView.setText(R.string.bfsylxxz);
                value = TuningData.soundTypeNames.get(AppSettings.soundType);
                break;
            case 5:
                titleView.setText(R.string.choosetheme);
                // themeIndex indexes themeArray directly, so the array needs an entry for every
                // theme in palettes.
                value = context.getResources().getStringArray(R.array.themeArray)[AppSettings.themeIndex];
                break;
            case 6:
                titleView.setText(R.string.helpstr);
                break;
            case 7:
                titleView.setText(R.string.privacyPolicyTitle);
                break;
            case 8:
                titleView.setText(R.string.tunerversion);
                break;
        }
        // Set even when empty, to clear text left by a recycled row.
        valueView.setText(value);
        return convertView;
    }
}
