package com.welridex.ukuleletuner;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.welridex.ukuleletuner.databinding.AboutBinding;
import com.welridex.ukuleletuner.databinding.AddTuningBinding;
import com.welridex.ukuleletuner.databinding.FeedbackBinding;
import com.welridex.ukuleletuner.databinding.SelectInstrumentBinding;
import com.welridex.ukuleletuner.databinding.SettingListBinding;
import com.welridex.ukuleletuner.databinding.TunerBinding;

/**
 * Maps each data-bound layout to its binding class; DataBindingUtil asks it after inflating a
 * layout. This is the part the data-binding compiler generates.
 */
public class DataBinderMapper {

    public DataBinderMapper() {
    }

    /**
     * Returns the binding of the inflated layout whose root is view, or null if the layout has no
     * binding.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_tuner:
                return new TunerBinding(bindingComponent, view);
            case R.layout.fragment_setting:
                return new SettingListBinding(bindingComponent, view);
            case R.layout.activity_instrument_select:
                return new SelectInstrumentBinding(bindingComponent, view);
            case R.layout.activity_about:
                return new AboutBinding(bindingComponent, view);
            case R.layout.activity_feedback:
                return new FeedbackBinding(bindingComponent, view);
            case R.layout.activity_add_tuning:
                return new AddTuningBinding(bindingComponent, view);
        }
        return null;
    }
}
