package com.welridex.guitartuner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welridex.guitartuner.adapter.SettingsAdapter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.microedition.khronos.opengles.GL10;

import app.api.ApiClient;
import tech.welridex.tsbe.server.TunerServer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the screen tests share: the app, the screens they start (paused after each test) or open
 * (destroyed after it), a microphone that plays a tone, real time passing, the sounds played, what
 * the screens show and draw, and the settings list.
 */
public abstract class ScreenTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final List<ActivityController<?>> started = new ArrayList<>();
    /** Screens opened by open(): stopped and destroyed after the test, not only paused. */
    protected final List<ActivityController<?>> screens = new ArrayList<>();
    /** Detector threads left by earlier tests hear silence. */
    private final Set<Thread> earlier = Thread.getAllStackTraces().keySet();
    /** What toneMicrophone() plays: a sine of tone Hz at this amplitude. */
    protected volatile double tone;
    protected volatile double amplitude;
    private long sample;

    /** Gives the host a microphone that plays tone, block by block at the real rate. */
    protected void toneMicrophone() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int rate = record.getSampleRate();
                try {
                    Thread.sleep(size * 1000L / rate);
                } catch (InterruptedException e) {
                    return 0;
                }
                double volume = earlier.contains(Thread.currentThread()) ? 0 : amplitude;
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) Math.round(volume * Math.sin(2 * Math.PI * tone * sample++ / rate));
                }
                return size;
            }
        });
    }

    /** Starts the stand-in server on a free port of 127.0.0.1 with this data file; the app's calls go to it. */
    protected static TunerServer startServer(File data) throws IOException {
        TunerServer server = new TunerServer(0, data);
        server.start();
        ApiClient.baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
        return server;
    }

    /** Lets real time pass (and the main looper's clock with it) until done holds or ms have passed. */
    protected static void waitFor(long ms, BooleanSupplier done) throws InterruptedException {
        long start = System.nanoTime();
        long last = start;
        while (!done.getAsBoolean() && System.nanoTime() - start < ms * 1_000_000L) {
            Thread.sleep(10);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
        }
    }

    /** Runs after the subclass's own @After methods. */
    @After
    public void stopMicrophones() {
        for (ActivityController<?> c : started) {
            c.pause();
        }
    }

    /** Starts a screen that is stopped and destroyed after the test. */
    protected <T extends Activity> T open(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        screens.add(screen);
        idle();
        return screen.get();
    }

    /** Runs after the subclass's own @After methods. */
    @After
    public void release() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        ShadowAudioRecord.clearSource();
    }

    /**
     * Plays hz until done holds or ms of real time have passed. Silence (hz 0) is a faint 60 Hz
     * mains hum, about -87 dB, below the threshold of the default mic sensitivity (-83 dB).
     */
    protected void play(double hz, long ms, BooleanSupplier done) throws InterruptedException {
        tone = hz == 0 ? 60 : hz;
        amplitude = hz == 0 ? 2 : 12000;
        waitFor(ms, done);
    }

    protected static SoundPool soundPool(Object player) {
        return ReflectionHelpers.getField(player, "soundPool");
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The labels of the six string buttons of a needle screen; "-" for a button laid out with no width. */
    protected static String buttons(Activity activity) {
        idle();
        StringBuilder labels = new StringBuilder();
        for (int id : new int[] {R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4,
                R.id.imageButton5, R.id.imageButton6}) {
            labels.append(activity.findViewById(id).getWidth() > 0 ? text(activity, id) : "-").append('|');
        }
        return labels.toString();
    }

    /** Taps a row of a settings list; returns the dialog it opened, if any. */
    protected static AlertDialog tap(ListView list, int row) {
        idle();
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks an item of a dialog's list. */
    protected static void pick(AlertDialog dialog, int listId, int item) {
        ListView items = dialog.findViewById(listId);
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        idle();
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

    /** Note, octave, sharp, frequency, then the two notes left and the two right of it. */
    protected static String display(Activity activity) {
        ViewGroup texts = (ViewGroup) activity.findViewById(R.id.pitchNameTextView).getParent();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < texts.getChildCount(); i++) {
            shown.append(((TextView) texts.getChildAt(i)).getText()).append('|');
        }
        return shown.toString();
    }

    /** Draws frames; returns the first argument of the last GL call named call. */
    protected static float drawn(String call, int frames, Consumer<GL10> frame) {
        float[] value = new float[1];
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals(call)) {
                        value[0] = (Float) args[0];
                    }
                    return null;
                });
        for (int i = 0; i < frames; i++) {
            frame.accept(gl);
        }
        return value[0];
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
