/*
 * Shows each entry of AppSettings.tunings as a row with its name, its notes spelled out through
 * NoteNames.toNoteInfo, a check mark on AppSettings.selectedIndex and, in drag mode, a drag
 * handle. The list and the selection are read live on each getView call, so code that changes them
 * must call notifyDataSetChanged. setDragMode does this itself for the mode flag. Positions are
 * plain list indices, for both getItem and getItemId.
 */
package com.welridex.guitartuner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tuner.app.settings.AppSettings;
import com.tuner.app.model.NoteInfo;
import com.e.b.music.NoteNames;
import com.welridex.guitartuner.R;

import lib.cloud.service.api.model.NoteSequence;

/**
 * TuningAdapter
 * <p>
 * Provides a list of tuning entries for selection and drag-and-drop ordering.
 * Uses ViewHolder pattern for efficient view recycling.
 * <p>
 */
public class TuningAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * Off by default. It only decides whether rows show the drag handle.
     */
    private boolean dragMode = false;

    public TuningAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setDragMode(boolean dragMode) {
        this.dragMode = dragMode;
        // Redraws all rows so that existing handles appear or disappear at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return AppSettings.tunings.size();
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
        TuningViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_cell_tuning_type, null);
            holder = new TuningViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TuningViewHolder) convertView.getTag();
        }

        // Guards against a position beyond the current list size, for example when the list shrank
        // before the list view asked for the row. Such a row is hidden instead of filled.
        if (index < AppSettings.tunings.size()) {
            try {
                NoteSequence tuning = AppSettings.tunings.get(index);
                holder.titleView.setText(tuning.n);
                // Each note adds its letter, accidental and octave followed by three spaces, so a
                // six-note tuning gives six groups with trailing spaces. An exception here is
                // swallowed, leaving title or detail text from the recycled row.
                StringBuilder sequenceBuilder = new StringBuilder();
                for (Integer note : tuning.knl) {
                    NoteInfo noteInfo = NoteNames.toNoteInfo(note);
                    sequenceBuilder.append(noteInfo.letter)
                            .append(noteInfo.accidental)
                            .append(noteInfo.octave)
                            .append("   ");
                }
                holder.detailView.setText(sequenceBuilder.toString());
            } catch (Exception e) {
                // Fail silently on adapter error
            }

            // Rows are recycled, so every visibility below is set in both branches, or a reused
            // row would keep the previous row's state. The check mark goes on the position equal
            // to AppSettings.selectedIndex.
            if (AppSettings.selectedIndex == index) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.INVISIBLE);
            }

            // Must be made visible again, because the out-of-range branch hides it and this row
            // may be a recycled one.
            holder.displayView.setVisibility(View.VISIBLE);

            if (dragMode) {
                holder.dragHandle.setVisibility(View.VISIBLE);
            } else {
                holder.dragHandle.setVisibility(View.GONE);
            }
        } else {
            holder.displayView.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class TuningViewHolder {
        TextView titleView;
        TextView detailView;
        ImageView selectIcon;
        View displayView;
        ImageView dragHandle;

        public TuningViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tuningTitleTextView);
            detailView = (TextView) view.findViewById(R.id.tuningDetailTextView);
            selectIcon = (ImageView) view.findViewById(R.id.selectImageView);
            displayView = view.findViewById(R.id.tuningDisplayView);
            dragHandle = (ImageView) view.findViewById(R.id.dragView);
        }
    }
}
