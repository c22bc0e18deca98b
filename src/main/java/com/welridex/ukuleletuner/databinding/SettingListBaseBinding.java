/*
 * Abstract binding base that keeps the layout's ListView in a public final field, which a concrete
 * subclass supplies once through the protected constructor.
 */
package com.welridex.ukuleletuner.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;

public abstract class SettingListBaseBinding extends ViewDataBinding {
    @NonNull public final ListView settingListView;

    protected SettingListBaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , ListView settingListView) {
        super(bindingComponent, root, localFieldCount);
        this.settingListView = settingListView;
    }

}
