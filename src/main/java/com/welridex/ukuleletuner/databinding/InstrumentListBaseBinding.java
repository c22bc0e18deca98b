/*
 * Abstract binding base that holds the layout's ListView in a public final field; a concrete
 * subclass finds the views and passes the list to the protected constructor.
 */
package com.welridex.ukuleletuner.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;

public abstract class InstrumentListBaseBinding extends ViewDataBinding {
    @NonNull public final ListView instrumentListView;

    protected InstrumentListBaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , ListView instrumentListView) {
        super(bindingComponent, root, localFieldCount);
        this.instrumentListView = instrumentListView;
    }

}
