/*
 * Binds the tuner screen layout, which has no bound variables. The public constructor lets
 * mapBindings resolve the root plus twenty IDs into an array. The private constructor casts each
 * slot to its widget type and reorders the slots into TunerBaseBinding's alphabetical parameter
 * list. It then clears the root tag, sets the root tag and marks the binding dirty. The dirty
 * flags are guarded by the instance lock: invalidateAll() sets them, hasPendingBindings() tests
 * them and executeBindings() clears them.
 */
package com.welridex.ukuleletuner.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.welridex.ukuleletuner.R;

public class TunerBinding extends TunerBaseBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static { viewsWithIds.put(R.id.rootView, 1); viewsWithIds.put(R.id.titleLayout, 2); viewsWithIds.put(R.id.iconImageView, 3); viewsWithIds.put(R.id.titleTextView, 4); viewsWithIds.put(R.id.settingButton, 5); viewsWithIds.put(R.id.settingImageView, 6); viewsWithIds.put(R.id.unreadNoticeImageView, 7); viewsWithIds.put(R.id.tunerLayoutContainer, 8); viewsWithIds.put(R.id.bannerContainer, 9); viewsWithIds.put(R.id.convenientBanner, 10); viewsWithIds.put(R.id.instrumentHeadContainer, 11); viewsWithIds.put(R.id.degreeViewContainer, 12); viewsWithIds.put(R.id.instructionContainer, 13); viewsWithIds.put(R.id.frequencyTextView, 14); viewsWithIds.put(R.id.instructionTextView, 15); viewsWithIds.put(R.id.autoTuningCheckBox, 16); viewsWithIds.put(R.id.autoTuningStateTextView, 17); viewsWithIds.put(R.id.chooseInstrumentButton, 18); viewsWithIds.put(R.id.settingFragmentContainer, 19); viewsWithIds.put(R.id.selectInstrumentFragmentContainer, 20); }

    /**
     * Starts at -1 so every bit is set and the binding is pending even before the constructor
     * calls invalidateAll().
     */
    private long dirtyFlags = -1L;

    @NonNull private final RelativeLayout rootLayout;

    public TunerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 is the array size: slot 0 holds the root RelativeLayout and slots 1 to 20 hold the
        // IDs registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, includes, viewsWithIds));
    }

    private TunerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are reordered to match the base class's parameters; for example, the checkbox at
        // slot 16 is passed first and the unread-notice image at slot 7 last.
        super(bindingComponent, root, 0, (CheckBox) bindings[16], (TextView) bindings[17], (RelativeLayout) bindings[9], (Button) bindings[18], (ConvenientBanner) bindings[10], (RelativeLayout) bindings[12], (TextView) bindings[14], (ImageView) bindings[3], (LinearLayout) bindings[13], (TextView) bindings[15], (RelativeLayout) bindings[11], (LinearLayout) bindings[1], (RelativeLayout) bindings[20], (RelativeLayout) bindings[5], (RelativeLayout) bindings[19], (ImageView) bindings[6], (RelativeLayout) bindings[2], (TextView) bindings[4], (RelativeLayout) bindings[8], (ImageView) bindings[7]);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null); setRootTag(root);
        // Runs after both the base fields and rootLayout are assigned, so the rebind it requests
        // finds every view in place.
        invalidateAll();
    }

    public void invalidateAll() {
        // This binding starts its flags at 0x4, not 0x1 as the other bindings do; any nonzero
        // value makes hasPendingBindings() return true.
        synchronized(this) { dirtyFlags = 0x4L; }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock as the writers, so a flag set on another thread is visible
        // here.
        synchronized(this) { if (dirtyFlags != 0) { return true; } }
        return false;
    }

    // The layout has no bound variables, so only the dirty flags are cleared.
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing under one lock keeps a flag set by invalidateAll() from being lost in
        // between.
        synchronized(this) { dirtyFlags = this.dirtyFlags; this.dirtyFlags = 0x0L; }
    }
}
