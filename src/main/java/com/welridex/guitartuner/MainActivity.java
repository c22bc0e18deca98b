/*
 * Runs the tuner screen. It builds the meter, note labels, string buttons and settings dialogs in
 * code, loads saved settings into AppSettings, and starts AudioInput with this activity as its
 * listener. Each onPitchDetected call sets a needle target and a plan of shrinking steps.
 * PitchRenderer's GL thread then calls draw every frame, which takes one step, rotates the needle
 * and picks its colour. Opening the settings panel pauses the engine and zeroes the statics that
 * shareRenderState copies into com.welridex.guitartuner.main.MainActivity. Closing it restores
 * those statics, saves two settings and resumes the engine.
 */
package com.welridex.guitartuner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.log.util.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.welridex.guitartuner.activity.WebViewActivity;
import com.welridex.guitartuner.adapter.TuningAdapter;
import com.welridex.guitartuner.adapter.MenuAdapter;
import com.welridex.guitartuner.adapter.PairChoiceAdapter;
import com.welridex.guitartuner.adapter.SolmiAdapter;
import com.welridex.guitartuner.adapter.PlaceholderAdapter;
import com.tuner.app.audio.AudioInput;
import com.tuner.app.audio.SignalListener;
import com.tuner.app.egl.EglConfigChooser;
import com.e.b.gl.TitleRenderer;
import com.e.b.gl.ButtonRenderer;
import com.e.b.gl.VolumeBarRenderer;
import com.e.b.gl.PitchRenderer;
import com.e.b.gl.NeedleRenderer;
import com.tuner.app.settings.AppSettings;
import com.e.b.music.NoteSoundPlayer;
import com.e.b.music.NoteNames;
import com.welridex.guitartuner.main.GlDrawCallback;
import org.welridex.sdk.AppSdkManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * The tuner screen. It receives pitch and level callbacks from AudioInput, supplies per-frame
 * needle state to PitchRenderer, and hosts the settings menu and its dialogs.
 */
public class MainActivity extends Activity  implements GlDrawCallback, SignalListener {

    private RelativeLayout mainLayout;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout displayLayout;
    /**
     * Shown by themes 1 to 4 and hidden by theme 0 in applyTheme. It is drawn on top, transparent,
     * behind the title text.
     */
    private GLSurfaceView titleSurfaceView;
    private ImageView iconView;
    private TextView titleView;
    private RelativeLayout settingButton;
    private ImageView settingIcon;
    private RelativeLayout meterLayout;
    /**
     * Large name of the detected note. octaveView sits to its right aligned to its bottom, and
     * sharpView sits to its right aligned to its top.
     */
    private TextView pitchNameView;
    private TextView octaveView;
    private TextView sharpView;
    private TextView frequencyView;
    /**
     * The left views show the notes one and two semitones below the current one, and the right
     * views the two above. updateNoteLabels fills all twelve from one index.
     */
    private TextView leftNoteView;
    private TextView leftOctaveView;
    private TextView leftSharpView;
    private TextView leftNextNoteView;
    private TextView leftNextOctaveView;
    private TextView leftNextSharpView;
    private TextView rightNoteView;
    private TextView rightOctaveView;
    private TextView rightSharpView;
    private TextView rightNextNoteView;
    private TextView rightNextOctaveView;
    private TextView rightNextSharpView;
    private RelativeLayout buttonLayout;
    private GLSurfaceView buttonSurfaceView;
    private ButtonRenderer buttonRenderer;
    /**
     * Needle surface, whose renderer is given this activity as its draw callback. dialView is
     * added after it with the same size and place.
     */
    private GLSurfaceView needleView;
    private GLSurfaceView dialView;
    /**
     * Settings list laid over the screen below the title. Its visibility follows settingsOpen
     * through openSettingsPanel and closeSettingsPanel.
     */
    private ListView menuList;
    private LinearLayout micLayout;
    private AlertDialog micDialog;
    private LinearLayout themeLayout;
    private AlertDialog themeDialog;
    private LinearLayout guitarLayout;
    private AlertDialog guitarDialog;
    private LinearLayout scaleLayout;
    private AlertDialog scaleDialog;
    private LinearLayout pitchTypeLayout;
    private AlertDialog pitchTypeDialog;
    private LinearLayout helpLayout;
    private AlertDialog helpDialog;
    private LinearLayout versionLayout;
    private AlertDialog versionDialog;
    /**
     * Input level bar. onLevelChanged feeds it each sample, and its threshold is taken again from
     * AppSettings when the settings panel closes.
     */
    private VolumeBarRenderer meterRenderer;
    /**
     * Buttons 1 to 6 give indices 0 to 5, which onSoundButtonClick and buttonLabel pass to
     * AppSettings.getButtonString.
     */
    private Button bottomButton1;
    private Button bottomButton2;
    private Button bottomButton3;
    private Button bottomButton4;
    private Button bottomButton5;
    private Button bottomButton6;
    /**
     * Created and started in initAudioEngine, paused while settings are open, and stopped in
     * onPause.
     */
    private AudioInput audioEngine;

    /**
     * Needle angle in degrees; 0 is centred and positive turns clockwise. It is changed only by
     * draw stepping toward targetAngle.
     */
    float currentAngle;
    /**
     * 1 while draw still has steps to take toward targetAngle, and 0 once they run out. Each new
     * target sets it back to 1.
     */
    int animating;
    int frameCount;
    /**
     * Degrees added on the next frame. It starts at stepCount × stepDecrement and loses one
     * stepDecrement per frame, so the needle moves fast at first and slows near the target.
     */
    double stepAngle;
    /**
     * Amount by which the step shrinks each frame. It has the sign of the move, so comparing
     * stepAngle with it works for both directions.
     */
    double stepDecrement;
    double[] angleHistory;
    int frameIndex;
    /**
     * Display refresh rate in whole frames per second. It is read only to derive acceleration.
     */
    static int refreshRate;
    /**
     * Per-frame acceleration in degrees, 160 / (r × (r + 1)); at r = 60 that is 160 / 3660 ≈
     * 0.0437. A smaller value gives more steps for the same swing.
     */
    double acceleration;
    /**
     * Number of steps planned for the current move, at least 1.
     */
    int stepCount;
    /**
     * Scale from pitch offset to angle: targetAngle = -80 × offset / -100, so an offset of 100
     * gives 80 degrees and an offset of -100 gives -80.
     */
    double minAngle;
    double targetAngle;
    /**
     * Angle before the latest step, written by draw.
     */
    double previousAngle;
    /**
     * AppSettings.getStringCount() while the tuner shows and 0 while the settings panel is open.
     */
    static public int stringCount;

    /**
     * 4, 18, 4 and 6 while the tuner shows, and all 0 while settings are open. shareRenderState
     * passes displayLeft, displayRight and displayTop on.
     */
    public static int displayLeft;
    public static int displayRight;
    public static int displayTop;
    public static int displayBottom;
    double lastFrequency;
    /**
     * Scaled from the screen width against a 640-pixel base and kept at 3 px or more.
     * shareRenderState passes it on.
     */
    public static float thickLineWidth;
    /**
     * Same width scaling at a quarter of the thick width, kept at 1 px or more.
     */
    public static float thinLineWidth;
    /**
     * Initial octave label. It matches currentNoteIndex 57, since 57 / 12 = 4.
     */
    static String octave = "4";

    /**
     * Palette of the current theme, copied from AppSettings.palettes by initUi and
     * themeSelectListener. draw colours the needle with the primary or secondary colour, and
     * shareRenderState forwards the tertiary colour.
     */
    public static float primaryRed;
    public static float primaryGreen;
    public static float primaryBlue;
    public static float primaryAlpha;
    public static float secondaryRed;
    public static float secondaryGreen;
    public static float secondaryBlue;
    public static float tertiaryRed;
    public static float tertiaryGreen;
    public static float tertiaryBlue;
    public static float tertiaryAlpha;
    public static float quaternaryAlpha;

    /**
     * Semitone index of the last shown note: index % 12 picks the name and index / 12 the octave.
     * It is kept so that a change of note names can redraw the labels without waiting for new
     * audio.
     */
    private int currentNoteIndex;
    boolean paused;
    /**
     * True while the settings list is shown. The gear, the menu key and Back all read it to decide
     * between opening and closing.
     */
    private boolean settingsOpen;
    /**
     * Indexed like noteNames. Indices 1, 3, 6, 8 and 10 hold the sharp sign and the rest are
     * empty, so name plus sign spells the full note.
     */
    private static final String[] sharpSigns = new String[] {"","\u266F","","\u266F","","","\u266F","","\u266F","","\u266F",""};
    /**
     * Row 0 holds letter names and row 1 solfège names, selected by AppSettings.noteNameSystem.
     * Sharp positions repeat the natural name because the sign comes from sharpSigns.
     */
    private static final String[][] noteNames = new String[][] {
        new String[] {"C","C","D","D","E","F","F","G","G","A","A","B"},
        new String[] {"Do","Do","Re","Re","Mi","Fa","Fa","Sol","Sol","La","La","Si"}};

    /**
     * Adapters for the settings list and the four choice dialogs. Each listener calls
     * notifyDataSetChanged on its own adapter and on menuAdapter, so both the list and the menu
     * row show the new choice.
     */
    MenuAdapter menuAdapter;
    PlaceholderAdapter themeAdapter;
    TuningAdapter guitarAdapter;
    SolmiAdapter scaleAdapter;
    PairChoiceAdapter pitchTypeAdapter;
    /**
     * Time of the last Back press that showed the exit hint. 0 means no press yet.
     */
    long lastBackPressTime;
    /**
     * Set by onPause, so that onResume restarts the engine only after a pause. The first start
     * already happened in initUi.
     */
    boolean wasPaused;
    /**
     * Slider value not yet applied. The seek bar writes it, and OK or any dismissal of the
     * microphone dialog copies it to AppSettings.
     */
    int micSensitivity;
    /**
     * Frequency text shown before the first pitch arrives.
     */
    private String referenceHzText="440.0Hz";

    /**
     * Created by createAdBanner 200 ms after initUi, so code that runs earlier, such as the
     * settings panel toggles, checks it for null.
     */
    private AdView adView;
    private RelativeLayout rootLayout;
    private ImageView unreadNoticeView;

    private ArrayList<String> pendingNotes=new ArrayList<String>();


    /**
     * Created while the activity is constructed on the UI thread, so its messages run there.
     * Message 275 shows the cannot-initialize toast and 277 builds the ad banner.
     */
    Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 273) {

            } else if (msg.what == 275) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.cannotinitializing), Toast.LENGTH_LONG).show();
            } else if (msg.what == 277) {
                createAdBanner();
            } else if (msg.what == 278) {
            }
        }
    };

    /**
     * OK button of the microphone dialog. The dismiss listener set in initUi then runs and repeats
     * the same copy.
     */
    DialogInterface.OnClickListener micConfirmListener =  new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            AppSettings.micSensitivity=micSensitivity;
            menuAdapter.notifyDataSetChanged();
        }};

    /**
     * Does nothing. It only makes the builder create the calibrate dialog's buttons; the real
     * listeners are attached to them after show.
     */
    DialogInterface.OnClickListener noopListener =  new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }};

    /**
     * Plays the note of the pressed string button with the current instrument type. The button's
     * place in the row goes through AppSettings.getButtonString to a string of the current tuning,
     * and a negative string plays nothing.
     */
    public void onSoundButtonClick(View view) {
        // The buttons are not tagged: their place in the row gives the string.
        int string = AppSettings.getButtonString(java.util.Arrays.asList(bottomButton1, bottomButton2,
                bottomButton3, bottomButton4, bottomButton5, bottomButton6).indexOf(view));
        if (string >= 0) {
            NoteSoundPlayer.getInstance().playNote(AppSettings.getInstrumentType(), AppSettings.getTuning().knl.get(string));
        }
    }

    /**
     * Settings rows map to actions through MenuAdapter.actionIds, so reordering the adapter's rows
     * changes which dialog a tap opens. An exception thrown by any action is caught below and
     * dropped.
     */
    AdapterView.OnItemClickListener menuItemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                switch (MenuAdapter.actionIds[position]) {
                    case 0:
                        micDialog.show();
                        break;
                    case 1: {
                        // A fresh calibrate dialog is built on every tap. It starts with the
                        // current reference frequency and the cursor at the end of the text.
                        LayoutInflater inflater = getLayoutInflater();
                        RelativeLayout dialogView = (RelativeLayout) inflater.inflate(R.layout.dialog_calibrate, null);
                        final android.widget.EditText editText = (android.widget.EditText) dialogView.findViewById(R.id.editText1);
                        editText.setText(NoteNames.formatValue(AppSettings.referenceFrequency));
                        editText.setSelection(editText.getText().toString().length());

                        AlertDialog calibrateDialog=new AlertDialog.Builder(MainActivity.this)
                                .setTitle(R.string.calibrate)
                                .setPositiveButton(getResources().getString(android.R.string.ok), noopListener)
                                .setNegativeButton(getResources().getString(android.R.string.cancel), noopListener)
                                .setNeutralButton(getResources().getString(R.string.reset), noopListener)
                                .setView(dialogView).create();
                        // show must come before getButton, because the dialog creates its button
                        // views only when it is shown and getButton returns null before that.
                        calibrateDialog.show();

                        // Setting the click listener on the button view replaces the dialog's own
                        // handler, so OK no longer closes the dialog by itself.
                        // CalibrateConfirmListener dismisses it only for a valid value. Cancel
                        // keeps noopListener and closes as usual.
                        calibrateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new CalibrateConfirmListener(calibrateDialog, editText));
                        calibrateDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new CalibrateResetListener(calibrateDialog, editText));

					}
					break;
                    case 2:
                        guitarDialog.show();
                        break;
                    case 3:
                        scaleDialog.show();
                        break;
                    case 4:
                        pitchTypeDialog.show();
                        break;
                    case 5:
                        themeDialog.show();
                        break;
                    case 6:
                        helpDialog.show();
                        break;
                    case 7: {
                        // Opens the privacy page inside WebViewActivity.
                        openUrl("http://www.tunerapp.example/privacy-policy/tuners");
                    }
                    break;
                    case 8:
                        versionDialog.show();
                        break;
                    case 9:
                        onOtherPlaceholderAction();
                        break;
					case 10:
						onPlaceholderAction();
						break;
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Shows a page in WebViewActivity, passing the address in the "contentUrl" extra. The
     * fade-and-zoom pair replaces the default opening animation.
     */
    private void openUrl( String url) {
        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
        intent.putExtra("contentUrl", url);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.activity_fade_in_and_zoom, R.anim.activity_keep);
    }

    private void onPlaceholderAction() {
    }

    private void onOtherPlaceholderAction() {
    }

    /**
     * Chooses a tuning and saves its position under "gt". selectedIndex is set first because
     * updateButtonLayout and refreshButtonLabels both read the button mode and string notes from
     * AppSettings.
     */
    AdapterView.OnItemClickListener guitarSelectListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AppSettings.selectedIndex = position;
            menuAdapter.notifyDataSetChanged();
            guitarAdapter.notifyDataSetChanged();
            // commit writes the preference file synchronously before the dialog is dismissed.
            getSharedPreferences("welridex", Context.MODE_PRIVATE).edit().putInt("gt", position).commit();
            guitarDialog.dismiss();
            updateButtonLayout();
            refreshButtonLabels();
        }};

    /**
     * Chooses a theme and saves it under "tt". applyTheme restyles the views only, so the palette
     * floats are copied here before shareRenderState forwards the new tertiary colour to the
     * renderers. draw picks up the primary and secondary colours on its next frame.
     */
    AdapterView.OnItemClickListener themeSelectListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            getSharedPreferences("welridex", Context.MODE_PRIVATE).edit().putInt("tt", position).commit();
            themeAdapter.notifyDataSetChanged();
            menuAdapter.notifyDataSetChanged();
            themeDialog.dismiss();
            AppSettings.themeIndex = position;
            applyTheme(position);
            primaryRed=AppSettings.palettes[position].primaryRed;
            primaryGreen=AppSettings.palettes[position].primaryGreen;
            primaryBlue=AppSettings.palettes[position].primaryBlue;
            primaryAlpha=AppSettings.palettes[position].primaryAlpha;
            secondaryRed=AppSettings.palettes[position].secondaryRed;
            secondaryGreen=AppSettings.palettes[position].secondaryGreen;
            secondaryBlue=AppSettings.palettes[position].secondaryBlue;
            tertiaryRed=AppSettings.palettes[position].tertiaryRed;
            tertiaryGreen=AppSettings.palettes[position].tertiaryGreen;
            tertiaryBlue=AppSettings.palettes[position].tertiaryBlue;
            tertiaryAlpha=AppSettings.palettes[position].tertiaryAlpha;
            quaternaryAlpha=AppSettings.palettes[position].quaternaryAlpha;
            shareRenderState();
        }};

    /**
     * Chooses letter (0) or solfège (1) note names and saves the choice under "sp".
     * refreshButtonLabels also resizes the button text, since solfège names are longer.
     */
    AdapterView.OnItemClickListener scaleSelectListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AppSettings.noteNameSystem = position;
            menuAdapter.notifyDataSetChanged();
            scaleAdapter.notifyDataSetChanged();
            getSharedPreferences("welridex", Context.MODE_PRIVATE).edit().putInt("sp", position).commit();
            scaleDialog.dismiss();
            refreshButtonLabels();
            // Note names depend on AppSettings.noteNameSystem, so the current note and its neighbours are
            // redrawn from the stored index. There is no need to wait for the next pitch.
            pitchNameView.setText(noteNames[AppSettings.noteNameSystem][(currentNoteIndex + 12) % 12]);
            // Rebuilds the four neighbour labels in the new name system from the same stored
            // index.
            updateNoteLabels(currentNoteIndex);

        }};

    /**
     * Chooses the sound type and saves it under "pt" as well as in AppSettings.soundType.
     */
    AdapterView.OnItemClickListener pitchTypeSelectListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AppSettings.soundType = position;
            menuAdapter.notifyDataSetChanged();
            pitchTypeAdapter.notifyDataSetChanged();
            getSharedPreferences("welridex", Context.MODE_PRIVATE).edit().putInt("pt", position).commit();
            pitchTypeDialog.dismiss();
        }};

    /**
     * The gear button toggles the panel. The menu key does the same through onMenuOpened, and Back
     * closes it in onKeyDown.
     */
    View.OnClickListener settingsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(android.view.View v) {
            if (settingsOpen) {
                closeSettingsPanel();
            }
            else {
                openSettingsPanel();
            }

        }};

    /**
     * Returning false keeps the system options menu from showing, so the menu key only toggles the
     * settings panel.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (settingsOpen) {
            closeSettingsPanel();
        }
        else {
            openSettingsPanel();
        }
        return false;
    }

    /**
     * Puts the tuner view back. The render counts and stringCount are restored before
     * shareRenderState, the list hides and the banner returns. Mic sensitivity and reference
     * frequency are saved here rather than when chosen; the other settings are saved by their own
     * listeners.
     */
    private void closeSettingsPanel() {
        displayLeft = 4;
        displayRight = 18;
        displayTop = 4;
        displayBottom = 6;
        stringCount = AppSettings.getStringCount();
        shareRenderState();
        menuList.setVisibility(View.INVISIBLE);
        if (adView != null)
            adView.setVisibility(View.VISIBLE);

        // Each edit and commit pair is its own synchronous write, one for "nl" and one for "af".
        SharedPreferences settings = getSharedPreferences("welridex", Context.MODE_PRIVATE);
        settings.edit().putInt("nl", AppSettings.micSensitivity).commit();
        settings.edit().putFloat("af", AppSettings.referenceFrequency).commit();
        // A calibration accepted in the menu only updates AppSettings. It is written to "af" and
        // handed to the engine here, when the settings panel closes.
        audioEngine.referenceFrequency=AppSettings.referenceFrequency;

        // The threshold depends on the sensitivity chosen in the dialog, so a new value reaches
        // the level bar only when the panel closes.
        meterRenderer.setThreshold(AppSettings.getMicThreshold());

        settingsOpen = false;
        // The engine resumes last, after it has been given the new reference frequency.
        if (audioEngine!=null) {
            audioEngine.resume();
        }
    }

    /**
     * Covers the meter with the settings list. The render counts and stringCount are zeroed and
     * shared before settingsOpen is set, and the engine is paused while the list is shown.
     */
    private void openSettingsPanel() {
        menuList.setVisibility(View.VISIBLE);
        if (adView != null)
            adView.setVisibility(View.INVISIBLE);
        displayLeft = 0;
        displayRight = 0;
        displayTop = 0;
        displayBottom = 0;
        stringCount = 0;
        shareRenderState();
        settingsOpen = true;
        if (audioEngine!=null) {
            audioEngine.pause();
        }
    }

    /**
     * The program's renderers draw with the statics of com.welridex.guitartuner.main.MainActivity;
     * while this screen shows, they get this screen's draw counts, line width and dial colour.
     */
    private void shareRenderState() {
        // The values are copied crosswise: displayLeft goes to padTop, displayRight to padBottom
        // and displayTop to padLeft.
        com.welridex.guitartuner.main.MainActivity.padTop = displayLeft;
        com.welridex.guitartuner.main.MainActivity.padBottom = displayRight;
        com.welridex.guitartuner.main.MainActivity.padLeft = displayTop;
        com.welridex.guitartuner.main.MainActivity.minStrokeWidth = thickLineWidth;
        com.welridex.guitartuner.main.MainActivity.pitchDimMin = tertiaryRed;
        com.welridex.guitartuner.main.MainActivity.pitchDimMid = tertiaryGreen;
        com.welridex.guitartuner.main.MainActivity.pitchDimMax = tertiaryBlue;
    }

    /**
     * This activity is passed twice: as the context and as the SignalListener that receives level,
     * pitch and message callbacks. The reference frequency is set before start, so detection
     * begins with the saved value.
     */
    private void initAudioEngine() {
        audioEngine=new AudioInput(this, this);
        audioEngine.mode = 0;
        audioEngine.referenceFrequency=AppSettings.referenceFrequency;
        audioEngine.autoStart=false;
        audioEngine.start();
    }

    /**
     * Order matters here. Preferences are loaded into AppSettings before any view reads them.
     * menuList exists before applyTheme styles it. acceleration is computed before the engine
     * starts, so a pitch arriving early finds a valid step plan.
     */
    private void initUi() {
        // Needle state starts centred and idle. The first swing is planned at the end of this
        // method.
        currentAngle = 0;
        animating = 0;
        frameCount = 0;
        stepAngle = 0;
        stepDecrement = 0;
        angleHistory = new double[3];
        angleHistory[0] = angleHistory[1] = angleHistory[2] = 0;
        frameIndex = 0;
        minAngle = -80;
        lastFrequency = 0;
        previousAngle = 0;
        paused = false;
        settingsOpen = false;
        displayLeft = 4;
        displayRight = 18;
        displayTop = 4;
        displayBottom = 6;

        // Line widths scale against 640 px. A 1080 px screen gives 10.125 and 2.53. A 320 px
        // screen gives 3 and 0.75, and the thin width is raised to its floor of 1.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        thickLineWidth = 6f * width / 640;
        if (thickLineWidth <= 3f) {
            thickLineWidth = 3f;
        }
        thinLineWidth = 1.5f * width / 640;
        if (thinLineWidth <1f)
            thinLineWidth = 1f;
        // Keys and defaults: "gt" tuning 0, "tt" theme 0, "nl" sensitivity 4, "sp" note names 0,
        // "crasherror" GL config mode 0, "af" reference 440, "pt" sound type 0. All but
        // "crasherror" are written back by the listeners and closeSettingsPanel.
        SharedPreferences settings = getSharedPreferences("welridex", Context.MODE_PRIVATE);
        AppSettings.selectedIndex = settings.getInt("gt", 0);
        AppSettings.themeIndex = settings.getInt("tt", 0);
        AppSettings.micSensitivity = settings.getInt("nl", 4);
        AppSettings.noteNameSystem = settings.getInt("sp", 0);
        AppSettings.glConfigMode = settings.getInt("crasherror", 0);
        AppSettings.referenceFrequency = settings.getFloat("af", 440);
        AppSettings.soundType = settings.getInt("pt", 0);

        stringCount= AppSettings.getStringCount();

        // The pending slider value starts at the saved one, so closing the dialog without moving
        // the slider leaves the setting as it was.
        micSensitivity = AppSettings.micSensitivity;

        // The palette of the saved theme is copied the same way themeSelectListener does, then
        // shared with the renderers.
        int theme = AppSettings.themeIndex;

        primaryRed=AppSettings.palettes[theme].primaryRed;
        primaryGreen=AppSettings.palettes[theme].primaryGreen;
        primaryBlue=AppSettings.palettes[theme].primaryBlue;
        primaryAlpha=AppSettings.palettes[theme].primaryAlpha;
        secondaryRed=AppSettings.palettes[theme].secondaryRed;
        secondaryGreen=AppSettings.palettes[theme].secondaryGreen;
        secondaryBlue=AppSettings.palettes[theme].secondaryBlue;
        tertiaryRed=AppSettings.palettes[theme].tertiaryRed;
        tertiaryGreen=AppSettings.palettes[theme].tertiaryGreen;
        tertiaryBlue=AppSettings.palettes[theme].tertiaryBlue;
        tertiaryAlpha=AppSettings.palettes[theme].tertiaryAlpha;
        quaternaryAlpha=AppSettings.palettes[theme].quaternaryAlpha;
        shareRenderState();

        // Initialised with the application rather than this activity.
        AppSdkManager.getInstance().init(getApplication());

        rootLayout=(RelativeLayout)findViewById(R.id.root);
        rootLayout.setVisibility(View.VISIBLE);
        unreadNoticeView =(ImageView) findViewById(R.id.unreadNoticeImageView);

        // From KitKat the status bar is translucent. fitsSystemWindows pads the root so its
        // content starts below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            rootLayout.setFitsSystemWindows(true);
            rootLayout.setClipToPadding(true);
        }

        mainLayout=(RelativeLayout)findViewById(R.id.mainRootLayout);
        topLayout=(RelativeLayout)findViewById(R.id.topLayout);
        bottomLayout=(RelativeLayout)findViewById(R.id.bottomLayout);
        displayLayout=(RelativeLayout)findViewById(R.id.displayLayout);
        RelativeLayout titleLayout=(RelativeLayout)findViewById(R.id.titleLayout);

        // OpenGL ES 1 surface with an RGBA8888 colour buffer and 16-bit depth. It is transparent
        // and ordered on top, so only what it draws covers the theme background.
        titleSurfaceView=new GLSurfaceView(this);
        titleSurfaceView.setEGLContextClientVersion(1);
        titleSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        TitleRenderer backgroundRenderer = new TitleRenderer();

        titleSurfaceView.setRenderer(backgroundRenderer);
        titleSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        titleSurfaceView.setZOrderOnTop(true);
        titleLayout.addView(titleSurfaceView);

        iconView=(ImageView)findViewById(R.id.iconImageView);
        titleView=(TextView)findViewById(R.id.titleTextView);
        titleView.setText(getResources().getString(R.string.titlestr));
        settingButton=(RelativeLayout)findViewById(R.id.settingButton);
        settingButton.setOnClickListener(settingsClickListener);
        settingIcon=(ImageView)findViewById(R.id.settingImageView);



        // meter layout
        meterLayout=new RelativeLayout(this);

        // The meter is a width × width square centred in the display area. The needle and dial
        // surfaces fill its lower five-sixths.
        RelativeLayout.LayoutParams meterLayoutParams = new RelativeLayout.LayoutParams(
                width, width);

        // Centring the square in displayLayout leaves equal space above and below on tall screens.
        meterLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        displayLayout.addView(meterLayout);
        meterLayout.setLayoutParams(meterLayoutParams);

        needleView = new GLSurfaceView(this);
        needleView.setEGLContextClientVersion(1);

        // setDrawCallback hands the renderer this activity's draw, which steps, rotates and
        // colours the needle every frame.
        final PitchRenderer needleRenderer = new PitchRenderer();
        needleRenderer.setDrawCallback(this);

        // glConfigMode 0 uses the custom chooser and 1 uses plain RGBA8888 with 16-bit depth. Any
        // other value keeps GLSurfaceView's default chooser.
        if (AppSettings.glConfigMode==0) {
            needleView.setEGLConfigChooser(new EglConfigChooser(8, 8, 8, 8, 24, 8, 0));
        }
        else if (AppSettings.glConfigMode==1) {
            needleView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        }


        needleView.setRenderer(needleRenderer);
        needleView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        needleView.setZOrderOnTop(true);

        // At a width of 1080 the surface is 1080 × 900, the lower five-sixths of the meter square.
        RelativeLayout.LayoutParams needleViewParams = new RelativeLayout.LayoutParams(
                width, width*5/6);

        needleViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        needleViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        meterLayout.addView(needleView);
        needleView.setLayoutParams(needleViewParams);

        // Built like needleView, with the same config choice, but without a draw callback.
        dialView = new GLSurfaceView(this);
        dialView.setEGLContextClientVersion(1);

        final NeedleRenderer dialRenderer = new NeedleRenderer();

        if (AppSettings.glConfigMode==0) {
            dialView.setEGLConfigChooser(new EglConfigChooser(8, 8, 8, 8, 24, 8, 0));
        }
        else if (AppSettings.glConfigMode==1) {
            dialView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        }


        dialView.setRenderer(dialRenderer);
        dialView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        dialView.setZOrderOnTop(true);

        RelativeLayout.LayoutParams dialViewParams = new RelativeLayout.LayoutParams(width, width*5/6);
        dialViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dialViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        meterLayout.addView(dialView);
        dialView.setLayoutParams(dialViewParams);

        // Three screen widths wide with margins of -width on both sides, so it stays centred on
        // the meter while neighbour notes may reach past its edges. At 1080 px it is 3240 px wide
        // with margins of -1080.
        RelativeLayout noteLayout=new RelativeLayout(this);

        RelativeLayout.LayoutParams noteLayoutParams = new RelativeLayout.LayoutParams(
                width*3, width);

        noteLayoutParams.setMargins(-width, 0, -width, 0);
        noteLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        meterLayout.addView(noteLayout);
        noteLayout.setLayoutParams(noteLayoutParams);



        pitchNameView=new TextView(this);

        RelativeLayout.LayoutParams pitchNameViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        pitchNameViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The left margin of width / 11 (98 px at 1080) shifts the centred name slightly right.
        pitchNameViewParams.setMargins(width/11, 0, 0, 0);
        noteLayout.addView(pitchNameView);
        pitchNameView.setLayoutParams(pitchNameViewParams);
        pitchNameView.setId(R.id.pitchNameTextView);
        // Text sizes are raw pixels taken from the width: width / 4 is 270 px at 1080. The octave
        // gets width / 10 and the sharp width / 9.
        pitchNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/4);
        // Index 9 of the chosen row is the A, matching currentNoteIndex 57 and the octave "4"
        // below.
        pitchNameView.setText(noteNames[AppSettings.noteNameSystem][9]);

        octaveView=new TextView(this);

        RelativeLayout.LayoutParams octaveViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        octaveViewParams.setMargins(0, 0, 0, width/28);
        octaveViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.pitchNameTextView);
        octaveViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.pitchNameTextView);
        noteLayout.addView(octaveView);
        octaveView.setLayoutParams(octaveViewParams);
        octaveView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/10);
        octaveView.setText(octave);


        sharpView=new TextView(this);

        RelativeLayout.LayoutParams sharpViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        sharpViewParams.setMargins(0, width/19, 0, 0);
        sharpViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.pitchNameTextView);
        sharpViewParams.addRule(RelativeLayout.ALIGN_TOP, R.id.pitchNameTextView);
        noteLayout.addView(sharpView);
        sharpView.setLayoutParams(sharpViewParams);
        sharpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/9);
        sharpView.setText("");


        frequencyView=new TextView(this);

        RelativeLayout.LayoutParams frequencyViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        frequencyViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        frequencyViewParams.addRule(RelativeLayout.BELOW, R.id.pitchNameTextView);
        noteLayout.addView(frequencyView);
        frequencyView.setLayoutParams(frequencyViewParams);
        frequencyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/8);
        frequencyView.setText(referenceHzText);

        leftNoteView=new TextView(this);

        RelativeLayout.LayoutParams leftNoteViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The first left neighbour sits left of the name and the second left of the first. The
        // right ones mirror this, so the five notes read from low to high, left to right.
        leftNoteViewParams.addRule(RelativeLayout.LEFT_OF, R.id.pitchNameTextView);
        leftNoteViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.pitchNameTextView);
        leftNoteViewParams.setMargins(width/11, 0, 0, width/50);
        noteLayout.addView(leftNoteView);
        leftNoteView.setLayoutParams(leftNoteViewParams);
        leftNoteView.setId(R.id.leftFirstNoteTextView);
        leftNoteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/5);

        leftOctaveView=new TextView(this);

        RelativeLayout.LayoutParams leftOctaveViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        leftOctaveViewParams.setMargins(0, 0, 0, width/50);
        leftOctaveViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.leftFirstNoteTextView);
        leftOctaveViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.leftFirstNoteTextView);
        noteLayout.addView(leftOctaveView);
        leftOctaveView.setLayoutParams(leftOctaveViewParams);
        leftOctaveView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/12);



        leftSharpView=new TextView(this);

        RelativeLayout.LayoutParams leftSharpViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        leftSharpViewParams.setMargins(0, width/22, 0, 0);
        leftSharpViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.leftFirstNoteTextView);
        leftSharpViewParams.addRule(RelativeLayout.ALIGN_TOP, R.id.leftFirstNoteTextView);
        noteLayout.addView(leftSharpView);
        leftSharpView.setLayoutParams(leftSharpViewParams);
        leftSharpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/12);

        leftNextNoteView=new TextView(this);

        RelativeLayout.LayoutParams leftNextNoteViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        leftNextNoteViewParams.addRule(RelativeLayout.LEFT_OF, R.id.leftFirstNoteTextView);
        leftNextNoteViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.leftFirstNoteTextView);
        noteLayout.addView(leftNextNoteView);
        leftNextNoteView.setLayoutParams(leftNextNoteViewParams);
        leftNextNoteView.setId(R.id.leftSecondNoteTextView);
        leftNextNoteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/5);


        leftNextOctaveView=new TextView(this);

        RelativeLayout.LayoutParams leftNextOctaveViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        leftNextOctaveViewParams.setMargins(0, 0, 0, width/50);
        leftNextOctaveViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.leftSecondNoteTextView);
        leftNextOctaveViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.leftSecondNoteTextView);
        noteLayout.addView(leftNextOctaveView);
        leftNextOctaveView.setLayoutParams(leftNextOctaveViewParams);
        leftNextOctaveView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/12);



        leftNextSharpView=new TextView(this);

        RelativeLayout.LayoutParams leftNextSharpViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        leftNextSharpViewParams.setMargins(0, width/22, 0, 0);
        leftNextSharpViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.leftSecondNoteTextView);
        leftNextSharpViewParams.addRule(RelativeLayout.ALIGN_TOP, R.id.leftSecondNoteTextView);
        noteLayout.addView(leftNextSharpView);
        leftNextSharpView.setLayoutParams(leftNextSharpViewParams);
        leftNextSharpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/12);

        rightNoteView=new TextView(this);

        RelativeLayout.LayoutParams rightNoteViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        rightNoteViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.pitchNameTextView);
        rightNoteViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.pitchNameTextView);
        rightNoteViewParams.setMargins(width/11, 0, 0, width/50);
        noteLayout.addView(rightNoteView);
        rightNoteView.setLayoutParams(rightNoteViewParams);
        rightNoteView.setId(R.id.rightFirstNoteTextView);
        rightNoteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/5);

        rightOctaveView=new TextView(this);

        RelativeLayout.LayoutParams rightOctaveViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        rightOctaveViewParams.setMargins(0, 0, 0, width/50);
        rightOctaveViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.rightFirstNoteTextView);
        rightOctaveViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rightFirstNoteTextView);
        noteLayout.addView(rightOctaveView);
        rightOctaveView.setLayoutParams(rightOctaveViewParams);
        rightOctaveView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/12);



        rightSharpView=new TextView(this);

        RelativeLayout.LayoutParams rightSharpViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        rightSharpViewParams.setMargins(0, width/22, 0, 0);
        rightSharpViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.rightFirstNoteTextView);
        rightSharpViewParams.addRule(RelativeLayout.ALIGN_TOP, R.id.rightFirstNoteTextView);
        noteLayout.addView(rightSharpView);
        rightSharpView.setLayoutParams(rightSharpViewParams);
        rightSharpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/12);

        rightNextNoteView=new TextView(this);

        RelativeLayout.LayoutParams rightNextNoteViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        rightNextNoteViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.rightFirstNoteTextView);
        rightNextNoteViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rightFirstNoteTextView);
        rightNextNoteViewParams.setMargins(width/11, 0, 0, 0);
        noteLayout.addView(rightNextNoteView);
        rightNextNoteView.setLayoutParams(rightNextNoteViewParams);
        rightNextNoteView.setId(R.id.rightSecondNoteTextView);
        rightNextNoteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/5);


        rightNextOctaveView=new TextView(this);

        RelativeLayout.LayoutParams rightNextOctaveViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        rightNextOctaveViewParams.setMargins(0, 0, 0, width/50);
        rightNextOctaveViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.rightSecondNoteTextView);
        rightNextOctaveViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rightSecondNoteTextView);
        noteLayout.addView(rightNextOctaveView);
        rightNextOctaveView.setLayoutParams(rightNextOctaveViewParams);
        rightNextOctaveView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/12);



        rightNextSharpView=new TextView(this);

        RelativeLayout.LayoutParams rightNextSharpViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        rightNextSharpViewParams.setMargins(0, width/22, 0, 0);
        rightNextSharpViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.rightSecondNoteTextView);
        rightNextSharpViewParams.addRule(RelativeLayout.ALIGN_TOP, R.id.rightSecondNoteTextView);
        noteLayout.addView(rightNextSharpView);
        rightNextSharpView.setLayoutParams(rightNextSharpViewParams);
        rightNextSharpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/12);

        // 57 shows A in octave 4. updateNoteLabels then fills in G with a sharp and G at 56 and
        // 55, and A with a sharp and B at 58 and 59, all in octave 4.
        currentNoteIndex=57;
        updateNoteLabels(currentNoteIndex);

        // button layout
        buttonLayout=(RelativeLayout)findViewById(R.id.buttonRoot);

        // The button row is one screen wide and a fifth of it tall, 1080 × 216 at 1080 px, at the
        // bottom of its parent.
        RelativeLayout.LayoutParams buttonRootParams = new RelativeLayout.LayoutParams(width, width/5);
        buttonRootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonRootParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonLayout.setLayoutParams(buttonRootParams);

        buttonSurfaceView = new GLSurfaceView(this);
        buttonSurfaceView.setEGLContextClientVersion(1);

        // Unlike the needle and dial, the button surface ignores glConfigMode and always asks for
        // RGBA8888 with 16-bit depth.
        buttonSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        buttonRenderer= new ButtonRenderer();

        buttonSurfaceView.setRenderer(buttonRenderer);
        buttonSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        buttonSurfaceView.setZOrderOnTop(true);

        RelativeLayout.LayoutParams buttonSurfaceViewParams=new RelativeLayout.LayoutParams(width, width/5);
        buttonSurfaceViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonSurfaceViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        buttonLayout.addView(buttonSurfaceView);
        buttonSurfaceView.setLayoutParams(buttonSurfaceViewParams);


        // Level bar surface, width × width / 4.8 (1080 × 225), added to the root and aligned to
        // its bottom.
        GLSurfaceView pitchView = new GLSurfaceView(this);
        pitchView.setEGLContextClientVersion(1);

        pitchView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        meterRenderer = new VolumeBarRenderer();
        // The initial threshold comes from the loaded sensitivity. Later changes arrive through
        // closeSettingsPanel.
        meterRenderer.setThreshold(AppSettings.getMicThreshold());

        pitchView.setRenderer(meterRenderer);
        pitchView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        pitchView.setZOrderOnTop(true);

        RelativeLayout.LayoutParams pitchViewParams = new RelativeLayout.LayoutParams(
            width, (int)(width/4.8));

        pitchViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pitchViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(pitchView);
        pitchView.setLayoutParams(pitchViewParams);

        bottomButton1 =(Button)this.findViewById(R.id.imageButton1);
        bottomButton2 =(Button)this.findViewById(R.id.imageButton2);
        bottomButton3 =(Button)this.findViewById(R.id.imageButton3);
        bottomButton4 =(Button)this.findViewById(R.id.imageButton4);
        bottomButton5 =(Button)this.findViewById(R.id.imageButton5);
        bottomButton6 =(Button)this.findViewById(R.id.imageButton6);

        // Single-line text keeps a long solfège name from wrapping inside a narrow button.
        bottomButton1.setSingleLine(true);
        bottomButton2.setSingleLine(true);
        bottomButton3.setSingleLine(true);
        bottomButton4.setSingleLine(true);
        bottomButton5.setSingleLine(true);
        bottomButton6.setSingleLine(true);

        // Widths and labels both depend on the loaded tuning and note names, so they are set only
        // after the preferences have been read.
        updateButtonLayout();
        refreshButtonLabels();

        menuList=new ListView(this);
        rootLayout.addView(menuList);

        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        listParams.addRule(RelativeLayout.BELOW, R.id.titleLayout);
        menuList.setLayoutParams(listParams);
        menuAdapter=new MenuAdapter(MainActivity.this);
        menuList.setAdapter(menuAdapter);
        // Hidden at start to match settingsOpen = false.
        menuList.setVisibility(View.INVISIBLE);

        menuList.setOnItemClickListener(menuItemListener);

        micLayout =(LinearLayout)getLayoutInflater().inflate(R.layout.cell2, null);
        final TextView micLabel=(TextView)micLayout.findViewById(R.id.textView3);
        micLabel.setText(""+(AppSettings.micSensitivity+1));
        // The slider works in tens: a sensitivity of 4 starts it at 40. A progress of 37 gives 37
        // / 10 = 3, shown as "4" because the label is one-based.
        SeekBar seekBar=(SeekBar)micLayout.findViewById(R.id.seekBar1);
        seekBar.setProgress(AppSettings.micSensitivity*10);
        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only the pending value and the label change while dragging. AppSettings
                        // changes when the dialog closes.
                        micSensitivity=progress/10;

                        micLabel.setText(""+(micSensitivity+1));
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                }
        );

        micDialog =new AlertDialog.Builder(this).setTitle(R.string.micsen)
                .setPositiveButton(getResources().getString(android.R.string.ok), micConfirmListener)
                .setView(micLayout).create();

        // Any dismissal, not only the OK button, copies the slider value into
        // AppSettings.micSensitivity. Closing the dialog another way still applies the change.
        micDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

            @Override
            public void onDismiss(DialogInterface dialog) {
                AppSettings.micSensitivity=micSensitivity;
                if (menuAdapter!=null) {
                    menuAdapter.notifyDataSetChanged();
                }
            }});

        // Tuning dialog. A tap in its list is handled by guitarSelectListener, which also
        // dismisses it.
        guitarAdapter=new TuningAdapter(this);

        guitarLayout =(LinearLayout)getLayoutInflater().inflate(R.layout.dialog1, null);
        ListView workoutListView=(ListView)guitarLayout.findViewById(R.id.tastsListView);
        workoutListView.setAdapter(guitarAdapter);

        guitarDialog =new AlertDialog.Builder(this).setTitle(R.string.chooseguitar).setView(guitarLayout).create();

        workoutListView.setOnItemClickListener(guitarSelectListener);

        // Theme, note-name and sound-type dialogs follow the same pattern: an adapter, an inflated
        // layout holding its list, a titled dialog and a select listener that saves and dismisses.
        themeAdapter=new PlaceholderAdapter(this);

        themeLayout =(LinearLayout)getLayoutInflater().inflate(R.layout.dialog2, null);
        ListView themeListView=(ListView)themeLayout.findViewById(R.id.tastsListView2);
        themeListView.setAdapter(themeAdapter);

        themeDialog =new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.choosetheme)).setView(themeLayout).create();

        themeListView.setOnItemClickListener(themeSelectListener);

        scaleAdapter=new SolmiAdapter(this);

        scaleLayout =(LinearLayout)getLayoutInflater().inflate(R.layout.dialogsolmi, null);
        ListView scaleListView=(ListView)scaleLayout.findViewById(R.id.tastsListViewsm);
        scaleListView.setAdapter(scaleAdapter);

        scaleDialog =new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.ymxsph)).setView(scaleLayout).create();

        scaleListView.setOnItemClickListener(scaleSelectListener);

        pitchTypeAdapter=new PairChoiceAdapter(this);

        pitchTypeLayout =(LinearLayout)getLayoutInflater().inflate(R.layout.dialogpt, null);
        ListView pitchTypeListView=(ListView)pitchTypeLayout.findViewById(R.id.tastsListViewpt);
        pitchTypeListView.setAdapter(pitchTypeAdapter);

        pitchTypeDialog =new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.bfsylxxz)).setView(pitchTypeLayout).create();

        pitchTypeListView.setOnItemClickListener(pitchTypeSelectListener);



        // The help dialog only shows its layout with a single OK button.
        helpLayout =(LinearLayout)getLayoutInflater().inflate(R.layout.dialog4, null);
        helpDialog =new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.helpstr))
                .setNegativeButton(getResources().getString(android.R.string.ok), null)
                .setView(helpLayout).create();

        versionLayout =(LinearLayout)getLayoutInflater().inflate(R.layout.dialog3, null);

        // The version dialog's title ends with fixed version text. Its positive button opens the
        // project site in WebViewActivity.
        versionDialog =new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.tunerversion)+" 1.7.7")
                .setNegativeButton(getResources().getString(android.R.string.ok), null)
                .setPositiveButton(getString(R.string.visit_site),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openUrl("http://www.tunerapp.example/");

                        }
                    })
                .setView(versionLayout).create();

        // applyTheme runs after menuList and every text view exist, because it styles all of them.
        applyTheme(theme);

        Display display = getWindowManager().getDefaultDisplay();
        // The refresh rate is truncated to an int, so a 59.94 Hz display counts as 59.
        refreshRate=(int)display.getRefreshRate();

        // At 60 Hz this gives 160 / 3660 ≈ 0.0437, the same default onCreate sets.
        acceleration = 160f / (refreshRate * (refreshRate + 1));

        initAudioEngine();


        // Start swing from 0 to -40 degrees. With acceleration 0.0437, sqrt(80 / 0.0437) ≈ 42.8 is
        // truncated to 42 and doubled, giving 84 steps.
        animating = 1;
        targetAngle = -40;
        stepCount = (int) Math.sqrt(Math.abs(2 * (targetAngle - currentAngle) / acceleration)) * 2;
        if (stepCount == 0) {
            stepCount = 1;
        }
        // Steps of n·d, (n−1)·d, … sum to n(n+1)/2 · d, so d = 2Δ / (n(n+1)). For the start swing
        // that is -80 / 7140 ≈ -0.0112, and the first step is 84 × d ≈ -0.94 degrees.
        stepDecrement = 2 * (targetAngle - currentAngle) / (stepCount * (stepCount + 1));
        stepAngle = stepCount * stepDecrement;

        // The banner is built 200 ms later through the handler, after the first layout of the
        // screen.
        uiHandler.sendEmptyMessageDelayed(277, 200);

    }

    // sizes the bottom note buttons for the current button mode
    private void updateButtonLayout() {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // Mode 0 shows six buttons of width / 6. Mode 1 shows buttons 2 to 5 at width / 4. Mode 2
        // shows buttons 3 and 4 at width / 2. Mode 3 shows only button 3 at full width. Hidden
        // buttons get width 0, and any other mode leaves the widths as they were.
        switch (AppSettings.getButtonLayout()) {
            case 0: {
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width/6, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton1.setLayoutParams(params1);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width/6, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton2.setLayoutParams(params2);
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(width/6, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton3.setLayoutParams(params3);
                LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(width/6, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton4.setLayoutParams(params4);
                LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(width/6, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton5.setLayoutParams(params5);
                LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(width/6, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton6.setLayoutParams(params6);
            }
            break;
            case 1: {
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton1.setLayoutParams(params1);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width/4, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton2.setLayoutParams(params2);
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(width/4, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton3.setLayoutParams(params3);
                LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(width/4, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton4.setLayoutParams(params4);
                LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(width/4, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton5.setLayoutParams(params5);
                LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton6.setLayoutParams(params6);
            }
            break;
            case 2: {
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton1.setLayoutParams(params1);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton2.setLayoutParams(params2);
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(width/2, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton3.setLayoutParams(params3);
                LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(width/2, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton4.setLayoutParams(params4);
                LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton5.setLayoutParams(params5);
                LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton6.setLayoutParams(params6);
            }
            break;
            case 3: {
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton1.setLayoutParams(params1);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton2.setLayoutParams(params2);
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton3.setLayoutParams(params3);
                LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton4.setLayoutParams(params4);
                LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton5.setLayoutParams(params5);
                LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                bottomButton6.setLayoutParams(params6);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Label of note button 0..5: note name in the chosen note names and sharp sign, "" for a
     * hidden button.
     */
    private String buttonLabel(int button) {
        int string = AppSettings.getButtonString(button);
        if (string < 0) {
            return "";
        }
        // A tuning note of 40 gives 52 % 12 = 4, which is E with no sharp sign.
        int note = (AppSettings.getTuning().knl.get(string) + 12) % 12;
        return noteNames[AppSettings.noteNameSystem][note] + sharpSigns[note];
    }

    /**
     * Solfège names are longer, so they get width / 13 text squeezed to 80 % across, while letter
     * names get width / 9 at full width. At 1080 px that is 83 px against 120 px.
     */
    public void refreshButtonLabels() {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        bottomButton1.setText(buttonLabel(0));
        bottomButton2.setText(buttonLabel(1));
        bottomButton3.setText(buttonLabel(2));
        bottomButton4.setText(buttonLabel(3));
        bottomButton5.setText(buttonLabel(4));
        bottomButton6.setText(buttonLabel(5));

        if (AppSettings.noteNameSystem==1) {
            bottomButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/13);
            bottomButton1.setTextScaleX(0.8f);
            bottomButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/13);
            bottomButton2.setTextScaleX(0.8f);
            bottomButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/13);
            bottomButton3.setTextScaleX(0.8f);
            bottomButton4.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/13);
            bottomButton4.setTextScaleX(0.8f);
            bottomButton5.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/13);
            bottomButton5.setTextScaleX(0.8f);
            bottomButton6.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/13);
            bottomButton6.setTextScaleX(0.8f);
        }
        else {
            bottomButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/9);
            bottomButton1.setTextScaleX(1.0f);
            bottomButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/9);
            bottomButton2.setTextScaleX(1.0f);
            bottomButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/9);
            bottomButton3.setTextScaleX(1.0f);
            bottomButton4.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/9);
            bottomButton4.setTextScaleX(1.0f);
            bottomButton5.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/9);
            bottomButton5.setTextScaleX(1.0f);
            bottomButton6.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/9);
            bottomButton6.setTextScaleX(1.0f);
        }
    }

    /**
     * Restyles the views for themes 0 to 4. Theme 0 uses flat colours and hides the GL title
     * surface; themes 1 to 4 put a background image on both the screen and the menu and show the
     * title surface. Any other index changes nothing, and the needle colours are left to the
     * caller.
     */
    private void applyTheme(int index) {

        if (index == 0) {
            mainLayout.setBackgroundResource(R.color.defaultgray);
            topLayout.setBackgroundColor(getResources().getColor(R.color.defaultgreen));
            bottomLayout.setBackgroundColor(Color.TRANSPARENT);
            titleSurfaceView.setVisibility(View.INVISIBLE);

            displayLayout.setBackgroundColor(getResources().getColor(R.color.defaultgray));
            buttonLayout.setBackgroundColor(Color.TRANSPARENT);

            menuList.setBackgroundColor(getResources().getColor(R.color.defaultgray));
            menuList.setDivider(new ColorDrawable(getResources().getColor(R.color.defaultbtbgray)));
            menuList.setDividerHeight(1);
            menuList.setSelector(R.drawable.item_bkgnd4);
            titleView.setTextColor(getResources().getColor(R.color.r1));

            iconView.setImageResource(R.drawable.icon1);

            settingButton.setBackgroundResource(R.drawable.item_bkgnd4);
            settingIcon.setImageResource(R.drawable.setting1);

            pitchNameView.setTextColor(getResources().getColor(R.color.defaultlgreen));
            octaveView.setTextColor(getResources().getColor(R.color.defaultlgreen));
            sharpView.setTextColor(getResources().getColor(R.color.defaultlgreen));
            frequencyView.setTextColor(getResources().getColor(R.color.defaultlgreen));

            setNoteColors(getResources().getColor(R.color.defaultLightGreenLight), getResources().getColor(R.color.defaultLightGreenLightSecond));

            bottomButton1.setTextColor(getResources().getColorStateList(R.color.item_text1));
            bottomButton2.setTextColor(getResources().getColorStateList(R.color.item_text1));
            bottomButton3.setTextColor(getResources().getColorStateList(R.color.item_text1));
            bottomButton4.setTextColor(getResources().getColorStateList(R.color.item_text1));
            bottomButton5.setTextColor(getResources().getColorStateList(R.color.item_text1));
            bottomButton6.setTextColor(getResources().getColorStateList(R.color.item_text1));

            bottomButton1.setBackgroundResource(R.drawable.item_bkgnd4);
            bottomButton2.setBackgroundResource(R.drawable.item_bkgnd4);
            bottomButton3.setBackgroundResource(R.drawable.item_bkgnd4);
            bottomButton4.setBackgroundResource(R.drawable.item_bkgnd4);
            bottomButton5.setBackgroundResource(R.drawable.item_bkgnd4);
            bottomButton6.setBackgroundResource(R.drawable.item_bkgnd4);

        }
        else if (index == 1) {
            topLayout.setBackgroundColor(Color.TRANSPARENT);
            bottomLayout.setBackgroundColor(Color.TRANSPARENT);
            displayLayout.setBackgroundColor(Color.TRANSPARENT);
            buttonLayout.setBackgroundColor(Color.TRANSPARENT);
            titleSurfaceView.setVisibility(View.VISIBLE);

            mainLayout.setBackgroundResource(R.drawable.bg13);

            menuList.setBackgroundResource(R.drawable.bg13);
            menuList.setDivider(new ColorDrawable(getResources().getColor(R.color.n2)));
            menuList.setDividerHeight(1);
            menuList.setSelector(R.drawable.item_bkgnd);
            titleView.setTextColor(Color.WHITE);

            iconView.setImageResource(R.drawable.icon1);

            settingButton.setBackgroundResource(R.drawable.item_bkgnd);
            settingIcon.setImageResource(R.drawable.setting1);

            pitchNameView.setTextColor(getResources().getColor(R.color.r1));
            octaveView.setTextColor(getResources().getColor(R.color.r1));
            sharpView.setTextColor(getResources().getColor(R.color.r1));
            frequencyView.setTextColor(getResources().getColor(R.color.r1));

            setNoteColors(getResources().getColor(R.color.lightWhite), getResources().getColor(R.color.lightWhiteSecond));

            bottomButton1.setTextColor(getResources().getColor(R.color.r1));
            bottomButton2.setTextColor(getResources().getColor(R.color.r1));
            bottomButton3.setTextColor(getResources().getColor(R.color.r1));
            bottomButton4.setTextColor(getResources().getColor(R.color.r1));
            bottomButton5.setTextColor(getResources().getColor(R.color.r1));
            bottomButton6.setTextColor(getResources().getColor(R.color.r1));

            bottomButton1.setBackgroundResource(R.drawable.item_bkgnd);
            bottomButton2.setBackgroundResource(R.drawable.item_bkgnd);
            bottomButton3.setBackgroundResource(R.drawable.item_bkgnd);
            bottomButton4.setBackgroundResource(R.drawable.item_bkgnd);
            bottomButton5.setBackgroundResource(R.drawable.item_bkgnd);
            bottomButton6.setBackgroundResource(R.drawable.item_bkgnd);
        }
        else if (index == 2) {
            topLayout.setBackgroundColor(Color.TRANSPARENT);
            bottomLayout.setBackgroundColor(Color.TRANSPARENT);
            displayLayout.setBackgroundColor(Color.TRANSPARENT);
            buttonLayout.setBackgroundColor(Color.TRANSPARENT);
            titleSurfaceView.setVisibility(View.VISIBLE);

            mainLayout.setBackgroundResource(R.drawable.bg5);

            menuList.setBackgroundResource(R.drawable.bg5);
            menuList.setDivider(new ColorDrawable(getResources().getColor(R.color.green)));
            menuList.setDividerHeight(1);
            menuList.setSelector(R.drawable.item_bkgnd);
            titleView.setTextColor(getResources().getColor(R.color.r1));

            iconView.setImageResource(R.drawable.icon1);

            settingButton.setBackgroundResource(R.drawable.item_bkgnd);
            settingIcon.setImageResource(R.drawable.setting1);

            pitchNameView.setTextColor(getResources().getColor(R.color.r1));
            octaveView.setTextColor(getResources().getColor(R.color.r1));
            sharpView.setTextColor(getResources().getColor(R.color.r1));
            frequencyView.setTextColor(getResources().getColor(R.color.r1));

            setNoteColors(getResources().getColor(R.color.lightWhite), getResources().getColor(R.color.lightWhiteSecond));

            bottomButton1.setTextColor(getResources().getColorStateList(R.color.r1));
            bottomButton2.setTextColor(getResources().getColorStateList(R.color.r1));
            bottomButton3.setTextColor(getResources().getColorStateList(R.color.r1));
            bottomButton4.setTextColor(getResources().getColorStateList(R.color.r1));
            bottomButton5.setTextColor(getResources().getColorStateList(R.color.r1));
            bottomButton6.setTextColor(getResources().getColorStateList(R.color.r1));

            bottomButton1.setBackgroundResource(R.drawable.item_bkgnd);
            bottomButton2.setBackgroundResource(R.drawable.item_bkgnd);
            bottomButton3.setBackgroundResource(R.drawable.item_bkgnd);
            bottomButton4.setBackgroundResource(R.drawable.item_bkgnd);
            bottomButton5.setBackgroundResource(R.drawable.item_bkgnd);
            bottomButton6.setBackgroundResource(R.drawable.item_bkgnd);
        }
        else if (index == 3) {
            topLayout.setBackgroundColor(Color.TRANSPARENT);
            bottomLayout.setBackgroundColor(Color.TRANSPARENT);
            displayLayout.setBackgroundColor(Color.TRANSPARENT);
            buttonLayout.setBackgroundColor(Color.TRANSPARENT);
            titleSurfaceView.setVisibility(View.VISIBLE);

            mainLayout.setBackgroundResource(R.drawable.bg11);

            menuList.setBackgroundResource(R.drawable.bg11);
            menuList.setDivider(new ColorDrawable(getResources().getColor(R.color.n2)));
            menuList.setDividerHeight(1);
            menuList.setSelector(R.drawable.item_bkgnd);
            titleView.setTextColor(getResources().getColor(R.color.grey2));

            iconView.setImageResource(R.drawable.icon3);

            settingButton.setBackgroundResource(R.drawable.item_bkgnd);
            settingIcon.setImageResource(R.drawable.setting3);

            pitchNameView.setTextColor(getResources().getColor(R.color.grey2));
            octaveView.setTextColor(getResources().getColor(R.color.grey2));
            sharpView.setTextColor(getResources().getColor(R.color.grey2));
            frequencyView.setTextColor(getResources().getColor(R.color.grey2));

            setNoteColors(getResources().getColor(R.color.lightGrey), getResources().getColor(R.color.lightGreySecond));

            bottomButton1.setTextColor(getResources().getColor(R.color.grey2));
            bottomButton2.setTextColor(getResources().getColor(R.color.grey2));
            bottomButton3.setTextColor(getResources().getColor(R.color.grey2));
            bottomButton4.setTextColor(getResources().getColor(R.color.grey2));
            bottomButton5.setTextColor(getResources().getColor(R.color.grey2));
            bottomButton6.setTextColor(getResources().getColor(R.color.grey2));

            bottomButton1.setBackgroundResource(R.drawable.item_bkgnd);
            bottomButton2.setBackgroundResource(R.drawable.item_bkgnd);
            bottomButton3.setBackgroundResource(R.drawable.item_bkgnd);
            bottomButton4.setBackgroundResource(R.drawable.item_bkgnd);
            bottomButton5.setBackgroundResource(R.drawable.item_bkgnd);
            bottomButton6.setBackgroundResource(R.drawable.item_bkgnd);
        }
        else if (index == 4) {
            topLayout.setBackgroundColor(Color.TRANSPARENT);
            bottomLayout.setBackgroundColor(Color.TRANSPARENT);
            displayLayout.setBackgroundColor(Color.TRANSPARENT);
            buttonLayout.setBackgroundColor(Color.TRANSPARENT);
            titleSurfaceView.setVisibility(View.VISIBLE);

            mainLayout.setBackgroundResource(R.drawable.bg4);

            menuList.setBackgroundResource(R.drawable.bg4);
            menuList.setDivider(new ColorDrawable(getResources().getColor(R.color.n2)));
            menuList.setDividerHeight(1);
            menuList.setSelector(R.drawable.item_bkgnd4);
            titleView.setTextColor(getResources().getColor(R.color.r1));

            iconView.setImageResource(R.drawable.icon1);

            settingButton.setBackgroundResource(R.drawable.item_bkgnd4);
            settingIcon.setImageResource(R.drawable.setting1);

            pitchNameView.setTextColor(getResources().getColor(R.color.r1));
            octaveView.setTextColor(getResources().getColor(R.color.r1));
            sharpView.setTextColor(getResources().getColor(R.color.r1));
            frequencyView.setTextColor(getResources().getColor(R.color.r1));

            setNoteColors(getResources().getColor(R.color.lightWhite), getResources().getColor(R.color.lightWhiteSecond));

            bottomButton1.setTextColor(getResources().getColorStateList(R.color.r1));
            bottomButton2.setTextColor(getResources().getColorStateList(R.color.r1));
            bottomButton3.setTextColor(getResources().getColorStateList(R.color.r1));
            bottomButton4.setTextColor(getResources().getColorStateList(R.color.r1));
            bottomButton5.setTextColor(getResources().getColorStateList(R.color.r1));
            bottomButton6.setTextColor(getResources().getColorStateList(R.color.r1));

            bottomButton1.setBackgroundResource(R.drawable.item_bkgnd4);
            bottomButton2.setBackgroundResource(R.drawable.item_bkgnd4);
            bottomButton3.setBackgroundResource(R.drawable.item_bkgnd4);
            bottomButton4.setBackgroundResource(R.drawable.item_bkgnd4);
            bottomButton5.setBackgroundResource(R.drawable.item_bkgnd4);
            bottomButton6.setBackgroundResource(R.drawable.item_bkgnd4);
        }
    }

    /**
     * Left neighbours need an index above 5 and the second one above 6; otherwise they are
     * blanked. For 6, the first left label shows index 5, F of octave 0, and the second stays
     * empty. The right side has no bound, so 59 shows 60, C of octave 5, and 61.
     */
    private void updateNoteLabels(int note) {
        if (note>5) {
            leftNoteView.setText(noteNames[AppSettings.noteNameSystem][(note - 1+12) % 12]);
            leftOctaveView.setText(String.valueOf((note - 1)/12));
            leftSharpView.setText(sharpSigns[(note - 1+12) % 12]);
        }
        else {
            leftNoteView.setText("");
            leftSharpView.setText("");
            leftOctaveView.setText("");
        }

        if (note>6) {
            leftNextNoteView.setText(noteNames[AppSettings.noteNameSystem][(note - 2+12) % 12]);
            leftNextOctaveView.setText(String.valueOf((note - 2)/12));
            leftNextSharpView.setText(sharpSigns[(note - 2+12) % 12]);
        }
        else {
            leftNextNoteView.setText("");
            leftNextOctaveView.setText("");
            leftNextSharpView.setText("");
        }

        rightNoteView.setText(noteNames[AppSettings.noteNameSystem][(note + 1+12) % 12]);
        rightOctaveView.setText(String.valueOf((note + 1)/12));
        rightSharpView.setText(sharpSigns[(note + 1+12) % 12]);

        rightNextNoteView.setText(noteNames[AppSettings.noteNameSystem][(note + 2+12) % 12]);
        rightNextOctaveView.setText(String.valueOf((note + 2)/12));
        rightNextSharpView.setText(sharpSigns[(note + 2+12) % 12]);
    }

    /**
     * c1 colours the two nearest neighbours and c2 the two outer ones, so the outer notes can be
     * drawn fainter.
     */
    private void setNoteColors(int c1, int c2) {
        leftNoteView.setTextColor(c1);
        leftOctaveView.setTextColor(c1);
        leftSharpView.setTextColor(c1);
        leftNextNoteView.setTextColor(c2);
        leftNextOctaveView.setTextColor(c2);
        leftNextSharpView.setTextColor(c2);
        rightNoteView.setTextColor(c1);
        rightOctaveView.setTextColor(c1);
        rightSharpView.setTextColor(c1);
        rightNextNoteView.setTextColor(c2);
        rightNextOctaveView.setTextColor(c2);
        rightNextSharpView.setTextColor(c2);
    }

    /**
     * Hands every level sample straight to the bar renderer without touching any view.
     */
    @Override
    public void onLevelChanged(double sample) {
        meterRenderer.setVolume(sample);
    }

    /**
     * The work is posted to the UI thread because it sets text views. draw reads the same angle
     * fields from the needle's GL thread.
     */
    @Override
    public void onPitchDetected(final double pitch,  final double offset, final int noteIndex, int stringIndex) {
        runOnUiThread(() -> {
            // set angle
            targetAngle = minAngle * (offset / -100.0);
            animating = 1;
            // Offset 25 gives a target of 0.8 × 25 = 20 degrees. From 0 at 60 Hz, sqrt(40 /
            // 0.0437) ≈ 30.3 becomes 30 and is doubled to 60 steps; d = 40 / 3660 ≈ 0.0109, and
            // the first step is ≈ 0.66 degrees.
            stepCount = (int) Math.sqrt(Math.abs((targetAngle - currentAngle) * 2.0 / acceleration)) * 2;
            if (stepCount == 0) {
                stepCount = 1;
            }
            // If the target equals the current angle, the decrement and the first step are both 0.
            // draw then ends the animation on its next call.
            stepDecrement = (targetAngle - currentAngle) * 2.0 / (stepCount * (stepCount + 1));
            stepAngle = stepCount * stepDecrement;

            // update text
            currentNoteIndex = noteIndex;
            pitchNameView.setText(noteNames[AppSettings.noteNameSystem][(noteIndex + 12) % 12]);
            // Integer division gives the octave: index 64 shows E in octave 5.
            octaveView.setText("" + (noteIndex / 12));
            sharpView.setText(sharpSigns[(noteIndex + 12) % 12]);
            // One decimal place: 329.63 Hz is shown as "329.6Hz".
            frequencyView.setText(String.format("%.1fHz", pitch));
            updateNoteLabels(noteIndex);
        });
    }

    @Override
    public void onMessage(String message) {
        // Shows messages from the audio engine as long toasts.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

	/**
	 * Called every frame by PitchRenderer through GlDrawCallback. It takes one planned step while
	 * animating, then rotates the current matrix and sets the needle colour, so whatever the
	 * renderer draws next uses both.
	 */
	@Override
	public void draw(GL10 gl) {
        if (animating == 1) {
            // A step is taken only while it is larger than one decrement in the move's direction,
            // so the last step applied is 2 × d. For the start swing the needle comes to rest
            // about 0.011 degrees short of -40.
            if ((stepAngle >= 0 && stepAngle > stepDecrement) ||
                    (stepAngle < 0 && stepAngle < stepDecrement)) {
                previousAngle = currentAngle;
                currentAngle += stepAngle;
                stepAngle -= stepDecrement;
            }
            else {
                animating = 0;
            }
        }

        // Rotating about -z turns positive angles clockwise on screen.
        gl.glRotatef(currentAngle, 0f, 0f, -1f);
        // The needle takes the secondary colour while strictly inside ±6 degrees. Given the 0.8
        // scaling in onPitchDetected, that is an offset below 7.5 either side of zero. Outside the band it
        // uses the primary colour.
        if (currentAngle <= 0 && currentAngle > -6 || currentAngle > 0 && currentAngle < 6) {
            gl.glColor4f(secondaryRed,secondaryGreen,secondaryBlue, 1f);
        }
        else {
            gl.glColor4f(primaryRed,  primaryGreen, primaryBlue, 1f);
        }
		
	}
	
	/**
	 * 60 Hz defaults are set before initUi, which replaces refreshRate and acceleration with
	 * values from the display. The screen is kept on while this activity is visible.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        lastBackPressTime=0;
        wasPaused=false;

        refreshRate=60;  // 60 fps
        acceleration = 0.0437f;
        stepCount = 1;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);

        // The ads library is initialised here, before the handler builds the banner 200 ms after
        // initUi.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Must run after setContentView, because initUi looks views up by id. The settings it reads
        // were loaded at start-up (TunerApplication).
        initUi();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // One item gives the menu key something to open, and onMenuOpened then turns it into the
        // settings toggle.
        menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

    @Override
    protected void onRestart() {
        super.onRestart();
	}

    /**
     * Back closes an open settings panel. Otherwise two presses within 3000 ms end the process.
     * Back is not passed to super.onKeyDown, so the activity's default back handling does not
     * start here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (settingsOpen) {
                closeSettingsPanel();
            } else {
                // The first press always shows the hint, because lastBackPressTime starts at 0. A
                // second press 2.5 s later kills the process, while one 4 s later shows the hint
                // again and restarts the window.
                if (System.currentTimeMillis() - lastBackPressTime > 3000) {
                    lastBackPressTime = System.currentTimeMillis();
                    Toast.makeText(this, getResources().getString(R.string.tapagainout), Toast.LENGTH_SHORT).show();
                } else {
                    // exit
                    Process.killProcess(Process.myPid());
                }
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
	public void onPause() {
        super.onPause();
        // The engine is stopped, then resume is called on it, and wasPaused is set so onResume
        // starts it again.
        if (audioEngine!=null) {
            audioEngine.stop();
            audioEngine.resume();
            wasPaused=true;
        }
    }

	@Override
    public void onResume() {
        super.onResume();
        // The first onResume after onCreate skips the start, because initAudioEngine has already
        // started the engine.
        if(wasPaused) {
            if (audioEngine!=null) {
                audioEngine.start();
            }
        }
    }

    /**
     * Runs from the handler's 277 message. The banner goes below the title, centred, and the
     * settings panel methods hide and show it.
     */
    private void createAdBanner(){
        // Adding the ad to the main container/layout
        RelativeLayout rootLayout=(RelativeLayout)findViewById(R.id.root);

        RelativeLayout.LayoutParams adParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        adParams.addRule(RelativeLayout.BELOW, R.id.titleLayout);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        adView=new AdView(this);

        // A smart banner sizes itself to the screen width.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        adView.setLayoutParams(adParams);

        rootLayout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);

        // The listener is set after loadAd, and each callback only writes a log line.
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                LogUtil.info("onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogUtil.info("onAdFailedToLoad: "+errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                LogUtil.info("onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                LogUtil.info("onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                LogUtil.info("onAdOpened");
            }
        });
    }


    /**
     * OK button of the calibrate dialog. It stores the reference frequency in AppSettings only
     * when the text is in range, and closes the dialog only then.
     */
    class CalibrateConfirmListener implements android.view.View.OnClickListener {

        /**
         * The dialog to dismiss on success and the field to read. Both are given by
         * menuItemListener when it builds the dialog.
         */
        private AlertDialog dialog;
        private android.widget.EditText input;

        public CalibrateConfirmListener(AlertDialog dialog, android.widget.EditText input) {
            this.dialog = dialog;
            this.input = input;
        }

        @Override
        public void onClick(View v) {
            // "440" passes. "299.9" fails the range. "", "abc" and "NaN" fail too: the first two
            // throw and are caught, and NaN fails both comparisons. Each failure shows the
            // illegal-Hz toast and keeps the dialog open.
            String text=input.getText().toString();
            boolean passed = false;
            float referenceHz=0;
            try {
                referenceHz = Float.valueOf(text);

                // Both ends are included, so 300 and 500 are accepted.
                if (referenceHz>=300 && referenceHz<=500) {
                    passed=true;
                }
            }
            catch(Exception e) {
            };

            if (passed) {
                // Only AppSettings changes here. The engine and the "af" preference get the value
                // when the settings panel closes.
                AppSettings.referenceFrequency = referenceHz;
                menuAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
            else {
                Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.illegalhz), Toast.LENGTH_LONG).show();
            }

        }

    };

    /**
     * Neutral button of the calibrate dialog. It only refills the field with 440 and moves the
     * cursor to the end. Nothing is stored, and the dialog stays open until OK or Cancel.
     */
    class CalibrateResetListener implements android.view.View.OnClickListener {

        private AlertDialog dialog;
        private android.widget.EditText input;

        public CalibrateResetListener(AlertDialog dialog, android.widget.EditText input) {
            this.dialog = dialog;
            this.input = input;
        }

        @Override
        public void onClick(View v) {
                // The value goes through NoteNames.formatValue, the same formatting used when the
                // dialog opens.
                input.setText(NoteNames.formatValue(440f));
                input.setSelection(input.getText().toString().length());
            }
        };

}
