/*
 * Looks up the tuning editor's views once, through mapBindings, and keeps them in public final
 * fields so a screen can use them without finding each view itself. The slot each id gets in
 * viewsWithIds is the array index the private constructor casts from, so a change to one needs the
 * same change in the other. The only rebind state is one dirty flag, which invalidateAll sets to
 * 0x1 and executeBindings zeroes.
 */
package com.welridex.ukuleletuner.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.welridex.ukuleletuner.R;

/**
 * Binding for the tuning editor layout; a LinearLayout root and no bound variables. titleBar is
 * the view with id titleLayout.
 */
public class AddTuningBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Maps layout id to slot in the array mapBindings fills; slot 0 is the root, so the seven ids
     * take slots 1 to 7.
     */
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static { viewsWithIds.put(R.id.titleLayout, 1); viewsWithIds.put(R.id.backButton, 2); viewsWithIds.put(R.id.saveButton, 3); viewsWithIds.put(R.id.contentLayout, 4); viewsWithIds.put(R.id.instrumentSpinner, 5); viewsWithIds.put(R.id.tuningNameEditText, 6); viewsWithIds.put(R.id.boardContainer, 7); }

    @NonNull public final RelativeLayout backButton;
    @NonNull public final RelativeLayout boardContainer;
    @NonNull public final LinearLayout contentLayout;
    @NonNull public final Spinner instrumentSpinner;
    @NonNull public final Button saveButton;
    @NonNull public final RelativeLayout titleBar;
    @NonNull public final EditText tuningNameEditText;

    /**
     * Starts with every bit set so the binding counts as pending from creation; invalidateAll
     * narrows it to 0x1.
     */
    private long dirtyFlags = -1L;

    @NonNull private final LinearLayout rootLayout;

    public AddTuningBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: the seven ids above plus the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, includes, viewsWithIds));
    }

    private AddTuningBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means nothing observable is watched, so only invalidateAll schedules a
        // rebind.
        super(bindingComponent, root, 0);
        this.backButton = (RelativeLayout) bindings[2];
        this.boardContainer = (RelativeLayout) bindings[7];
        this.contentLayout = (LinearLayout) bindings[4];
        this.instrumentSpinner = (Spinner) bindings[5];
        this.saveButton = (Button) bindings[3];
        this.titleBar = (RelativeLayout) bindings[1];
        this.tuningNameEditText = (EditText) bindings[6];
        this.rootLayout = (LinearLayout) bindings[0];
        // The root's own tag is cleared, then setRootTag ties this binding to the root view.
        this.rootLayout.setTag(null); setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) { dirtyFlags = 0x1L; }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction or any invalidateAll until the next executeBindings.
        synchronized(this) { if (dirtyFlags != 0) { return true; } }
        return false;
    }

    // The layout has no bound variables, so only the dirty flags are cleared.
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) { dirtyFlags = this.dirtyFlags; this.dirtyFlags = 0x0L; }
    }
}
