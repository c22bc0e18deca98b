package com.welridex.guitartuner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welridex.guitartuner.adapter.SettingsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the screen tests share: the app, the screens they start (paused after each test) and the settings list. */
public abstract class ScreenTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final List<ActivityController<?>> started = new ArrayList<>();

    /** Runs after the subclass's own @After methods. */
    @After
    public void stopMicrophones() {
        for (ActivityController<?> c : started) {
            c.pause();
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        settle();
        return c.get();
    }

    /** Runs the work a newly started screen posted; a class whose looper never idles waits otherwise. */
    protected void settle() {
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The settings list of either tuner screen. */
    protected static ListView settingsList(Activity screen) {
        ListView list = findSettingsList(screen.getWindow().getDecorView());
        if (list == null) {
            throw new AssertionError("no settings list");
        }
        return list;
    }

    private static ListView findSettingsList(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() instanceof SettingsAdapter) {
            return (ListView) view;
        }
        ListView list = null;
        for (int i = 0; list == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            list = findSettingsList(((ViewGroup) view).getChildAt(i));
        }
        return list;
    }
}
