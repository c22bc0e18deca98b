/*
 * Abstract binding base for a screen of twenty views. It stores each one in a public final field,
 * so callers reach widgets directly instead of looking them up by ID. A concrete subclass resolves
 * the views and must pass them to the protected constructor in its exact parameter order. That
 * order is alphabetical by field name, not layout order. The fields are assigned once and cannot
 * be replaced afterwards.
 */
package com.welridex.ukuleletuner.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;

public abstract class TunerBaseBinding extends ViewDataBinding {
    @NonNull public final CheckBox autoTuningCheckBox;
    @NonNull public final TextView autoTuningStateTextView;
    @NonNull public final RelativeLayout bannerContainer;
    @NonNull public final Button chooseInstrumentButton;
    /**
     * This is the only field whose type comes from the com.bigkoo library; every other field is an
     * android.widget type.
     */
    @NonNull public final ConvenientBanner convenientBanner;
    @NonNull public final RelativeLayout degreeViewContainer;
    @NonNull public final TextView frequencyTextView;
    @NonNull public final ImageView iconImageView;
    @NonNull public final LinearLayout instructionContainer;
    @NonNull public final TextView instructionTextView;
    @NonNull public final RelativeLayout instrumentHeadContainer;
    /**
     * Despite its name, this is a LinearLayout inside the layout, not the binding's root;
     * TunerBinding keeps the actual root RelativeLayout in its own private field.
     */
    @NonNull public final LinearLayout rootView;
    @NonNull public final RelativeLayout selectInstrumentFragmentContainer;
    @NonNull public final RelativeLayout settingButton;
    @NonNull public final RelativeLayout settingFragmentContainer;
    @NonNull public final ImageView settingImageView;
    @NonNull public final RelativeLayout titleLayout;
    @NonNull public final TextView titleTextView;
    @NonNull public final RelativeLayout tunerLayoutContainer;
    @NonNull public final ImageView unreadNoticeImageView;

    /**
     * Several parameters share a type, such as the nine RelativeLayouts, so passing two of them in
     * swapped order compiles without error and silently wires the wrong view to a field.
     */
    protected TunerBaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , CheckBox autoTuningCheckBox, TextView autoTuningStateTextView, RelativeLayout bannerContainer, Button chooseInstrumentButton, ConvenientBanner convenientBanner, RelativeLayout degreeViewContainer, TextView frequencyTextView, ImageView iconImageView, LinearLayout instructionContainer, TextView instructionTextView, RelativeLayout instrumentHeadContainer, LinearLayout rootView, RelativeLayout selectInstrumentFragmentContainer, RelativeLayout settingButton, RelativeLayout settingFragmentContainer, ImageView settingImageView, RelativeLayout titleLayout, TextView titleTextView, RelativeLayout tunerLayoutContainer, ImageView unreadNoticeImageView) {
        // localFieldCount is 0 from TunerBinding, since no observable fields are tracked.
        super(bindingComponent, root, localFieldCount);
        // Each assignment copies a view reference once; since every field is final, these are the
        // only writes.
        this.autoTuningCheckBox = autoTuningCheckBox;
        this.autoTuningStateTextView = autoTuningStateTextView;
        this.bannerContainer = bannerContainer;
        this.chooseInstrumentButton = chooseInstrumentButton;
        this.convenientBanner = convenientBanner;
        this.degreeViewContainer = degreeViewContainer;
        this.frequencyTextView = frequencyTextView;
        this.iconImageView = iconImageView;
        this.instructionContainer = instructionContainer;
        this.instructionTextView = instructionTextView;
        this.instrumentHeadContainer = instrumentHeadContainer;
        this.rootView = rootView;
        this.selectInstrumentFragmentContainer = selectInstrumentFragmentContainer;
        this.settingButton = settingButton;
        this.settingFragmentContainer = settingFragmentContainer;
        this.settingImageView = settingImageView;
        this.titleLayout = titleLayout;
        this.titleTextView = titleTextView;
        this.tunerLayoutContainer = tunerLayoutContainer;
        this.unreadNoticeImageView = unreadNoticeImageView;
    }

}
