package com.e.b.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welridex.guitartuner.R;

import java.util.Arrays;

import lib.cloud.service.api.model.NoteSequence;

/**
 * Instrument head with one play button per string of a tuning. The first half of the strings
 * sits on the left, the rest on the right. Each button's tag is its index in the tuning's knl,
 * and the Context, when it is a View.OnClickListener, receives the clicks.
 */
public class StringBoard extends InstrumentHeadView {

    public StringBoard(Context context) {
        // The real height comes with setBoardHeight; until then the head follows the screen width.
        super(context, null, (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9f));
    }

    /**
     * Sizes the head to h tall and 0.678·h wide.
     */
    public void setBoardHeight(int h) {
        this.headHeight = h;
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.height = h;
        layoutParams.width = (int) (h * 0.678f);
        container.setLayoutParams(layoutParams);
    }

    /**
     * Rebuilds the head and the buttons for the tuning. Tuned marks are kept when the string
     * count stays the same (reset() clears them).
     */
    public void setTuning(NoteSequence tuning) {
        int count = tuning.knl.size();
        boolean[] tuned = new boolean[count];
        if (stringViews != null && stringViews.size() == count) {
            for (int i = 0; i < count; i++) {
                tuned[i] = stringViews.get(i).tuned;
            }
        }

        container.removeAllViews();
        leftButtons.removeAllViews();
        rightButtons.removeAllViews();

        int head = tuning.it == 1 ? R.drawable.ukulele_head : R.drawable.guitar_head;
        // The same highlight layer for every string; it shows while that string is active.
        int[] highlights = new int[count];
        Arrays.fill(highlights, R.drawable.string_highlight);
        setupStrings(head, R.drawable.head_release, highlights);

        // Left column top to bottom: 0 .. left-1; right column top to bottom: count-1 .. left,
        // as the pegs sit on a head pointing up.
        int left = (count + 1) / 2;
        LayoutInflater inflater = LayoutInflater.from(context);
        View[] buttons = new View[count];
        for (int i = 0; i < count; i++) {
            LinearLayout column = i < left ? leftButtons : rightButtons;
            buttons[i] = inflater.inflate(R.layout.view_string_button, column, false);
            StringViewHolder holder = stringViews.get(i);
            holder.bind(buttons[i]);
            holder.tuned = tuned[i];
            holder.playButton.setTag(Integer.valueOf(i));
            if (context instanceof View.OnClickListener) {
                holder.playButton.setOnClickListener((View.OnClickListener) context);
            }
        }
        for (int i = 0; i < left; i++) {
            leftButtons.addView(buttons[i]);
        }
        for (int i = count - 1; i >= left; i--) {
            rightButtons.addView(buttons[i]);
        }

        resetStrings();
        showNoteLabels(tuning);
        startIdleAnimations();
    }

    /**
     * Clears the tuned marks and the active string.
     */
    public void reset() {
        clearSuccess();
    }

    public void markString(int type, int idx) {
        setStringActive(idx);
    }

    public void markStringTuned(int type, int idx) {
        setStringSuccess(idx);
    }

    /**
     * Clears the active string; tuned marks stay.
     */
    public void setAllStringNormal(int type) {
        resetStrings();
    }

    /**
     * Index of the active string, or -1 when none is active.
     */
    public int getFret(int type) {
        return getCurrentActiveStringIndex();
    }
}
