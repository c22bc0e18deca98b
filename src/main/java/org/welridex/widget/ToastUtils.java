/*
 * Static helpers that show a message as a long toast, a short toast or a short centred toast; each
 * call builds and shows a new Toast on the given context.
 */
package org.welridex.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A short toast in the middle of the screen.
     */
    public static void showCenteredToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Zero x and y offsets keep the toast exactly at the centre.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
