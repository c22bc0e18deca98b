/*
 * Drives the tuning list and the add-tuning screen through Robolectric with real touch events on a
 * clock that only moves when the test moves it. pump advances that clock in 10 ms steps and runs
 * queued main-looper work, and every helper that touches a view pumps afterwards so that
 * animations and delayed clicks finish. Screens opened with startActivityForResult are launched
 * from the queued intent by startRequested, and their results are handed back by returnTo, so each
 * test walks the same chain of screens a user would. restart re-runs the loading of saved tunings,
 * order and choice, so asserts after it check what was saved.
 */
package com.welridex.guitartuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.e.b.launch.AddTuningActivity;
import com.e.b.launch.InstrumentSelectActivity;
import com.e.b.launch.TunerActivity;
import com.tuner.app.settings.AppSettings;
import com.welridex.guitartuner.main.MainActivity;

import app.cache.CacheManager;

import java.time.Duration;
import java.util.Arrays;

import lib.cloud.service.api.model.NoteSequence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The tunings list (pick, drag, delete) and the add-tuning screen. */
@RunWith(RobolectricTestRunner.class)
public class TuningListTest extends ScreenTest {

    /**
     * A 50 ms hold is well under the long-press timeout, so press with it lands as a tap.
     */
    private static final int TAP = 50;
    /**
     * Holds 200 ms past the platform long-press timeout, so the long press has fired before the
     * finger lifts.
     */
    private static final int LONG = ViewConfiguration.getLongPressTimeout() + 200;

    /** A started screen pumps the clock: idling never finishes here. */
    @Override
    protected void settle() {
        // Fifty ms of clock through pump, that is five 10 ms steps of posted work.
        pump(50);
    }

    /** Starts the screen the activity asked for with startActivityForResult. */
    private <T extends Activity> T startRequested(Activity from, Class<T> type) {
        // Takes the intent of the next queued startActivityForResult call, so the click just
        // before must have asked for a screen.
        return start(type, shadowOf(from).getNextStartedActivityForResult().intent);
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void returnTo(Activity from, Activity finished) {
        // Only a finishing screen has a result to hand back, and the assert catches a screen that
        // stayed open.
        assertTrue(finished.isFinishing());
        // The finished screen's own intent goes back with its result code, and the pump that
        // follows lets the caller react and redraw.
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), null);
        pump(50);
    }

    /** The start-up loading, as after a restart: saved tunings, order and choice read again. */
    private void restart() {
        // Calling both loaders again makes later asserts check what was saved rather than what the
        // screens left in memory.
        CacheManager.getInstance().init(app);
        AppSettings.load(app);
    }

    /** Runs posted work while the clock moves; the list's animations repost until their time is up. */
    private static void pump(int ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // For example, pump(50) moves the clock 10 ms five times and runs queued work after each
        // move.
        for (int t = 0; t < ms; t += 10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            // At most 20 tasks run per step, so a task that reposts itself with no delay cannot
            // hold the loop forever; the rest waits for the next step.
            for (int k = 0; k < 20 && !looper.isIdle(); k++) {
                looper.runOneTask();
            }
        }
    }

    private static void touch(Activity a, int action, float x, float y) {
        // Down time and event time both come from the fake clock, so a hold is measured against
        // the time pump advances.
        long now = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Twenty ms pass after each event, so a drag of 30 moves spans 600 ms of clock.
        pump(20);
    }

    /** Row pos of the list, scrolled into view. */
    private static View row(ListView list, int pos) {
        // Only a row outside the visible range is scrolled to; a row already on screen leaves the
        // list where it is.
        if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition()) {
            list.setSelection(pos);
            pump(50);
        }
        // Children are indexed from the first visible row: with rows 3 to 9 on screen, pos 5 is
        // child 2.
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /** Check mark, name and notes of a row as shown. */
    private static String shown(ListView list, int pos) {
        View row = row(list, pos);
        // Gives text such as "✓ Drop D: D₂   A₂   D₃   G₃   B₃   E₄"; the check prefix appears
        // only while the select image is visible, and the notes are trimmed at both ends.
        return (row.findViewById(R.id.selectImageView).getVisibility() == View.VISIBLE ? "✓ " : "")
                + ((TextView) row.findViewById(R.id.tuningTitleTextView)).getText() + ": "
                + ((TextView) row.findViewById(R.id.tuningDetailTextView)).getText().toString().trim();
    }

    private static ListView rows(Activity a) {
        return a.findViewById(R.id.instrumentListView);
    }

    /** Labels of the string buttons in a view, by their index tags. */
    private static String strings(View head) {
        StringBuilder labels = new StringBuilder();
        // Tags are boxed Integers 0, 1, 2 and so on, and the walk stops at the first tag it cannot
        // find, so a gap hides every later string.
        for (int i = 0; head.findViewWithTag(i) != null; i++) {
            labels.append(((Button) head.findViewWithTag(i)).getText()).append(' ');
        }
        // Six labels E, A, D, G, B, E give "E A D G B E", and trim drops the trailing space.
        return labels.toString().trim();
    }

    /** Touches a row for holdMs, then lifts the finger or cancels the touch. */
    private static void press(Activity a, ListView list, int pos, int holdMs, int endAction) {
        int[] at = new int[2];
        View row = row(list, pos);
        row.getLocationOnScreen(at);
        // x stays at 60 px, and y is the middle of the row taken from its position on screen.
        touch(a, MotionEvent.ACTION_DOWN, 60, at[1] + row.getHeight() / 2f);
        pump(holdMs);
        // ACTION_UP ends the touch as a tap or a long press; ACTION_CANCEL ends it without a lift.
        touch(a, endAction, 60, at[1] + row.getHeight() / 2f);
        // 300 ms lets click handling, dialogs and list animations run before the caller asserts.
        pump(300);
    }

    /** Taps string i of the add-tuning head, picks note; returns the note the picker opened at. */
    private static String pickNote(AddTuningActivity a, int i, int note) {
        // The string button is found by its index tag under boardContainer, the same tags strings
        // walks.
        a.findViewById(R.id.boardContainer).findViewWithTag(i).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.pitchNamePicker);
        // The value is read before setValue, so the caller can check which note the picker opened
        // at.
        String opened = picker.getDisplayedValues()[picker.getValue()];
        // Picker values run 9 below the note numbers, so note 43 sets value 34.
        picker.setValue(note - 9);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump(50);
        return opened;
    }

    private static NoteSequence custom(String id, String name, Integer... notes) {
        NoteSequence tuning = new NoteSequence();
        tuning.id = id;
        tuning.type = 2;
        tuning.n = name;
        // knl holds the note numbers in string order.
        tuning.knl = Arrays.asList(notes);
        return tuning;
    }

    private void saveChoice(int index) {
        // commit writes at once, unlike apply, so the following restart reads the new index.
        app.getSharedPreferences("welridex", Activity.MODE_PRIVATE).edit().putInt("gt", index).commit();
    }

    private static int count(View head) {
        int n = 0;
        // Counts consecutive index tags from 0, the same walk that strings makes.
        while (head.findViewWithTag(n) != null) {
            n++;
        }
        return n;
    }

    @Test
    public void needleTunerSettingsRowOpensTheListAndDropDIsKeptAfterRestart() {
        MainActivity needle = start(MainActivity.class, null);
        needle.findViewById(R.id.settingButton).performClick();
        // Position 2 of the settings list asks for the tunings list, which the next line starts.
        settingsList(needle).performItemClick(null, 2, 2);

        InstrumentSelectActivity list = startRequested(needle, InstrumentSelectActivity.class);
        ListView rows = rows(list);
        assertEquals("✓ Standard: E₂   A₂   D₃   G₃   B₃   E₄", shown(rows, 0));
        assertEquals("Drop D: D₂   A₂   D₃   G₃   B₃   E₄", shown(rows, 2));
        assertEquals(13, rows.getCount()); // 12 built-in tunings and the "add" row
        // Tapping Drop D picks it and finishes the list with a result for the needle screen.
        press(list, rows, 2, TAP, MotionEvent.ACTION_UP);
        returnTo(needle, list);
        // root holds the needle screen's string buttons, which are now relabelled.
        assertEquals("D A D G B E", strings(needle.findViewById(R.id.root)));

        // After reloading, new screens must show Drop D from the saved state alone.
        restart();
        assertEquals("D A D G B E", strings(start(MainActivity.class, null).findViewById(R.id.root)));
        assertEquals("✓ Drop D: D₂   A₂   D₃   G₃   B₃   E₄",
                shown(rows(start(InstrumentSelectActivity.class, null)), 2));
    }

    @Test
    public void stringTunerButtonOpensTheListAndTheHeadShowsThePick() {
        TunerActivity tuner = start(TunerActivity.class, null);
        View head = tuner.findViewById(R.id.instrumentHeadContainer);
        // Before any pick, the head shows the standard tuning.
        assertEquals("E A D G B E", strings(head));
        tuner.findViewById(R.id.chooseInstrumentButton).performClick();
        InstrumentSelectActivity list = startRequested(tuner, InstrumentSelectActivity.class);
        press(list, rows(list), 2, TAP, MotionEvent.ACTION_UP);
        returnTo(tuner, list);
        // The button shows the name of the picked tuning.
        assertEquals("Drop D", ((TextView) tuner.findViewById(R.id.chooseInstrumentButton)).getText());
        assertEquals("D A D G B E", strings(head));
    }

    @Test
    public void editModeDragMovesARowTheChoiceFollowsAndTheOrderIsKept() {
        // Index 2, Drop D, is chosen before the drag.
        saveChoice(2);
        restart();
        InstrumentSelectActivity list = start(InstrumentSelectActivity.class, null);
        ListView rows = rows(list);
        View handle = row(rows, 0).findViewById(R.id.dragView);
        assertEquals(View.GONE, handle.getVisibility());
        list.findViewById(R.id.sortButton).performClick();
        pump(50);
        handle = row(rows, 0).findViewById(R.id.dragView);
        assertEquals(View.VISIBLE, handle.getVisibility());

        // Drag Standard by its handle three rows down.
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        // The touch starts at the centre of the handle, in screen coordinates.
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        float rowHeight = row(rows, 0).getHeight();
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 30; step++) {
            // Thirty moves of 3.4/30 row heights each carry the finger 3.4 rows down; step 15 is
            // 1.7 rows below the start.
            touch(list, MotionEvent.ACTION_MOVE, x, y + step * rowHeight * 3.4f / 30);
        }
        touch(list, MotionEvent.ACTION_UP, x, y + rowHeight * 3.4f);
        // A full second of clock lets the drop finish.
        pump(1000);
        // Rows 1 to 3 each move up one: Tenor Ukulele takes row 0 and Drop D row 1, while Standard
        // lands in row 3.
        assertEquals("Tenor Ukulele: G₄   C₄   E₄   A₄", shown(rows, 0));
        // The check mark moves with Drop D, so the chosen index goes from 2 to 1.
        assertEquals("✓ Drop D: D₂   A₂   D₃   G₃   B₃   E₄", shown(rows, 1));
        assertEquals("Standard: E₂   A₂   D₃   G₃   B₃   E₄", shown(rows, 3));

        restart();
        // The reloaded order and index match the screen, so the saved order itself changed.
        assertEquals("d-ukulele-standard", AppSettings.tunings.get(0).id);
        assertEquals("d-guitar-standard", AppSettings.tunings.get(3).id);
        assertEquals(1, AppSettings.selectedIndex);
    }

    @Test
    public void longPressDeletesOnlyCustomTuningsAndTheChoiceFollowsById() {
        // Two custom tunings follow the 12 built-in ones at rows 12 and 13, with the add row after
        // them.
        CacheManager.getInstance().addTuning(custom("a", "Mine A", 40, 45, 50, 55, 59, 64));
        CacheManager.getInstance().addTuning(custom("b", "Mine B", 55, 48, 52, 59));
        // Index 13 picks Mine B.
        saveChoice(13);
        restart();
        InstrumentSelectActivity list = start(InstrumentSelectActivity.class, null);
        ListView rows = rows(list);
        assertEquals("Mine A: E₃   A₃   D₄   G₄   B₄   E₅", shown(rows, 12));
        assertEquals("✓ Mine B: G₄   C₄   E₄   B₄", shown(rows, 13));

        // A built-in tuning offers nothing, and a sideways swipe does not remove it.
        press(list, rows, 0, LONG, MotionEvent.ACTION_CANCEL);
        // No dialog has opened in this test yet, so the long press on a built-in row offered
        // nothing.
        assertNull(ShadowDialog.getLatestDialog());
        int[] at = new int[2];
        row(rows, 0).getLocationOnScreen(at);
        // Nine touches from x 20 to 340 in steps of 40 px.
        for (int x = 20; x <= 340; x += 40) { // ends off the list, so it is no tap
            touch(list, x == 20 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, at[1] + 32);
        }
        touch(list, MotionEvent.ACTION_UP, 340, at[1] + 32);
        pump(1000);
        // Still 15 rows: 12 built-in, 2 custom and the add row.
        assertEquals(15, rows.getCount());
        assertEquals("Standard: E₂   A₂   D₃   G₃   B₃   E₄", shown(rows, 0));

        // A long press on Mine A, which is not the chosen tuning.
        press(list, rows, 12, LONG, MotionEvent.ACTION_UP);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete", menu.getListView().getAdapter().getItem(0));
        menu.getListView().performItemClick(null, 0, 0);
        pump(1000);
        assertEquals(14, rows.getCount());
        // Mine B moves up from row 13 to row 12 and keeps the check, so the choice follows the
        // tuning's id rather than its index.
        assertEquals("✓ Mine B: G₄   C₄   E₄   B₄", shown(rows, 12));
        restart();
        // The 12 built-in tunings plus Mine B.
        assertEquals(13, AppSettings.tunings.size());
        assertEquals("Mine B", AppSettings.getTuning().n);

        // Deleting the chosen tuning falls back to the first one.
        list = start(InstrumentSelectActivity.class, null);
        rows = rows(list);
        // Row 12 is now Mine B, the chosen tuning.
        press(list, rows, 12, LONG, MotionEvent.ACTION_UP);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        pump(1000);
        assertEquals("✓ Standard: E₂   A₂   D₃   G₃   B₃   E₄", shown(rows, 0));
        restart();
        assertEquals(12, AppSettings.tunings.size());
        // Index 0 is Standard.
        assertEquals(0, AppSettings.selectedIndex);
    }

    @Test
    public void addTuningSavesAUkuleleTuningThatIsListedChosenAndKept() {
        TunerActivity tuner = start(TunerActivity.class, null);
        tuner.findViewById(R.id.chooseInstrumentButton).performClick();
        InstrumentSelectActivity list = startRequested(tuner, InstrumentSelectActivity.class);
        ListView rows = rows(list);
        // With 12 built-in rows and no custom ones, row 12 is the add row.
        press(list, rows, 12, TAP, MotionEvent.ACTION_UP); // the "add" row

        AddTuningActivity add = startRequested(list, AddTuningActivity.class);
        View head = add.findViewById(R.id.boardContainer);
        // The head starts with six strings; spinner position 1 switches it to four.
        assertEquals(6, count(head));
        ((Spinner) add.findViewById(R.id.instrumentSpinner)).setSelection(1);
        pump(50);
        assertEquals(4, count(head));
        // The unset first string opens the picker at A₄, and note 43 goes in.
        assertEquals("A₄", pickNote(add, 0, 43));
        pickNote(add, 1, 48);
        pickNote(add, 2, 52);
        pickNote(add, 3, 57);
        assertEquals("G C E A", strings(head));
        ((EditText) add.findViewById(R.id.tuningNameEditText)).setText("Low G");
        add.findViewById(R.id.saveButton).performClick();
        returnTo(list, add);
        // The saved tuning takes row 12, ahead of the add row.
        assertEquals("Low G: G₃   C₄   E₄   A₄", shown(rows, 12));

        // Tapping it picks it and finishes the list with the result for the tuner.
        press(list, rows, 12, TAP, MotionEvent.ACTION_UP);
        returnTo(tuner, list);
        assertEquals("Low G", ((TextView) tuner.findViewById(R.id.chooseInstrumentButton)).getText());
        assertEquals("G C E A", strings(tuner.findViewById(R.id.instrumentHeadContainer)));

        restart();
        assertEquals("Low G", AppSettings.getTuning().n);
        // knl keeps the notes in the order the strings were picked.
        assertEquals(Arrays.asList(43, 48, 52, 57), AppSettings.getTuning().knl);
        // The saved instrument type matches spinner position 1.
        assertEquals(1, AppSettings.getInstrumentType());
    }

    @Test
    public void saveRefusesAnEmptyNameAnUnsetStringAndTwoEqualNotes() {
        AddTuningActivity add = start(AddTuningActivity.class, null);
        ((Spinner) add.findViewById(R.id.instrumentSpinner)).setSelection(1);
        pump(50);
        View save = add.findViewById(R.id.saveButton);
        // The first refusal comes with the name still empty.
        save.performClick();
        assertEquals(add.getString(R.string.pleaseInputTuningName), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.tuningNameEditText)).setText("Twice");
        // Only strings 0 to 2 get notes; string 3 stays unset.
        pickNote(add, 0, 43);
        pickNote(add, 1, 48);
        pickNote(add, 2, 52);
        save.performClick();
        assertEquals(add.getString(R.string.pleaseFinishAllString), ShadowToast.getTextOfLatestToast());

        // A set string reopens the picker at its note.
        assertEquals("C₄", pickNote(add, 1, 48));
        // String 3 gets 43, the same note as string 0.
        pickNote(add, 3, 43);
        save.performClick();
        assertEquals(add.getString(R.string.twoStringShouldNotSame), ShadowToast.getTextOfLatestToast());
        // A refused save leaves the screen open.
        assertFalse(add.isFinishing());
        restart();
        // Nothing was saved, so only the 12 built-in tunings remain.
        assertEquals(12, AppSettings.tunings.size());
    }
}
