// Stand-in for FlycoDialog's button listener (see com.flyco.dialog.widget.NormalDialog).
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
