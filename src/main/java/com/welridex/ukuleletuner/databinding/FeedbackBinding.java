/*
 * Looks up the feedback screen's views once, through mapBindings, and keeps them in public final
 * fields for the screen to use. The slot each id gets in viewsWithIds is the index the private
 * constructor casts from, so a change to one needs the same change in the other. The only rebind
 * state is one dirty flag that invalidateAll sets to 0x1 and executeBindings zeroes.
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
import android.widget.ScrollView;

import com.welridex.ukuleletuner.R;

/**
 * Binding for the feedback layout; a LinearLayout root and no bound variables. titleBar is the
 * view with id titleLayout.
 */
public class FeedbackBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Maps layout id to slot; slot 0 holds the root, so the six ids take slots 1 to 6.
     */
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static { viewsWithIds.put(R.id.titleLayout, 1); viewsWithIds.put(R.id.backButton, 2); viewsWithIds.put(R.id.scrollView, 3); viewsWithIds.put(R.id.messageLayout, 4); viewsWithIds.put(R.id.feedbackEditText, 5); viewsWithIds.put(R.id.sendButton, 6); }

    @NonNull public final RelativeLayout backButton;
    @NonNull public final EditText feedbackEditText;
    @NonNull public final LinearLayout messageLayout;
    @NonNull public final ScrollView scrollView;
    @NonNull public final Button sendButton;
    @NonNull public final RelativeLayout titleBar;

    /**
     * All bits are set at first, so hasPendingBindings is true before the first bind.
     */
    private long dirtyFlags = -1L;

    @NonNull private final LinearLayout rootLayout;

    public FeedbackBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root plus the six ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, viewsWithIds));
    }

    private FeedbackBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.backButton = (RelativeLayout) bindings[2];
        this.feedbackEditText = (EditText) bindings[5];
        this.messageLayout = (LinearLayout) bindings[4];
        this.scrollView = (ScrollView) bindings[3];
        this.sendButton = (Button) bindings[6];
        this.titleBar = (RelativeLayout) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the layout tag on the root, then ties this binding to the root view.
        this.rootLayout.setTag(null); setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) { dirtyFlags = 0x1L; }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) { if (dirtyFlags != 0) { return true; } }
        return false;
    }

    // The layout has no bound variables, so only the dirty flags are cleared.
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and zeroed under one lock so an invalidateAll in between is not lost.
        synchronized(this) { dirtyFlags = this.dirtyFlags; this.dirtyFlags = 0x0L; }
    }
}
