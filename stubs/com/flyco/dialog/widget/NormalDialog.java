// Stand-in for FlycoDialog's NormalDialog (com.flyco.dialog.widget), which Maven Central does not
// serve: a small working dialog with a title, a text and two buttons side by side, each with its
// text, colour and listener; the setters chain as the library's do.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;

public class NormalDialog extends Dialog {
    /** Title above the text, without a line under it. */
    public static final int STYLE_TWO = 1;

    private final TextView titleView;
    private final TextView contentView;
    private final Button leftButton;
    private final Button rightButton;
    private OnBtnClickL leftListener;
    private OnBtnClickL rightListener;

    public NormalDialog(Context context) {
        super(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        titleView = new TextView(context);
        titleView.setPadding(pad, pad, pad, 0);
        contentView = new TextView(context);
        contentView.setPadding(pad, pad, pad, pad);
        leftButton = new Button(context);
        rightButton = new Button(context);
        // A tap calls the listener set by setOnBtnClickL and throws NullPointerException if none
        // was set, where the library dismisses the dialog instead.
        leftButton.setOnClickListener(v -> leftListener.onBtnClick());
        rightButton.setOnClickListener(v -> rightListener.onBtnClick());
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(leftButton,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(rightButton,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(titleView);
        root.addView(contentView);
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(getContext().getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public NormalDialog style(int style) {
        titleView.setGravity(style == STYLE_TWO ? Gravity.CENTER : Gravity.START);
        return this;
    }

    public NormalDialog title(String title) {
        titleView.setText(title);
        return this;
    }

    public NormalDialog titleTextColor(int color) {
        titleView.setTextColor(color);
        return this;
    }

    public NormalDialog titleTextSize(float sp) {
        titleView.setTextSize(sp);
        return this;
    }

    public NormalDialog content(String content) {
        contentView.setText(content);
        return this;
    }

    public NormalDialog contentTextSize(float sp) {
        contentView.setTextSize(sp);
        return this;
    }

    public NormalDialog contentGravity(int gravity) {
        contentView.setGravity(gravity);
        return this;
    }

    /** Left and right button texts. */
    public NormalDialog btnText(String... texts) {
        // Only two buttons exist here: fewer than two texts throws ArrayIndexOutOfBoundsException
        // and a third is ignored, while the library takes one to three.
        leftButton.setText(texts[0]);
        rightButton.setText(texts[1]);
        return this;
    }

    /** Left and right button text colours. */
    public NormalDialog btnTextColor(int... colors) {
        leftButton.setTextColor(colors[0]);
        rightButton.setTextColor(colors[1]);
        return this;
    }

    /** Left and right button listeners. */
    public void setOnBtnClickL(OnBtnClickL... listeners) {
        leftListener = listeners[0];
        rightListener = listeners[1];
    }
}
