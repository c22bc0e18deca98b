/*
 * Binds a layout that has no bound variables. The public constructor lets mapBindings resolve the
 * root and the six IDs in viewsWithIds into an array. The private constructor casts each slot to
 * its widget type and hands the views to BaseBinding. It then clears the root LinearLayout's tag,
 * sets the root tag and calls invalidateAll(). From then on, hasPendingBindings() reports whether
 * dirtyFlags is nonzero, and executeBindings() only clears them.
 */
package com.welridex.ukuleletuner.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.welridex.ukuleletuner.R;

public class SelectInstrumentBinding extends BaseBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static { viewsWithIds.put(R.id.titleLayout, 1); viewsWithIds.put(R.id.backButton, 2); viewsWithIds.put(R.id.settingImageView, 3); viewsWithIds.put(R.id.titleTextView, 4); viewsWithIds.put(R.id.sortButton, 5); viewsWithIds.put(R.id.instrumentListView, 6); }

    /**
     * Starts at -1, with every bit set, so the binding already counts as pending before the
     * constructor's invalidateAll() runs.
     */
    private long dirtyFlags = -1L;

    @NonNull private final LinearLayout rootLayout;

    public SelectInstrumentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the array size: slot 0 holds the root and slots 1 to 6 hold the IDs registered
        // above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, viewsWithIds));
    }

    private SelectInstrumentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views are passed in BaseBinding's parameter order, not slot order; for example, slot 2
        // (backButton) goes first, cast to RelativeLayout.
        super(bindingComponent, root, 0, (RelativeLayout) bindings[2], (DragSortListView) bindings[6], (ImageView) bindings[3], (Button) bindings[5], (RelativeLayout) bindings[1], (TextView) bindings[4]);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null); setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) { dirtyFlags = 0x1L; }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock the writers use, so a flag set on another thread is seen.
        synchronized(this) { if (dirtyFlags != 0) { return true; } }
        return false;
    }

    // The layout has no bound variables, so only the dirty flags are cleared.
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing under one lock keeps a flag set by invalidateAll() on another thread from
        // slipping in between and being lost.
        synchronized(this) { dirtyFlags = this.dirtyFlags; this.dirtyFlags = 0x0L; }
    }
}
