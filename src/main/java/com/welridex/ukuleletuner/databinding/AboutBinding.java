package com.welridex.ukuleletuner.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welridex.ukuleletuner.R;

/**
 * Binding for the about layout. It has two variables, version and copyright; each is shown in a
 * TextView that the layout tags binding_1 and binding_2.
 */
public class AboutBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Slot 0 is the root and slots 1 and 2 the two tagged TextViews; the ids take slots 3 to 5.
     */
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static { viewsWithIds.put(R.id.titleLayout, 3); viewsWithIds.put(R.id.backButton, 4); viewsWithIds.put(R.id.policyTextView, 5); }

    @NonNull public final RelativeLayout backButton;
    @NonNull public final TextView policyTextView;
    @NonNull public final RelativeLayout titleBar;

    @NonNull private final LinearLayout rootLayout;
    @NonNull private final TextView versionTextView;
    @NonNull private final TextView copyrightTextView;

    @Nullable private String version;
    @Nullable private String copyright;

    /**
     * 0x1 version, 0x2 copyright, 0x4 everything.
     */
    private long dirtyFlags = -1L;

    public AboutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root, the two tagged TextViews and the three ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
    }

    private AboutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.backButton = (RelativeLayout) bindings[4];
        this.policyTextView = (TextView) bindings[5];
        this.titleBar = (RelativeLayout) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.versionTextView = (TextView) bindings[1];
        this.versionTextView.setTag(null);
        this.copyrightTextView = (TextView) bindings[2];
        this.copyrightTextView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) { dirtyFlags = 0x4L; }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) { if (dirtyFlags != 0) { return true; } }
        return false;
    }

    public void setVersion(@Nullable String version) {
        this.version = version;
        synchronized(this) { dirtyFlags |= 0x1L; }
        requestRebind();
    }

    public void setCopyright(@Nullable String copyright) {
        this.copyright = copyright;
        synchronized(this) { dirtyFlags |= 0x2L; }
        requestRebind();
    }

    // Writes each changed variable into its TextView.
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing under one lock keeps a flag set by a setter from being lost in
        // between.
        synchronized(this) { dirtyFlags = this.dirtyFlags; this.dirtyFlags = 0x0L; }
        String version = this.version;
        String copyright = this.copyright;
        if ((dirtyFlags & 0x5L) != 0) {
            versionTextView.setText(version);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            copyrightTextView.setText(copyright);
        }
    }
}
