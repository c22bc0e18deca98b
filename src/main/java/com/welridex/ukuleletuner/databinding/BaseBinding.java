package com.welridex.ukuleletuner.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

/**
 * Holds the views of the tunings list layout as public final fields, set once by the constructor.
 * Several fields differ from their layout ids: tuningListView is instrumentListView, editButton is
 * sortButton and titleBar is titleLayout.
 */
public abstract class BaseBinding extends ViewDataBinding {
    @NonNull public final RelativeLayout backButton;
    @NonNull public final DragSortListView tuningListView;
    @NonNull public final ImageView settingImageView;
    @NonNull public final Button editButton;
    @NonNull public final RelativeLayout titleBar;
    @NonNull public final TextView titleTextView;

    /**
     * The views come in the alphabetical order of their layout ids: backButton,
     * instrumentListView, settingImageView, sortButton, titleLayout, titleTextView.
     */
    protected BaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , RelativeLayout backButton, DragSortListView tuningListView, ImageView settingImageView, Button editButton, RelativeLayout titleBar, TextView titleTextView) {
        super(bindingComponent, root, localFieldCount);
        this.backButton = backButton;
        this.tuningListView = tuningListView;
        this.settingImageView = settingImageView;
        this.editButton = editButton;
        this.titleBar = titleBar;
        this.titleTextView = titleTextView;
    }

}
