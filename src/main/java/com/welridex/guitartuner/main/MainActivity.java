/*
 * Runs the tuner's main screen: initViews builds the layout in code, including five GLSurfaceViews
 * and a row of note labels, then starts an AudioInput that reports back through the SignalListener
 * methods. Each detected pitch sets up a decelerating needle sweep in updatePitch, and draw
 * advances that sweep one step per rendered frame and tints the needle green within ±6 degrees of
 * centre. A settings list, toggled by the title button, the menu key or the back key, pauses audio
 * while open; closing it saves microphone sensitivity and reference frequency and pushes them to
 * the audio input and the meter. Three RxJava jobs run network queries on the io scheduler and
 * pass an integer state to main-thread handlers that drive a banner carousel, an ad dialog and an
 * unread-notice badge.
 */
package com.welridex.guitartuner.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.log.util.LogUtil;
import com.welridex.guitartuner.R;
import com.welridex.guitartuner.adapter.PairChoiceAdapter;
import com.welridex.guitartuner.adapter.PlaceholderAdapter;
import com.welridex.guitartuner.adapter.SettingsAdapter;
import com.welridex.guitartuner.adapter.SolmiAdapter;
import com.welridex.guitartuner.adapter.TuningModeAdapter;
import com.tuner.app.audio.AudioInput;
import com.tuner.app.audio.SignalListener;
import com.welridex.guitartuner.data.DeviceInfo;
import com.tuner.app.egl.EglConfigChooser;
import com.e.b.gl.ButtonRenderer;
import com.e.b.gl.NeedleRenderer;
import com.e.b.gl.PitchRenderer;
import com.e.b.gl.TitleRenderer;
import com.e.b.gl.VolumeBarRenderer;
import com.e.b.launch.AboutActivity;
import com.e.b.launch.FeedbackActivity;
import com.e.b.launch.InstrumentSelectActivity;
import com.welridex.guitartuner.activity.WebViewActivity;
import com.e.b.music.NoteNames;
import com.e.b.music.NoteSoundPlayer;
import com.tuner.app.settings.AdManager;
import com.tuner.app.settings.AppSettings;
import com.e.b.view.BannerAdView;
import com.umeng.analytics.MobclickAgent;
import app.api.ConfigApi;
import app.api.FeedbackApi;
import app.api.StatApi;
import tech.welridex.tsbe.provider.model.ad.QuerySettingMenuAdResponseDTO;
import tech.welridex.tsbe.provider.model.ad.QueryBannerItemDTO;
import tech.welridex.tsbe.provider.model.ad.QueryBannerResponseDTO;
import cloud.service.core.api.model.update.UpdateInfo;
import app.cache.AppFlags;
import app.cache.CacheManager;
import app.config.ConfigStore;
import org.welridex.apk.AppLauncher;
import org.welridex.util.AppChecker;
import org.welridex.util.UuidUtils;
import org.welridex.widget.ToastUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Serves as the draw callback handed to PitchRenderer and as the audio input's listener, so needle
 * state is written by the pitch handler and consumed frame by frame in draw.
 */
public class MainActivity extends Activity implements GlDrawCallback, SignalListener {
    /**
     * Indexed by pitch class 0–11 with C at 0; entries 1, 3, 6, 8 and 10 hold the sharp sign and
     * the rest are empty, so appending an entry to a NOTE_NAMES name gives labels such as "C♯" for
     * class 1 or plain "E" for class 4.
     */
    private static final String[] SHARP_SYMBOLS = {
            "", "\u266F", "", "\u266F", "", "", "\u266F", "", "\u266F", "", "\u266F", ""};
    /**
     * Row 0 holds letter names and row 1 fixed-do syllables, chosen by AppSettings.noteNameSystem,
     * which solfegeItemListener limits to 0 or 1. Sharp classes repeat the name of the natural
     * below them and get their sign from SHARP_SYMBOLS.
     */
    private static final String[][] NOTE_NAMES = {
            {"C", "C", "D", "D", "E", "F", "F", "G", "G", "A", "A", "B"},
            {"Do", "Do", "Re", "Re", "Mi", "Fa", "Fa", "Sol", "Sol", "La", "La", "Si"}};
    /**
     * Overwritten at the end of initViews with the display's refresh rate, which sets how many
     * frames a needle sweep is spread over through dampingFactor.
     */
    static int refreshRate;
    /**
     * Recomputed in initViews as 124 / (r·(r+1)) for refresh rate r; at 60 Hz that is 124/3660 ≈
     * 0.0339. updatePitch divides by it, so it must be set before the first pitch arrives.
     */
    double dampingFactor;
    /**
     * Public static insets, set to 4, 18, 4, 6 while the tuner is showing and zeroed together with
     * stringCount while the settings panel is open.
     */
    public static int padTop = 0;
    public static int padBottom = 0;
    public static int padLeft = 0;
    public static int padRight = 0;
    /**
     * Derived from screen width against a 640-pixel base and clamped from below in initViews.
     */
    public static float minStrokeWidth = 0.0f;
    public static float minLineWidth = 0.0f;
    /**
     * Taken from AppSettings.getStringCount while the tuner shows and set to 0 while the settings
     * panel is open.
     */
    public static int stringCount = 0;
    /**
     * Colour components that draw passes to glColor4f when the needle is outside ±6 degrees; the
     * meterGreen values below are used inside that band.
     */
    public static float meterRedMin;
    public static float meterRedMid;
    public static float meterRedMax;
    public static float meterRedAlpha;
    public static float meterGreenMin;
    public static float meterGreenMid;
    public static float meterGreenMax;
    public static float meterGreenAlpha;
    public static float pitchDimMin;
    public static float pitchDimMid;
    public static float pitchDimMax;
    public static float pitchDimAlpha;
    private RelativeLayout adBannerView;
    /**
     * Number of frames the current needle sweep is spread over: an even count from updatePitch, or
     * 1 when that count rounds to 0.
     */
    int harmonicOrder;
    /**
     * Degrees added to needleRotation on the next frame; draw lowers it by angularStep each frame
     * until it no longer exceeds the step.
     */
    double angularVelocity;
    /**
     * Per-frame decrement of angularVelocity, with the same sign as the sweep, sized so the sweep
     * ends near targetPitch.
     */
    double angularStep;
    /**
     * Rotation before the most recent step, written by draw on each frame of a sweep.
     */
    double needleAngleDeg;
    /**
     * Set to -62 in initViews. updatePitch multiplies it by cents/-100, so a 100-cent offset maps
     * to 62 degrees of needle travel.
     */
    double maxNeedleAngle;
    boolean spinning;
    /**
     * 1 while a sweep is running; draw sets it to 0 once the velocity has been used up.
     */
    int spinState;
    int spinCount;
    double[] pendulumSamples;
    int frameIndex;
    /**
     * Current needle angle in degrees, passed to glRotatef about the -z axis on each frame and
     * used as the start point of every new sweep.
     */
    float needleRotation;
    /**
     * Pending sensitivity from the seek bar (progress / 10). It reaches AppSettings only when the
     * microphone dialog is confirmed or dismissed.
     */
    int micGain;
    /**
     * Time of the back press that showed the exit toast; a second press within 3000 ms of it ends
     * the process.
     */
    long lastBackPressTime = 0;
    /**
     * Set by onPause after stopping audio, so onResume restarts capture only after a pause; the
     * first resume skips this because initAudio has already started it.
     */
    private boolean wasPaused = false;
    /**
     * Needle angle in degrees that the current sweep aims at, not a frequency.
     */
    double targetPitch;
    double refDouble;
    private RelativeLayout rootLayout;
    private RelativeLayout mainLayout;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout displayLayout;
    private GLSurfaceView titleGLView;
    private ConvenientBanner bannerView;
    private Button noteButton1;
    private Button noteButton2;
    private Button noteButton3;
    private Button noteButton4;
    private Button noteButton5;
    private Button noteButton6;
    private ImageView noticeBadgeImage;
    /**
     * Image URLs handed to the banner carousel, rebuilt from bannerData on every refreshBanners
     * call.
     */
    private ArrayList<String> bannerUrls = new ArrayList<String>();
    /**
     * Banner response set first from the CacheManager copy and then replaced by a fresh remote
     * response; click handling and BannerHolder index into its bannerList by page position.
     */
    private QueryBannerResponseDTO bannerData;
    private GLSurfaceView pitchGLView;
    private GLSurfaceView needleGLView;
    private RelativeLayout pitchContainer;
    private RelativeLayout buttonRootLayout;
    private GLSurfaceView buttonGLView;
    private ButtonRenderer buttonRenderer;
    private LinearLayout micView;
    private AlertDialog micDialog;
    private LinearLayout themeView;
    private AlertDialog themeDialog;
    private LinearLayout solfegeView;
    private AlertDialog solfegeDialog;
    private LinearLayout ptView;
    private AlertDialog ptDialog;
    private LinearLayout helpView;
    private AlertDialog helpDialog;
    private AlertDialog tuningModeDialog;
    private TuningModeAdapter tuningModeAdapter;
    /**
     * True while the settings list covers the tuner; the menu key, back key and setting button all
     * test it to decide between opening and closing the panel.
     */
    private boolean settingsMode = false;
    private ListView noteListView;
    SettingsAdapter noteAdapter;
    PlaceholderAdapter themeAdapter;
    SolmiAdapter solfegeAdapter;
    PairChoiceAdapter ptAdapter;
    private VolumeBarRenderer meterRenderer;
    private TextView titleText;
    private ImageView iconImage;
    private RelativeLayout settingButton;
    private ImageView settingImage;

    private TextView pitchNameText;
    private TextView pitchOctaveText;
    private TextView pitchSharpText;
    private TextView frequencyText;
    private TextView leftFirstNoteText;
    private TextView leftFirstOctaveText;
    private TextView leftSecondSharpText;
    private TextView leftSecondNoteText;
    private TextView leftFirstSharpText;
    private TextView leftSecondOctaveText;
    private TextView rightFirstNoteText;
    private TextView rightFirstOctaveText;
    private TextView rightFirstSharpText;
    private TextView rightSecondNoteText;
    private TextView rightSecondOctaveText;
    private TextView rightSecondSharpText;
    /**
     * Note number of the last detected pitch: modulo 12 gives the pitch class and integer division
     * by 12 gives the octave. Kept so a change of naming system can redraw the labels at once.
     */
    private int currentPitch;

    private AudioInput audioInput;
    /**
     * Text shown in frequencyText until the first pitch is reported.
     */
    private String defaultFrequency = "440.0Hz";

    /**
     * Created together with the activity, so its messages are handled on that thread. fetchBanners
     * posts message 277 from the io scheduler so that addBannerView adds its view from here rather
     * than from the background thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows a long toast with the cannotinitializing string.
                case 275:
                    Toast.makeText(MainActivity.this,
                            MainActivity.this.getResources().getString(R.string.cannotinitializing),
                            Toast.LENGTH_LONG).show();
                    break;
                case 277:
                    addBannerView();
                    break;
            }
        }
    };

    /**
     * Commits the seek bar value to AppSettings and refreshes the settings list. It is written to
     * preferences under "nl" only when the settings panel closes.
     */
    DialogInterface.OnClickListener micConfirmListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            AppSettings.micSensitivity = micGain;
            noteAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Given to all three calibrate buttons so they exist. After show, the positive and neutral
     * buttons get their own click listeners, and only the negative button keeps this one and the
     * default dismissal.
     */
    DialogInterface.OnClickListener noOpListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // This method intentionally left blank.
        }
    };

    /**
     * Maps the clicked row through SettingsAdapter.menuIds to an action id 0–10, so reordering the
     * settings rows only needs that table. Unknown ids do nothing, and any exception is swallowed,
     * leaving the panel as it was.
     */
    AdapterView.OnItemClickListener noteItemListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                switch (SettingsAdapter.menuIds[position]) {
                    case 0: {
                        micDialog.show();
                        break;
                    }
                    // Builds a new calibrate dialog on every click, pre-filled with the current
                    // reference frequency formatted by NoteNames.formatValue and with the cursor
                    // at the end of the text.
                    case 1: {
                        RelativeLayout dInputLayout = (RelativeLayout) getLayoutInflater().inflate(
                                R.layout.dialog_calibrate, null);
                        EditText editText = (EditText) dInputLayout
                                .findViewById(R.id.editText1);
                        editText.setText(NoteNames.formatValue(AppSettings.referenceFrequency));
                        editText.setSelection(editText.getText()
                                .toString().length());
                        AlertDialog alertDialog = new AlertDialog.Builder(
                                MainActivity.this)
                                .setTitle(R.string.calibrate)
                                .setPositiveButton(
                                        MainActivity.this
                                                .getResources()
                                                .getString(
                                                        android.R.string.ok),
                                        noOpListener)
                                .setNegativeButton(
                                        MainActivity.this.getResources()
                                                .getString(
                                                        android.R.string.cancel),
                                        noOpListener)
                                .setNeutralButton(
                                        MainActivity.this.getResources()
                                                .getString(
                                                        R.string.reset),
                                        noOpListener).setView(dInputLayout)
                                .create();
                        // AlertDialog.getButton returns the buttons only after show. Replacing
                        // their click listeners stops the dialog from closing by itself, so
                        // CalibrateClickListener can keep it open and show a toast when the input
                        // is invalid.
                        alertDialog.show();
                        (alertDialog.getButton(AlertDialog.BUTTON_POSITIVE))
                                .setOnClickListener(new CalibrateClickListener(
                                        alertDialog, editText));
                        (alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL))
                                .setOnClickListener(new ResetClickListener(
                                        alertDialog, editText));
                        break;
                    }
                    case 2: {
                        // Request code 259 is matched in onActivityResult, which resizes and
                        // relabels the string buttons after a new instrument or tuning is chosen.
                        Intent intent = new Intent(MainActivity.this, InstrumentSelectActivity.class);
                        intent.putExtra("tuningMode", 0);
                        startActivityForResult(intent, 259);
                        MainActivity.this.overridePendingTransition(R.anim.activity_fade_in_and_zoom, R.anim.activity_keep);
                        break;
                    }
                    case 3: {
                        solfegeDialog.show();
                        break;
                    }
                    case 4: {
                        ptDialog.show();
                        break;
                    }
                    case 5: {
                        tuningModeDialog.show();
                        break;
                    }
                    case 6: {
                        helpDialog.show();
                        break;
                    }
                    case 7: {
                        // Opens the privacy page in WebViewActivity through openUrlPage.
                        openUrlPage("http://www.tuner-apps.example/privacy-policy/tuners");
                        break;
                    }
                    case 8: {
                        Intent aboutIntent = new Intent(MainActivity.this, AboutActivity.class);
                        aboutIntent.putExtra("tuningMode", 0);
                        startActivity(aboutIntent);
                        MainActivity.this.overridePendingTransition(R.anim.activity_fade_in_and_zoom, R.anim.activity_keep);
                        break;
                    }
                    case 9: {
                        // showAdDialog returns without showing anything unless a cached ad setting
                        // with result "0" exists.
                        showAdDialog();
                        break;
                    }
                    case 10: {
                        // openFeedbackActivity also clears the unread-feedback flag and the badge
                        // before the screen opens.
                        openFeedbackActivity();
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Stores the chosen row under "tt", refreshes both lists so the selection mark moves, closes
     * the dialog and then reapplies the colours.
     */
    AdapterView.OnItemClickListener themeItemListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            getSharedPreferences("welridex", MODE_PRIVATE).edit()
                    .putInt("tt", position).commit();
            themeAdapter.notifyDataSetChanged();
            noteAdapter.notifyDataSetChanged();
            themeDialog.dismiss();
            applyTheme(position);
        }
    };

    /**
     * Any position outside 0–1 falls back to 0 so it can index NOTE_NAMES, while the raw position
     * is stored under "sp". The string buttons and all five pitch labels are redrawn at once, so
     * choosing row 1 turns a pitch-class-7 label into "Sol".
     */
    AdapterView.OnItemClickListener solfegeItemListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            AppSettings.noteNameSystem = position;
            if (AppSettings.noteNameSystem >= 2 || AppSettings.noteNameSystem < 0) {
                AppSettings.noteNameSystem = 0;
            }
            noteAdapter.notifyDataSetChanged();
            solfegeAdapter.notifyDataSetChanged();
            getSharedPreferences("welridex", MODE_PRIVATE).edit()
                    .putInt("sp", position).commit();
            solfegeDialog.dismiss();
            updateButtonLabels();
            pitchNameText.setText(NOTE_NAMES[AppSettings.noteNameSystem][(currentPitch + 12) % 12]);
            updateNoteLabels(currentPitch);
        }
    };

    /**
     * Sets AppSettings.soundType to the chosen row, stores it under "pt" and refreshes both lists
     * before closing.
     */
    AdapterView.OnItemClickListener ptItemListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            AppSettings.soundType = position;
            noteAdapter.notifyDataSetChanged();
            ptAdapter.notifyDataSetChanged();
            getSharedPreferences("welridex", MODE_PRIVATE).edit()
                    .putInt("pt", position).commit();
            ptDialog.dismiss();
        }
    };

    /**
     * Saves the choice through CacheManager and only shows a toast; apart from refreshing both
     * lists, nothing on this screen is rebuilt.
     */
    AdapterView.OnItemClickListener tuningModeItemListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            CacheManager.getInstance().setTuningMode(position);
            noteAdapter.notifyDataSetChanged();
            tuningModeAdapter.notifyDataSetChanged();
            tuningModeDialog.dismiss();
            ToastUtils.showShortToast(MainActivity.this, getString(R.string.effectiveAfterRestart));
        }
    };

    /**
     * The title-bar setting button toggles the panel, the same way as the menu key.
     */
    View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (settingsMode) {
                closeSettingsPanel();
            } else {
                openSettingsPanel();
            }
        }
    };

    /**
     * Fills the slot below titleLayout and keeps the view in adBannerView, so the settings panel
     * can hide and show it. If the ad state exists with status "0", an empty RelativeLayout takes
     * the slot. Otherwise, including a null state or any exception, a BannerAdView as wide as the
     * screen is added.
     */
    private void addBannerView() {
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);

        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mainParams.addRule(RelativeLayout.BELOW, R.id.titleLayout);
        try {
            if (AdManager.getInstance().getAdState() != null
                    && "0".equals(AdManager.getInstance().getAdState().status)) {
                adBannerView = new RelativeLayout(this);
                adBannerView.setLayoutParams(mainParams);
                root.addView(adBannerView);
                return;
            }
        } catch (Exception e) {
        }
        adBannerView = new BannerAdView(this, null, getWindowManager().getDefaultDisplay().getWidth());
        adBannerView.setLayoutParams(mainParams);
        root.addView(adBannerView);
    }

    /**
     * Fills the centre label and two neighbours on each side, one semitone apart. For pitch 57,
     * the centre is "A" with octave 4 and no sharp, the left labels are G♯4 and G4, and the right
     * labels are A♯4 and B4. Adding 12 before taking the modulus keeps the index non-negative down
     * to pitch -12.
     */
    private void updateNoteLabels(int pitch) {
        pitchNameText.setText(NOTE_NAMES[AppSettings.noteNameSystem][(pitch + 12) % 12]);
        pitchOctaveText.setText(pitch / 12 + "");
        pitchSharpText.setText(SHARP_SYMBOLS[(pitch + 12) % 12]);
        // The nearer left neighbour is left blank for pitch 5 or lower, and the farther one for
        // pitch 6 or lower. At pitch 6, the nearer one shows pitch 5 (F, octave 0) and the farther
        // one is empty.
        if (pitch > 5) {
            leftFirstNoteText.setText(NOTE_NAMES[AppSettings.noteNameSystem][(pitch - 1 + 12) % 12]);
            leftFirstOctaveText.setText(String.valueOf((pitch - 1) / 12));
            leftFirstSharpText.setText(SHARP_SYMBOLS[(pitch - 1 + 12) % 12]);
        } else {
            leftFirstNoteText.setText("");
            leftFirstSharpText.setText("");
            leftFirstOctaveText.setText("");
        }
        if (pitch > 6) {
            leftSecondNoteText.setText(NOTE_NAMES[AppSettings.noteNameSystem][(pitch - 2 + 12) % 12]);
            leftSecondOctaveText.setText(String.valueOf((pitch - 2) / 12));
            leftSecondSharpText.setText(SHARP_SYMBOLS[(pitch - 2 + 12) % 12]);
        } else {
            leftSecondNoteText.setText("");
            leftSecondOctaveText.setText("");
            leftSecondSharpText.setText("");
        }
        // Right neighbours are always filled, and the octave rolls over through integer division:
        // at pitch 59 the nearer right label becomes pitch 60, "C" in octave 5.
        rightFirstNoteText.setText(NOTE_NAMES[AppSettings.noteNameSystem][(pitch + 1 + 12) % 12]);
        rightFirstOctaveText.setText(String.valueOf((pitch + 1) / 12));
        rightFirstSharpText.setText(SHARP_SYMBOLS[(pitch + 1 + 12) % 12]);
        rightSecondNoteText.setText(NOTE_NAMES[AppSettings.noteNameSystem][(pitch + 2 + 12) % 12]);
        rightSecondOctaveText.setText(String.valueOf((pitch + 2) / 12));
        rightSecondSharpText.setText(SHARP_SYMBOLS[(pitch + 2 + 12) % 12]);
    }

    @Override
    public void onPitchDetected(double frequency, double centsOffset, int pitch, int noteIndex) {
        runOnUiThread(() -> updatePitch(centsOffset, pitch, frequency));
    }

    /**
     * Plans a sweep from the current needle angle, so a new pitch interrupts any sweep in
     * progress. Example at 60 Hz with the needle at 0 and +50 cents: target = -62·(50/-100) = 31°,
     * n = 2·floor(√(62/0.0339)) = 2·42 = 84, step = 62/(84·85) ≈ 0.00868, and start velocity ≈
     * 0.729.
     */
    private void updatePitch(double centsOffset, int pitch, double frequency) {
        targetPitch = maxNeedleAngle * (centsOffset / -100.0);
        spinState = 1;
        // The cast truncates the square root before doubling, so n is always even; for the
        // 62-degree full swing, n ≈ 2·floor(√(r(r+1))) = 120 frames, or 2 seconds at 60 Hz.
        harmonicOrder = (int) Math.sqrt(Math.abs((targetPitch - needleRotation)
                * 2.0 / dampingFactor)) * 2;
        // Guards the division below when the distance is tiny. With n = 1 the velocity equals the
        // step, so draw ends the sweep on its first frame without moving the needle.
        if (harmonicOrder == 0) {
            harmonicOrder = 1;
        }
        // The velocities used are n·s, (n−1)·s … 2·s, which add up to s·(n(n+1)/2 − 1) = Δ − s.
        // The needle therefore decelerates evenly and stops about one step short of the target:
        // 30.99° of 31° in the example.
        angularStep = (targetPitch - needleRotation) * 2.0
                / (harmonicOrder * (harmonicOrder + 1));
        angularVelocity = harmonicOrder * angularStep;
        currentPitch = pitch;
        // One decimal place, so 440 Hz shows as "440.0Hz", matching defaultFrequency.
        frequencyText.setText(String.format("%.1fHz", frequency));
        updateNoteLabels(pitch);
    }

    /**
     * Shows any text the audio input reports as a long toast.
     */
    @Override
    public void onMessage(String  message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Forwards the level straight to the volume bar renderer, without moving to the UI thread
     * first.
     */
    @Override
    public void onLevelChanged(double level) {
        meterRenderer.setVolume(level);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastBackPressTime = 0;
        wasPaused = false;
        refreshRate = 60;
        // Overwritten in initViews once the display refresh rate is known.
        dampingFactor = 0.043699998408555984;
        harmonicOrder = 1;
        // Keeps the display awake while the tuner is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_main);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session call paired with the one in onPause.
        MobclickAgent.onResume(this);
        // Restarts capture only after onPause has stopped it; on the first resume, initAudio has
        // already called start.
        if (wasPaused && audioInput != null) {
            audioInput.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stops capture whenever the activity leaves the foreground and records that, so onResume
        // can restart it.
        if (audioInput != null) {
            audioInput.resume();
            audioInput.stop();
            wasPaused = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds a single entry so the menu key has a menu to open and onMenuOpened is reached.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Turns the menu key into a settings toggle and returns false instead of the default
        // result.
        if (settingsMode) {
            closeSettingsPanel();
        } else {
            openSettingsPanel();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the panel open, back only closes it. Otherwise a press more than 3000 ms after the
        // last recorded one shows a toast, and a second press inside that window ends the process.
        // A press at 0 s shows the toast, at 2.5 s it exits, and at 4 s it would show the toast
        // again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (settingsMode) {
                closeSettingsPanel();
            } else {
                if (System.currentTimeMillis() - lastBackPressTime > 3000) {
                    lastBackPressTime = System.currentTimeMillis();
                    Toast.makeText(this, getResources().getString(R.string.tapagainout), Toast.LENGTH_SHORT).show();
                } else {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
            // super is never called for the back key, so the default finishing of the activity
            // does not run.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restores the tuner's insets and string count, shows the banners again and hides the list. It
     * then stores microphone sensitivity under "nl" and reference frequency under "af" before
     * pushing the new values into the audio input and the meter threshold. Edits from the mic and
     * calibrate dialogs reach audio and preferences only through this method.
     */
    private void closeSettingsPanel() {
        padTop = 4;
        padBottom = 18;
        padLeft = 4;
        padRight = 6;
        stringCount = AppSettings.getStringCount();
        noteListView.setVisibility(View.INVISIBLE);
        if (adBannerView != null) {
            adBannerView.setVisibility(View.VISIBLE);
        }
        if (bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
        }
        SharedPreferences prefs = getSharedPreferences("welridex", MODE_PRIVATE);
        prefs.edit().putInt("nl", AppSettings.micSensitivity).commit();
        prefs.edit().putFloat("af", AppSettings.referenceFrequency).commit();
        // Calibration takes effect in pitch detection only here, not when the calibrate dialog's
        // OK is pressed.
        audioInput.referenceFrequency = AppSettings.referenceFrequency;
        meterRenderer.setThreshold(AppSettings.getMicThreshold());
        settingsMode = false;
        if (audioInput != null) {
            audioInput.resume();
        }
    }

    /**
     * Shows the settings list over the display, hides both banner views, zeroes the shared insets
     * and string count, and pauses capture until closeSettingsPanel resumes it.
     */
    private void openSettingsPanel() {
        noteListView.setVisibility(View.VISIBLE);
        if (adBannerView != null) {
            adBannerView.setVisibility(View.INVISIBLE);
        }
        if (bannerView != null) {
            bannerView.setVisibility(View.INVISIBLE);
        }
        padTop = 0;
        padBottom = 0;
        padLeft = 0;
        padRight = 0;
        stringCount = 0;
        settingsMode = true;
        if (audioInput != null) {
            audioInput.pause();
        }
    }

    /**
     * Registers this activity both as context and as listener, configures the default microphone
     * source, the current reference frequency, mode 0 and autoStart false, then starts capture.
     */
    private void initAudio() {
        audioInput = new AudioInput(this, this);
        audioInput.source = MediaRecorder.AudioSource.DEFAULT;
        audioInput.referenceFrequency = AppSettings.referenceFrequency;
        audioInput.mode = 0;
        audioInput.autoStart = false;
        audioInput.start();
    }

    /**
     * Builds the whole tuner in code, sizing every element from the screen width, then creates the
     * settings list and its dialogs. It finishes by deriving dampingFactor from the refresh rate,
     * starting audio, launching an initial needle sweep and the three background jobs. Called once
     * from onCreate after setContentView, because it looks up views from activity_main.
     */
    private void initViews() {
        needleRotation = 0.0f;
        spinState = 0;
        spinCount = 0;
        angularVelocity = 0.0;
        angularStep = 0.0;
        pendulumSamples = new double[3];
        pendulumSamples[2] = 0;
        pendulumSamples[1] = 0;
        pendulumSamples[0] = 0;
        frameIndex = 0;
        maxNeedleAngle = -62.0;
        refDouble = 0;
        needleAngleDeg = 0.0;
        spinning = false;
        settingsMode = false;
        padTop = 4;
        padBottom = 18;
        padLeft = 4;
        padRight = 6;
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Scales a 6-pixel stroke from a 640-pixel-wide design: 1080 px gives 10.125, and 320 px
        // gives 3.0, which the clamp keeps at 3.
        minStrokeWidth = (6.0f * screenWidth) / 640.0f;
        if (minStrokeWidth <= 3.0f) {
            minStrokeWidth = 3.0f;
        }
        // Scales the same way from 1.5 pixels: 1080 px gives about 2.53, and 320 px gives 0.75,
        // which is raised to 1.
        minLineWidth = (1.5f * screenWidth) / 640.0f;
        if (minLineWidth < 1.0f) {
            minLineWidth = 1.0f;
        }
        stringCount = AppSettings.getStringCount();
        micGain = AppSettings.micSensitivity;

        meterRedMin = 0.333f;
        meterRedMid = 0.816f;
        meterRedMax = 0.808f;
        meterRedAlpha = 1.0f;
        meterGreenMin = 0.333f;
        meterGreenMid = 0.816f;
        meterGreenMax = 0.808f;
        meterGreenAlpha = 1.0f;
        pitchDimMin = 0.878f;
        pitchDimMid = 0.882f;
        pitchDimMax = 0.898f;
        pitchDimAlpha = 1.0f;

        AppLauncher.getInstance().init(this);

        rootLayout = (RelativeLayout) findViewById(R.id.root);
        rootLayout.setVisibility(View.VISIBLE);
        noticeBadgeImage = (ImageView) findViewById(R.id.unreadNoticeImageView);
        // From KitKat on, the status bar is made translucent, and the root fits system windows so
        // its content still starts below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            rootLayout.setFitsSystemWindows(true);
            rootLayout.setClipToPadding(true);
        }
        mainLayout = (RelativeLayout) findViewById(R.id.mainRootLayout);
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        displayLayout = (RelativeLayout) findViewById(R.id.displayLayout);
        // 广告
        bannerView = (ConvenientBanner) findViewById(R.id.convenientBanner);
        RelativeLayout bannerContainer = (RelativeLayout) findViewById(R.id.bannerContainer);
        // The banner container is as wide as the screen, with a height set by
        // DeviceInfo.bannerAspectRatio and pinned to the parent's top.
        int bannerHeight = (int) ((float) screenWidth / DeviceInfo.bannerAspectRatio);
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                screenWidth, bannerHeight);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bannerContainer.setLayoutParams(bannerParams);

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        // The title surface uses RGBA8888 with a 16-bit depth buffer, a translucent holder and
        // Z-order on top, so the layout behind shows through. applyTheme later hides it.
        titleGLView = new GLSurfaceView(this);
        titleGLView.setEGLContextClientVersion(1);
        titleGLView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        TitleRenderer titleRenderer = new TitleRenderer();
        titleGLView.setRenderer(titleRenderer);
        titleGLView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        titleGLView.setZOrderOnTop(true);
        titleLayout.addView(titleGLView);

        iconImage = (ImageView) findViewById(R.id.iconImageView);
        titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(this.getResources().getString(R.string.titlestr));
        settingButton = (RelativeLayout) findViewById(R.id.settingButton);
        settingButton.setOnClickListener(settingClickListener);
        settingImage = (ImageView) findViewById(R.id.settingImageView);
        // Square container, screen width on each side and centred in displayLayout, that stacks
        // the pitch surface, the needle surface and the label row.
        pitchContainer = new RelativeLayout(this);
        RelativeLayout.LayoutParams pcParams = new RelativeLayout.LayoutParams(
                screenWidth, screenWidth);
        pcParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        displayLayout.addView(pitchContainer);
        pitchContainer.setLayoutParams(pcParams);

        pitchGLView = new GLSurfaceView(this);
        pitchGLView.setEGLContextClientVersion(1);
        PitchRenderer pitchRenderer = new PitchRenderer();
        // Hands this activity to the renderer, so draw runs with the renderer's GL context each
        // frame and applies the needle rotation and colour.
        pitchRenderer.setDrawCallback(this);
        // Config mode 0 asks for an EglConfigChooser with 24-bit depth and 8-bit stencil, mode 1
        // uses the built-in chooser with 16-bit depth, and any other value keeps GLSurfaceView's
        // default.
        if (AppSettings.glConfigMode == 0) {
            pitchGLView.setEGLConfigChooser(new EglConfigChooser(8, 8, 8, 8, 24, 8, 0));
        } else if (AppSettings.glConfigMode == 1) {
            pitchGLView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        }
        pitchGLView.setRenderer(pitchRenderer);
        pitchGLView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        pitchGLView.setZOrderOnTop(true);
        RelativeLayout.LayoutParams pitchParams = new RelativeLayout.LayoutParams(
                screenWidth, screenWidth);
        pitchParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pitchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pitchContainer.addView(pitchGLView);
        pitchGLView.setLayoutParams(pitchParams);

        needleGLView = new GLSurfaceView(this);
        needleGLView.setEGLContextClientVersion(1);
        NeedleRenderer needleRenderer = new NeedleRenderer();
        if (AppSettings.glConfigMode == 0) {
            needleGLView.setEGLConfigChooser(new EglConfigChooser(8, 8, 8, 8, 24, 8, 0));
        } else if (AppSettings.glConfigMode == 1) {
            needleGLView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        }
        needleGLView.setRenderer(needleRenderer);
        needleGLView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        needleGLView.setZOrderOnTop(true);
        RelativeLayout.LayoutParams needleParams = new RelativeLayout.LayoutParams(
                screenWidth, screenWidth);
        needleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        needleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pitchContainer.addView(needleGLView);
        needleGLView.setLayoutParams(needleParams);

        // The label row is three screen widths wide, with negative margins of one width on each
        // side, so the five notes lay out around the centre without being squeezed to the
        // container's width.
        RelativeLayout textLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                screenWidth * 3, LayoutParams.WRAP_CONTENT);
        textParams.setMargins(-screenWidth, 0, -screenWidth, 0);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        pitchContainer.addView(textLayout);
        textLayout.setLayoutParams(textParams);

        pitchNameText = new TextView(this);
        RelativeLayout.LayoutParams pitchTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pitchTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The left margin of width/11 shifts the main note right of centre; the same margin
        // separates each neighbour from the label beside it.
        pitchTextParams.setMargins(screenWidth / 11, 0, 0, 0);
        textLayout.addView(pitchNameText);
        pitchNameText.setLayoutParams(pitchTextParams);
        pitchNameText.setId(R.id.pitchNameTextView);
        pitchNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 4);

        pitchOctaveText = new TextView(this);
        RelativeLayout.LayoutParams octaveTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Shared neighbour sizes: at 1080 px these give a 21 px bottom margin, 216 px neighbour
        // notes, 90 px octave and sharp text, and a 49 px sharp offset.
        int neighbourBottomMargin = screenWidth / 50;
        int fifthOfWidth = screenWidth / 5;
        int neighbourSmallTextSize = screenWidth / 12;
        int neighbourSharpTopMargin = screenWidth / 22;
        // Octave digits sit to the right of the main note, aligned to its bottom edge, and sharps
        // sit to the right aligned to its top, much like sub- and superscripts.
        octaveTextParams.setMargins(0, 0, 0, screenWidth / 28);
        octaveTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.pitchNameTextView);
        octaveTextParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.pitchNameTextView);
        textLayout.addView(pitchOctaveText);
        pitchOctaveText.setLayoutParams(octaveTextParams);
        pitchOctaveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 10);

        pitchSharpText = new TextView(this);
        RelativeLayout.LayoutParams sharpParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sharpParams.setMargins(0, screenWidth / 19, 0, 0);
        sharpParams.addRule(RelativeLayout.RIGHT_OF, R.id.pitchNameTextView);
        sharpParams.addRule(RelativeLayout.ALIGN_TOP, R.id.pitchNameTextView);
        textLayout.addView(pitchSharpText);
        pitchSharpText.setLayoutParams(sharpParams);
        pitchSharpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 9);

        frequencyText = new TextView(this);
        RelativeLayout.LayoutParams freqParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        freqParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        freqParams.addRule(RelativeLayout.BELOW, R.id.pitchNameTextView);
        textLayout.addView(frequencyText);
        frequencyText.setLayoutParams(freqParams);
        frequencyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 8);
        frequencyText.setText(defaultFrequency);

        leftFirstNoteText = new TextView(this);
        RelativeLayout.LayoutParams leftFirstNoteTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftFirstNoteTextParams.addRule(RelativeLayout.LEFT_OF, R.id.pitchNameTextView);
        leftFirstNoteTextParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.pitchNameTextView);
        leftFirstNoteTextParams.setMargins(screenWidth / 11, 0, 0, neighbourBottomMargin);
        textLayout.addView(leftFirstNoteText);
        leftFirstNoteText.setLayoutParams(leftFirstNoteTextParams);
        leftFirstNoteText.setId(R.id.leftFirstNoteTextView);
        leftFirstNoteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fifthOfWidth);

        leftFirstOctaveText = new TextView(this);
        RelativeLayout.LayoutParams leftFirstOctaveTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftFirstOctaveTextParams.setMargins(0, 0, 0, neighbourBottomMargin);
        leftFirstOctaveTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.leftFirstNoteTextView);
        leftFirstOctaveTextParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.leftFirstNoteTextView);
        textLayout.addView(leftFirstOctaveText);
        leftFirstOctaveText.setLayoutParams(leftFirstOctaveTextParams);
        leftFirstOctaveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, neighbourSmallTextSize);

        leftFirstSharpText = new TextView(this);
        RelativeLayout.LayoutParams leftFirstSharpTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftFirstSharpTextParams.setMargins(0, neighbourSharpTopMargin, 0, 0);
        leftFirstSharpTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.leftFirstNoteTextView);
        leftFirstSharpTextParams.addRule(RelativeLayout.ALIGN_TOP, R.id.leftFirstNoteTextView);
        textLayout.addView(leftFirstSharpText);
        leftFirstSharpText.setLayoutParams(leftFirstSharpTextParams);
        leftFirstSharpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, neighbourSmallTextSize);

        leftSecondNoteText = new TextView(this);
        RelativeLayout.LayoutParams leftSecondNoteTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Left neighbours are chained leftwards from the main note, farther one first, and right
        // neighbours are chained rightwards in the same way; each chain depends on the ids set
        // just before it.
        leftSecondNoteTextParams.addRule(RelativeLayout.LEFT_OF, R.id.leftFirstNoteTextView);
        leftSecondNoteTextParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.leftFirstNoteTextView);
        textLayout.addView(leftSecondNoteText);
        leftSecondNoteText.setLayoutParams(leftSecondNoteTextParams);
        leftSecondNoteText.setId(R.id.leftSecondNoteTextView);
        leftSecondNoteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fifthOfWidth);

        leftSecondOctaveText = new TextView(this);
        RelativeLayout.LayoutParams leftSecondOctaveTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftSecondOctaveTextParams.setMargins(0, 0, 0, neighbourBottomMargin);
        leftSecondOctaveTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.leftSecondNoteTextView);
        leftSecondOctaveTextParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.leftSecondNoteTextView);
        textLayout.addView(leftSecondOctaveText);
        leftSecondOctaveText.setLayoutParams(leftSecondOctaveTextParams);
        leftSecondOctaveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, neighbourSmallTextSize);

        leftSecondSharpText = new TextView(this);
        RelativeLayout.LayoutParams leftSecondSharpTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftSecondSharpTextParams.setMargins(0, neighbourSharpTopMargin, 0, 0);
        leftSecondSharpTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.leftSecondNoteTextView);
        leftSecondSharpTextParams.addRule(RelativeLayout.ALIGN_TOP, R.id.leftSecondNoteTextView);
        textLayout.addView(leftSecondSharpText);
        leftSecondSharpText.setLayoutParams(leftSecondSharpTextParams);
        leftSecondSharpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, neighbourSmallTextSize);

        rightFirstNoteText = new TextView(this);
        RelativeLayout.LayoutParams rightFirstNoteTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightFirstNoteTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.pitchNameTextView);
        rightFirstNoteTextParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.pitchNameTextView);
        rightFirstNoteTextParams.setMargins(screenWidth / 11, 0, 0, neighbourBottomMargin);
        textLayout.addView(rightFirstNoteText);
        rightFirstNoteText.setLayoutParams(rightFirstNoteTextParams);
        rightFirstNoteText.setId(R.id.rightFirstNoteTextView);
        rightFirstNoteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fifthOfWidth);

        rightFirstOctaveText = new TextView(this);
        RelativeLayout.LayoutParams rightFirstOctaveTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightFirstOctaveTextParams.setMargins(0, 0, 0, neighbourBottomMargin);
        rightFirstOctaveTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.rightFirstNoteTextView);
        rightFirstOctaveTextParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rightFirstNoteTextView);
        textLayout.addView(rightFirstOctaveText);
        rightFirstOctaveText.setLayoutParams(rightFirstOctaveTextParams);
        rightFirstOctaveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, neighbourSmallTextSize);

        rightFirstSharpText = new TextView(this);
        RelativeLayout.LayoutParams rightFirstSharpTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightFirstSharpTextParams.setMargins(0, neighbourSharpTopMargin, 0, 0);
        rightFirstSharpTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.rightFirstNoteTextView);
        rightFirstSharpTextParams.addRule(RelativeLayout.ALIGN_TOP, R.id.rightFirstNoteTextView);
        textLayout.addView(rightFirstSharpText);
        rightFirstSharpText.setLayoutParams(rightFirstSharpTextParams);
        rightFirstSharpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, neighbourSmallTextSize);

        rightSecondNoteText = new TextView(this);
        RelativeLayout.LayoutParams rightSecondNoteTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightSecondNoteTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.rightFirstNoteTextView);
        rightSecondNoteTextParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rightFirstNoteTextView);
        rightSecondNoteTextParams.setMargins(screenWidth / 11, 0, 0, 0);
        textLayout.addView(rightSecondNoteText);
        rightSecondNoteText.setLayoutParams(rightSecondNoteTextParams);
        rightSecondNoteText.setId(R.id.rightSecondNoteTextView);
        rightSecondNoteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fifthOfWidth);

        rightSecondOctaveText = new TextView(this);
        RelativeLayout.LayoutParams rightSecondOctaveTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightSecondOctaveTextParams.setMargins(0, 0, 0, neighbourBottomMargin);
        rightSecondOctaveTextParams.addRule(RelativeLayout.RIGHT_OF,
                R.id.rightSecondNoteTextView);
        rightSecondOctaveTextParams.addRule(RelativeLayout.ALIGN_BOTTOM,
                R.id.rightSecondNoteTextView);
        textLayout.addView(rightSecondOctaveText);
        rightSecondOctaveText.setLayoutParams(rightSecondOctaveTextParams);
        rightSecondOctaveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, neighbourSmallTextSize);

        rightSecondSharpText = new TextView(this);
        RelativeLayout.LayoutParams rightSecondSharpTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightSecondSharpTextParams.setMargins(0, neighbourSharpTopMargin, 0, 0);
        rightSecondSharpTextParams.addRule(RelativeLayout.RIGHT_OF,
                R.id.rightSecondNoteTextView);
        rightSecondSharpTextParams.addRule(RelativeLayout.ALIGN_TOP, R.id.rightSecondNoteTextView);
        textLayout.addView(rightSecondSharpText);
        rightSecondSharpText.setLayoutParams(rightSecondSharpTextParams);
        rightSecondSharpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, neighbourSmallTextSize);

        // Fills all the labels for AudioInput.A4_NOTE before any audio arrives.
        currentPitch = AudioInput.A4_NOTE;
        updateNoteLabels(currentPitch);

        // The string-button strip is one screen wide and one fifth as tall, pinned to the bottom;
        // the GL surface inside it takes the same size.
        buttonRootLayout = (RelativeLayout) findViewById(R.id.buttonRoot);
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
                screenWidth, fifthOfWidth);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonRootLayout.setLayoutParams(buttonLayoutParams);

        buttonGLView = new GLSurfaceView(this);
        buttonGLView.setEGLContextClientVersion(1);
        buttonGLView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        buttonRenderer = new ButtonRenderer();
        buttonGLView.setRenderer(buttonRenderer);
        buttonGLView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        buttonGLView.setZOrderOnTop(true);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                screenWidth, fifthOfWidth);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonRootLayout.addView(buttonGLView);
        buttonGLView.setLayoutParams(buttonParams);

        // Volume meter surface, screen width by width/4.8 (225 px at 1080), added straight to the
        // root and given the current microphone threshold before rendering starts.
        GLSurfaceView meterGLView = new GLSurfaceView(this);
        meterGLView.setEGLContextClientVersion(1);
        meterGLView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        meterRenderer = new VolumeBarRenderer();
        meterRenderer.setThreshold(AppSettings.getMicThreshold());
        meterGLView.setRenderer(meterRenderer);
        meterGLView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        meterGLView.setZOrderOnTop(true);
        RelativeLayout.LayoutParams meterParams = new RelativeLayout.LayoutParams(
                screenWidth, (int) (screenWidth / 4.8));
        meterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        meterParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(meterGLView);
        meterGLView.setLayoutParams(meterParams);

        noteButton1 = (Button) this.findViewById(R.id.imageButton1);
        noteButton2 = (Button) this.findViewById(R.id.imageButton2);
        noteButton3 = (Button) this.findViewById(R.id.imageButton3);
        noteButton4 = (Button) this.findViewById(R.id.imageButton4);
        noteButton5 = (Button) this.findViewById(R.id.imageButton5);
        noteButton6 = (Button) this.findViewById(R.id.imageButton6);
        // Single-line text keeps long solfège names such as "Sol♯" from wrapping inside the narrow
        // buttons.
        noteButton1.setSingleLine(true);
        noteButton2.setSingleLine(true);
        noteButton3.setSingleLine(true);
        noteButton4.setSingleLine(true);
        noteButton5.setSingleLine(true);
        noteButton6.setSingleLine(true);

        // Widths are set before labels; both follow the current tuning, and onActivityResult
        // repeats them in the same order.
        this.initButtonWidths();
        this.updateButtonLabels();

        // Settings list that fills the space below the title bar; it stays hidden until
        // openSettingsPanel makes it visible.
        noteListView = new ListView(this);
        rootLayout.addView(noteListView);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        listParams.addRule(RelativeLayout.BELOW, R.id.titleLayout);
        noteListView.setLayoutParams(listParams);
        this.noteAdapter = new SettingsAdapter(this);
        noteListView.setAdapter(this.noteAdapter);
        noteListView.setVisibility(View.INVISIBLE);
        noteListView.setOnItemClickListener(this.noteItemListener);

        // Microphone dialog: the seek bar works in tens, so the stored sensitivity is multiplied
        // by 10 to set its position, and the text shows sensitivity + 1.
        micView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.cell2, null);
        final TextView tv = (TextView) micView.findViewById(R.id.textView3);
        tv.setText("" + (AppSettings.micSensitivity + 1));
        SeekBar cp = (SeekBar) micView.findViewById(R.id.seekBar1);
        cp.setProgress(AppSettings.micSensitivity * 10);
        cp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division snaps the slider to steps: progress 37 gives a gain of 3, shown
                // as "4".
                micGain = progress / 10;
                tv.setText("" + (micGain + 1));
            }
        });
        micDialog = new AlertDialog.Builder(MainActivity.this).setTitle(R.string.micsen)
                .setPositiveButton(this.getResources().getString(android.R.string.ok), this.micConfirmListener)
                .setView(micView).create();
        // Dismissing commits micGain as well, so closing the dialog in any way keeps the slider
        // value, not only pressing OK.
        micDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                AppSettings.micSensitivity = micGain;
                if (noteAdapter != null) {
                    noteAdapter.notifyDataSetChanged();
                }
            }
        });
        // The theme, solfège, pt, help and tuning-mode dialogs are built once here and reused by
        // noteItemListener; their list listeners dismiss them after a choice.
        themeAdapter = new PlaceholderAdapter(this);
        themeView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.dialog2, null);
        ListView themeListView = (ListView) themeView.findViewById(R.id.tastsListView2);
        themeListView.setAdapter(this.themeAdapter);
        themeDialog = new AlertDialog.Builder(MainActivity.this).setTitle(
                this.getResources().getString(R.string.choosetheme)).setView(themeView).create();
        themeListView.setOnItemClickListener(this.themeItemListener);

        solfegeAdapter = new SolmiAdapter(this);
        solfegeView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.dialogsolmi, null);
        ListView solfegeListView = (ListView) solfegeView.findViewById(R.id.tastsListViewsm);
        solfegeListView.setAdapter(this.solfegeAdapter);
        solfegeDialog = new AlertDialog.Builder(MainActivity.this).setTitle(
                this.getResources().getString(R.string.ymxsph)).setView(solfegeView).create();
        solfegeListView.setOnItemClickListener(this.solfegeItemListener);

        ptAdapter = new PairChoiceAdapter(this);
        ptView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.dialogpt, null);
        ListView ptListView = (ListView) ptView.findViewById(R.id.tastsListViewpt);
        ptListView.setAdapter(this.ptAdapter);
        ptDialog = new AlertDialog.Builder(MainActivity.this).setTitle(
                this.getResources().getString(R.string.bfsylxxz)).setView(ptView).create();
        ptListView.setOnItemClickListener(this.ptItemListener);

        helpView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.dialog4, null);
        helpDialog = new AlertDialog.Builder(MainActivity.this).setTitle(
                this.getResources().getString(R.string.helpstr)).setNegativeButton(
                this.getResources().getString(android.R.string.ok), null).setView(helpView).create();
        // The tuning-mode dialog reuses the dialogpt layout with its own adapter and listener.
        tuningModeAdapter = new TuningModeAdapter(this);
        LinearLayout modeView = (LinearLayout) this.getLayoutInflater()
                .inflate(R.layout.dialogpt, null);
        ListView modeListView = (ListView) modeView.findViewById(R.id.tastsListViewpt);
        modeListView.setAdapter(this.tuningModeAdapter);
        tuningModeDialog = new AlertDialog.Builder(MainActivity.this).setTitle(
                this.getResources().getString(R.string.tuningMode)).setView(modeView).create();
        modeListView.setOnItemClickListener(this.tuningModeItemListener);

        applyTheme(0);
        // dampingFactor = 124/(r(r+1)) makes a full 62-degree swing take about 2r frames, i.e.
        // about 2 seconds at any refresh rate; at 60 Hz it is ≈ 0.0339.
        refreshRate = (int) getWindowManager().getDefaultDisplay().getRefreshRate();
        dampingFactor = (maxNeedleAngle * -2.0) / (double) (refreshRate * (refreshRate + 1));
        // Audio starts only after dampingFactor is set, so pitch callbacks never divide by an
        // unset value.
        initAudio();
        // Opening sweep to -31°, half of maxNeedleAngle, using updatePitch's arithmetic: at 60 Hz
        // that is 84 frames, with a step of about -0.00868 and a start velocity of about -0.729.
        targetPitch = maxNeedleAngle / 2;
        spinState = 1;
        harmonicOrder = (int) Math.sqrt(Math.abs((targetPitch - needleRotation)
                * 2.0 / dampingFactor)) * 2;
        if (harmonicOrder == 0) {
            harmonicOrder = 1;
        }
        angularStep = (targetPitch - needleRotation) * 2.0
                / (harmonicOrder * (harmonicOrder + 1));
        angularVelocity = harmonicOrder * angularStep;

        // fetchBanners runs on the io scheduler, and each integer it emits is handled on the main
        // thread by onBannerStateChanged.
        Observable.create(emitter -> fetchBanners(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onBannerStateChanged(result));
        // Sets the badge from values already cached before the ad and feedback jobs below report
        // back and refresh it again.
        updateNoticeBadge();

        loadAd();

        checkFeedbackUpdate();
    }

    /**
     * Refreshes ConfigStore and branches on ConfigStore.config.bt. With "1" it emits 0 to show the
     * cached banner at once, then queries the server and, if the response is not null and its
     * result is not "1", caches it and emits 2 to redraw. With "2" it emits 1 to hide the
     * carousel. Any other value, or any exception, also schedules addBannerView after 200 ms and
     * emits 1.
     */
    private void fetchBanners(ObservableEmitter<Object> emitter) {
        try {
            ConfigStore.refresh();
            if ("1".equals(ConfigStore.config.bt)) {
                bannerData = CacheManager.getInstance().getBanner();
                emitter.onNext(0);

                QueryBannerResponseDTO res = ConfigApi.queryBanner();
                if (res != null && !"1".equals(res.result)) {
                    bannerData = res;
                    CacheManager.getInstance().setBanner(res);
                    emitter.onNext(2);
                }
            } else if ("2".equals(ConfigStore.config.bt)) {
                emitter.onNext(1);
            } else {
                uiHandler.sendEmptyMessageDelayed(277, 200);
                emitter.onNext(1);
            }
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
            uiHandler.sendEmptyMessageDelayed(277, 200);
            emitter.onNext(1);
        }
    }

    /**
     * 0 starts the carousel with cached data, 1 removes it from layout with GONE, and 2 reloads
     * its pages from the fresh response.
     */
    private void onBannerStateChanged(Object bannerState) {
        switch ((Integer) bannerState) {
            case 0: {
                startBannerTurning();
                break;
            }
            case 1: {
                bannerView.setVisibility(View.GONE);
                break;
            }
            case 2: {
                refreshBanners();
                break;
            }
        }
    }

    /**
     * Sizes the six buttons by AppSettings.getButtonLayout. Layout 0 gives all six width/6, 1
     * gives buttons 2–5 width/4, 2 gives buttons 3–4 width/2, and 3 gives button 3 the full width;
     * all other buttons get width 0 and take no space. Any other value leaves the widths as they
     * are.
     */
    private void initButtonWidths() {
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        switch (AppSettings.getButtonLayout()) {
            case 3: {
                LinearLayout.LayoutParams noteParams1 = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton1.setLayoutParams(noteParams1);
                LinearLayout.LayoutParams noteParams2 = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton2.setLayoutParams(noteParams2);
                LinearLayout.LayoutParams noteParams3 = new LinearLayout.LayoutParams(screenWidth,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton3.setLayoutParams(noteParams3);
                LinearLayout.LayoutParams noteParams4 = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton4.setLayoutParams(noteParams4);
                LinearLayout.LayoutParams noteParams5 = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton5.setLayoutParams(noteParams5);
                LinearLayout.LayoutParams noteParams6 = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton6.setLayoutParams(noteParams6);
                break;
            }
            case 2: {
                LinearLayout.LayoutParams noteParams1 = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton1.setLayoutParams(noteParams1);
                LinearLayout.LayoutParams noteParams2 = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton2.setLayoutParams(noteParams2);
                LinearLayout.LayoutParams noteParams3 = new LinearLayout.LayoutParams(screenWidth / 2,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton3.setLayoutParams(noteParams3);
                LinearLayout.LayoutParams noteParams4 = new LinearLayout.LayoutParams(screenWidth / 2,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton4.setLayoutParams(noteParams4);
                LinearLayout.LayoutParams noteParams5 = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton5.setLayoutParams(noteParams5);
                LinearLayout.LayoutParams noteParams6 = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton6.setLayoutParams(noteParams6);
                break;
            }
            case 1: {
                LinearLayout.LayoutParams noteParams1 = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton1.setLayoutParams(noteParams1);
                LinearLayout.LayoutParams noteParams2 = new LinearLayout.LayoutParams(screenWidth / 4,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton2.setLayoutParams(noteParams2);
                LinearLayout.LayoutParams noteParams3 = new LinearLayout.LayoutParams(screenWidth / 4,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton3.setLayoutParams(noteParams3);
                LinearLayout.LayoutParams noteParams4 = new LinearLayout.LayoutParams(screenWidth / 4,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton4.setLayoutParams(noteParams4);
                LinearLayout.LayoutParams noteParams5 = new LinearLayout.LayoutParams(screenWidth / 4,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton5.setLayoutParams(noteParams5);
                LinearLayout.LayoutParams noteParams6 = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton6.setLayoutParams(noteParams6);
                break;
            }
            case 0: {
                LinearLayout.LayoutParams noteParams1 = new LinearLayout.LayoutParams(screenWidth / 6,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton1.setLayoutParams(noteParams1);
                LinearLayout.LayoutParams noteParams2 = new LinearLayout.LayoutParams(screenWidth / 6,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton2.setLayoutParams(noteParams2);
                LinearLayout.LayoutParams noteParams3 = new LinearLayout.LayoutParams(screenWidth / 6,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton3.setLayoutParams(noteParams3);
                LinearLayout.LayoutParams noteParams4 = new LinearLayout.LayoutParams(screenWidth / 6,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton4.setLayoutParams(noteParams4);
                LinearLayout.LayoutParams noteParams5 = new LinearLayout.LayoutParams(screenWidth / 6,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton5.setLayoutParams(noteParams5);
                LinearLayout.LayoutParams noteParams6 = new LinearLayout.LayoutParams(screenWidth / 6,
                        ViewGroup.LayoutParams.FILL_PARENT);
                noteButton6.setLayoutParams(noteParams6);
                break;
            }
        }
    }

    /**
     * The first colour goes to the two neighbours next to the main note and the second to the
     * outer pair, each with its octave and sharp labels.
     */
    private void setNoteColors(int color1, int color2) {
        leftFirstNoteText.setTextColor(color1);
        leftFirstOctaveText.setTextColor(color1);
        leftFirstSharpText.setTextColor(color1);
        leftSecondNoteText.setTextColor(color2);
        leftSecondOctaveText.setTextColor(color2);
        leftSecondSharpText.setTextColor(color2);
        rightFirstNoteText.setTextColor(color1);
        rightFirstOctaveText.setTextColor(color1);
        rightFirstSharpText.setTextColor(color1);
        rightSecondNoteText.setTextColor(color2);
        rightSecondOctaveText.setTextColor(color2);
        rightSecondSharpText.setTextColor(color2);
    }

    /**
     * Applies one fixed palette of default colours and drawables to the layouts, labels, list and
     * buttons, and hides the title GL surface.
     */
    private void applyTheme(int themeIndex) {
        mainLayout.setBackgroundResource(R.color.defaultgray);
        topLayout.setBackgroundColor(getResources().getColor(R.color.defaultgreen));
        bottomLayout.setBackgroundColor(Color.TRANSPARENT);
        titleGLView.setVisibility(View.INVISIBLE);
        displayLayout.setBackgroundColor(getResources().getColor(R.color.defaultgray));
        buttonRootLayout.setBackgroundColor(Color.TRANSPARENT);
        noteListView.setBackgroundColor(getResources().getColor(R.color.defaultgray));
        noteListView.setDivider(new ColorDrawable(getResources().getColor(
                R.color.defaultbtbgray)));
        noteListView.setDividerHeight(1);
        noteListView.setSelector(R.drawable.item_bkgnd4);

        titleText.setTextColor(getResources().getColor(R.color.r1));
        iconImage.setImageResource(R.drawable.icon1);
        settingButton.setBackgroundResource(R.drawable.item_bkgnd4);
        settingImage.setImageResource(R.drawable.setting1);
        pitchNameText.setTextColor(getResources().getColor(R.color.defaultlgreen));
        pitchOctaveText.setTextColor(getResources().getColor(R.color.defaultlgreen));
        pitchSharpText.setTextColor(getResources().getColor(R.color.defaultlgreen));
        frequencyText.setTextColor(getResources().getColor(R.color.defaultlgreen));
        setNoteColors(getResources().getColor(R.color.defaultLightGreenLight),
                getResources().getColor(R.color.defaultLightGreenLightSecond));
        noteButton1.setTextColor(getResources().getColorStateList(R.color.item_text1));
        noteButton2.setTextColor(getResources().getColorStateList(R.color.item_text1));
        noteButton3.setTextColor(getResources().getColorStateList(R.color.item_text1));
        noteButton4.setTextColor(getResources().getColorStateList(R.color.item_text1));
        noteButton5.setTextColor(getResources().getColorStateList(R.color.item_text1));
        noteButton6.setTextColor(getResources().getColorStateList(R.color.item_text1));
        noteButton1.setBackgroundResource(R.drawable.item_bkgnd4);
        noteButton2.setBackgroundResource(R.drawable.item_bkgnd4);
        noteButton3.setBackgroundResource(R.drawable.item_bkgnd4);
        noteButton4.setBackgroundResource(R.drawable.item_bkgnd4);
        noteButton5.setBackgroundResource(R.drawable.item_bkgnd4);
        noteButton6.setBackgroundResource(R.drawable.item_bkgnd4);
    }

    /**
     * Labels a button with the name and sharp of tuning string index, taken modulo 12: a knl value
     * of 40 gives "E", or "Mi" in solfège. The index is stored as the tag that onSoundButtonClick
     * reads.
     */
    public void setButtonNote(Button button, Integer index) {
        button.setText(NOTE_NAMES[AppSettings.noteNameSystem][(AppSettings.getTuning().knl.get(index) + 12) % 12]
                + SHARP_SYMBOLS[(AppSettings.getTuning().knl.get(index) + 12) % 12]);
        button.setTag(index);
    }

    /**
     * Six strings fill buttons 1–6, four strings fill buttons 2–5, and two fill buttons 3–4,
     * matching the widths that initButtonWidths gives those buttons. Any other count leaves the
     * labels unchanged.
     */
    public void updateButtonLabels() {
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        if (AppSettings.getTuning().knl.size() == 6) {
            setButtonNote(noteButton1, 0);
            setButtonNote(noteButton2, 1);
            setButtonNote(noteButton3, 2);
            setButtonNote(noteButton4, 3);
            setButtonNote(noteButton5, 4);
            setButtonNote(noteButton6, 5);
        } else if (AppSettings.getTuning().knl.size() == 4) {
            setButtonNote(noteButton2, 0);
            setButtonNote(noteButton3, 1);
            setButtonNote(noteButton4, 2);
            setButtonNote(noteButton5, 3);
        } else if (AppSettings.getTuning().knl.size() == 2) {
            setButtonNote(noteButton3, 0);
            setButtonNote(noteButton4, 1);
        }
        // Solfège names are longer, so they use width/13 text squeezed to 80% width; letter names
        // use width/9 at normal width (83 px against 120 px at 1080).
        if (AppSettings.noteNameSystem == 1) {
            noteButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 13);
            noteButton1.setTextScaleX(0.8f);
            noteButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 13);
            noteButton2.setTextScaleX(0.8f);
            noteButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 13);
            noteButton3.setTextScaleX(0.8f);
            noteButton4.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 13);
            noteButton4.setTextScaleX(0.8f);
            noteButton5.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 13);
            noteButton5.setTextScaleX(0.8f);
            noteButton6.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 13);
            noteButton6.setTextScaleX(0.8f);
        } else {
            noteButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 9);
            noteButton1.setTextScaleX(1f);
            noteButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 9);
            noteButton2.setTextScaleX(1f);
            noteButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 9);
            noteButton3.setTextScaleX(1f);
            noteButton4.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 9);
            noteButton4.setTextScaleX(1f);
            noteButton5.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 9);
            noteButton5.setTextScaleX(1f);
            noteButton6.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 9);
            noteButton6.setTextScaleX(1f);
        }
    }

    /**
     * Only the instrument picker's request code 259 with RESULT_OK is handled: the settings list,
     * button widths and labels are refreshed for the new tuning, and capture is resumed. Errors
     * are logged and not shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 259
                && resultCode == RESULT_OK) {
            try {
                noteAdapter.notifyDataSetChanged();
                this.initButtonWidths();
                this.updateButtonLabels();
                if (audioInput != null) {
                    audioInput.resume();
                }
            } catch (Exception e) {
                LogUtil.error(UuidUtils.stackTraceToString(e));
            }
        }
    }

    /**
     * Plays the tuning's note for the tapped string, using the tag set by setButtonNote; a view
     * without a tag does nothing.
     */
    public void onSoundButtonClick(View v) {
        Integer position = (Integer) v.getTag();
        if (position != null) {
            LogUtil.info("on instrument string clicked: " + position);
            NoteSoundPlayer.getInstance().playNote(AppSettings.getInstrumentType(),
                    AppSettings.getTuning().knl.get(position));
        }
    }

    /**
     * Called for each frame of the pitch surface. While a sweep runs, the needle moves by the
     * current velocity and the velocity drops by one step. The rotation is then applied, and the
     * colour is chosen from the resulting angle.
     */
    @Override
    public void draw(GL10 gl) {
        if (spinState == 1) {
            // Stops once the velocity is no longer larger in magnitude than the step, so the final
            // step added is 2·step and the needle ends about one step short of the target.
            if ((angularVelocity >= 0.0 && angularVelocity > angularStep)
                    || (angularVelocity < 0.0 && angularVelocity < angularStep)) {
                needleAngleDeg = needleRotation;
                needleRotation = (float) ((double) needleRotation + angularVelocity);
                angularVelocity = angularVelocity - angularStep;
            } else {
                spinState = 0;
            }
        }
        gl.glRotatef(needleRotation, 0.0f, 0.0f, -1.0f);
        // Green within ±6 degrees, both ends excluded, which with 0.62 degrees per cent is an
        // offset below about ±9.7 cents; red elsewhere.
        if ((needleRotation <= 0.0f && needleRotation > -6.0f)
                || (needleRotation > 0.0f && needleRotation < 6.0f)) {
            gl.glColor4f(meterGreenMin, meterGreenMid, meterGreenMax, 1.0f);
        } else {
            gl.glColor4f(meterRedMin, meterRedMid, meterRedMax, 1.0f);
        }
    }

    /**
     * Opens the URL in WebViewActivity with request code 0, which onActivityResult does not act
     * on.
     */
    private void openUrlPage(String url) {
        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
        intent.putExtra("contentUrl", url);
        this.startActivityForResult(intent, 0);
        this.overridePendingTransition(R.anim.activity_fade_in_and_zoom, R.anim.activity_keep);
    }

    /**
     * Clears the unread-feedback flag before opening feedback, so the badge and the settings list
     * drop the notice at once.
     */
    private void openFeedbackActivity() {
        AppFlags.hasUnreadFeedback = false;
        updateNoticeBadge();
        noteAdapter.notifyDataSetChanged();
        Intent intent = new Intent(MainActivity.this, FeedbackActivity.class);
        intent.putExtra("tuningMode", 0);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_fade_in_and_zoom, R.anim.activity_keep);
    }

    /**
     * Runs the ad-setting query on the io scheduler; onAdStateFetched handles the emitted state on
     * the main thread.
     */
    private void loadAd() {
        Observable.create(emitter -> fetchAdState(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onAdStateFetched(result));
    }

    /**
     * Caches the response and emits 0 when it is not null and its result is not "1"; otherwise it
     * emits 1, which the handler ignores.
     */
    private static void fetchAdState(ObservableEmitter<Object> emitter) {
        QuerySettingMenuAdResponseDTO adInfo = ConfigApi.queryAdSetting();
        if (adInfo != null && !"1".equals(adInfo.result)) {
            CacheManager.getInstance().setAdSetting(adInfo);
            emitter.onNext(0);
        } else {
            emitter.onNext(1);
        }
    }

    /**
     * Only state 0 refreshes the settings list and the badge.
     */
    private void onAdStateFetched(Object adFetchState) {
        switch ((Integer) adFetchState) {
            case 0: {
                noteAdapter.notifyDataSetChanged();
                updateNoticeBadge();
                break;
            }
        }
    }

    /**
     * Shows the cached menu ad only when its result is "0". Showing it marks its adId as seen,
     * which clears the ad part of the badge before the dialog is built.
     */
    private void showAdDialog() {

        QuerySettingMenuAdResponseDTO adInfo = CacheManager.getInstance().getAdSetting();
        if (CacheManager.getInstance().getAdSetting() == null
                || !"0".equals(CacheManager.getInstance().getAdSetting().result)) {
            return;
        }

        AlertDialog adSettingDialog = null;

        if (!TextUtils.isEmpty(adInfo.adId)) {
            CacheManager.getInstance().setSeenAdId(adInfo.adId);
        }

        updateNoticeBadge();
        noteAdapter.notifyDataSetChanged();

        View debugContentView = this.getLayoutInflater().inflate(
                R.layout.view_menu_setting_ad_dialog, null);
        // A detail that is a valid URL is loaded with Glide into the image view; anything else is
        // shown as text.
        if (URLUtil.isValidUrl(adInfo.detail)) {
            ImageView imageDetail = (ImageView) debugContentView
                    .findViewById(R.id.menuAdDialogImageView);
            imageDetail.setVisibility(View.VISIBLE);
            Glide.with(this).load(adInfo.detail).into(imageDetail);
        } else {
            TextView detail = (TextView) debugContentView
                    .findViewById(R.id.menuAdDialogTextView);
            detail.setText(adInfo.detail);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(adInfo.title)
                .setNegativeButton(getResources().getString(android.R.string.cancel), (dialog, which) -> dismissDialog(dialog, which))
                .setView(debugContentView);

        // The positive button is "open" when the ad's app is installed, otherwise "download" when
        // the download URL is valid, and absent when neither applies. A valid content URL adds a
        // "view detail" button.
        if (AppChecker.isAppInstalled(adInfo.appId, this)) {
            builder.setPositiveButton(getResources().getString(R.string.open), (dialog, which) -> openAppClick(adInfo, dialog, which));
        } else if (URLUtil.isValidUrl(adInfo.downloadUrl)) {
            builder.setPositiveButton(getResources().getString(R.string.downloadNow), (dialog, which) -> downloadAppClick(adInfo, dialog, which));
        }
        if (URLUtil.isValidUrl(adInfo.contentUrl)) {
            builder.setNeutralButton(getResources().getString(R.string.viewDetail), (dialog, which) -> viewAdDetailClick(adInfo, dialog, which));
        }

        adSettingDialog = builder.create();
        adSettingDialog.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Reports the click with type "0", as the download and detail handlers do, then hands the ad's
     * package to downloadApk.
     */
    private void openAppClick(QuerySettingMenuAdResponseDTO adInfo, DialogInterface dialog, int which) {
        StatApi.reportAdClick("0", adInfo.adId, 1);
        downloadApk();
    }

    private void downloadAppClick(QuerySettingMenuAdResponseDTO adInfo, DialogInterface dialog, int which) {
        StatApi.reportAdClick("0", adInfo.adId, 1);
        downloadApk();
    }

    private void viewAdDetailClick(QuerySettingMenuAdResponseDTO adInfo, DialogInterface dialog, int which) {
        StatApi.reportAdClick("0", adInfo.adId, 1);
        openUrlPage(adInfo.contentUrl);
    }

    /**
     * Reads the ad setting from the cache again and passes its download URL, checksum and app id
     * to AppLauncher; any failure, including a missing setting, is logged.
     */
    private void downloadApk() {
        try {
            QuerySettingMenuAdResponseDTO adInfo = CacheManager.getInstance().getAdSetting();
            AppLauncher.getInstance().launch(adInfo.downloadUrl,
                    adInfo.apkMd5,
                    adInfo.appId);
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
    }

    /**
     * Shows the badge when the cached ad setting has result "0" and a non-empty adId that differs
     * from the last seen id, or when unread feedback is flagged; otherwise the badge is GONE.
     */
    private void updateNoticeBadge() {

        boolean shouldShow = false;

        QuerySettingMenuAdResponseDTO adInfo = CacheManager.getInstance().getAdSetting();
        if (adInfo != null && "0".equals(CacheManager.getInstance().getAdSetting().result)) {
            if (!TextUtils.isEmpty(adInfo.adId) && !adInfo.adId.equals(CacheManager.getInstance().getSeenAdId())) {
                shouldShow = true;
            }
        }

        if (AppFlags.hasUnreadFeedback) {
            shouldShow = true;
        }

        if (shouldShow) {
            noticeBadgeImage.setVisibility(View.VISIBLE);
        } else {
            noticeBadgeImage.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the feedback query on the io scheduler; onFeedbackUpdateChecked handles the result on
     * the main thread.
     */
    private void checkFeedbackUpdate() {
        Observable.create(emitter -> fetchFeedbackUpdate(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onFeedbackUpdateChecked(result));
    }

    /**
     * Emits 1 only when the query returns result "0", after setting the unread flag; otherwise
     * nothing is emitted and the main-thread handler is never called.
     */
    private static void fetchFeedbackUpdate(ObservableEmitter<Object> emitter) {
        UpdateInfo updateInfo = FeedbackApi.queryHasUpdate();
        if (updateInfo != null && "0".equals(updateInfo.result)) {
            AppFlags.hasUnreadFeedback = true;
            emitter.onNext(1);
        }
    }

    private void onFeedbackUpdateChecked(Object state) {

        switch ((Integer) state) {
            case 1: {
                noteAdapter.notifyDataSetChanged();
                updateNoticeBadge();
                break;
            }
        }
    }

    /**
     * Starts auto-turning with ConfigStore.config.bpi parsed as an integer and attaches the click
     * handler. A parse failure is logged, and the pages are loaded through refreshBanners either
     * way.
     */
    private void startBannerTurning() {
        try {
            bannerView.startTurning(Integer.valueOf(ConfigStore.config.bpi))
                    .setOnItemClickListener(position -> onBannerClick(position));
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
        refreshBanners();
    }

    /**
     * Looks up the clicked page's item by position. Items with a content URL are reported with
     * type "1", then opened as a web page for detailType "0" or passed to AppLauncher as a package
     * for "1". An index out of range or missing banner data is caught and logged.
     */
    private void onBannerClick(int position) {
        try {
            QueryBannerItemDTO info = bannerData.bannerList.get(position);
            if (info != null && !TextUtils.isEmpty(info.contentUrl)) {
                StatApi.reportAdClick("1", info.bannerId, 1);
                switch (info.detailType) {
                    case "0":
                        openUrlPage(info.contentUrl);
                        break;
                    case "1":
                        AppLauncher.getInstance().launch(info.contentUrl,
                                info.apkMd5,
                                info.appId);
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
    }

    /**
     * Synchronized on the activity. It rebuilds the URL list from bannerData, or leaves it empty
     * when there is none, replaces the pages, and restarts turning so the interval starts again
     * with the new page set.
     */
    public synchronized void refreshBanners() {
        try {
            bannerUrls.clear();
            if (bannerData != null) {
                for (QueryBannerItemDTO info : bannerData.bannerList) {
                    bannerUrls.add(info.imgUrl);
                }
            }
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }

        bannerView.setPages(() -> createBannerHolder(), bannerUrls);
        bannerView.stopTurning();
        bannerView.startTurning(Integer.valueOf(ConfigStore.config.bpi));
    }

    /**
     * Factory passed to setPages, giving each carousel page its own BannerHolder.
     */
    private Object createBannerHolder() {
        return new BannerHolder();
    }

    /**
     * Binds one carousel page: createView must run first because it sets the itemView that
     * bindBanner fills.
     */
    public class BannerHolder implements Holder<String> {
        private RelativeLayout itemView;

        @Override
        public View createView(Context context) {
            itemView = (RelativeLayout) LayoutInflater.from(context).inflate(
                    R.layout.view_banner_item, null);
            return itemView;
        }

        /**
         * Sets an empty image before Glide loads the URL with fitCenter, so a reused view does not
         * show the previous banner while loading. The tag strip shows the item's bannerTag, or is
         * hidden when the tag is empty; lookup errors are ignored.
         */
        public void bindBanner(Context context, int index, String data) {
            ImageView img = itemView.findViewById(R.id.bannerImgView);
            img.setImageResource(R.drawable.empty);
            RequestOptions options = new RequestOptions();
            options.fitCenter();
            Glide.with(context).load(data).apply(options).into(img);

            try {
                QueryBannerItemDTO info = bannerData.bannerList.get(index);
                if (TextUtils.isEmpty(info.bannerTag)) {
                    itemView.findViewById(R.id.bannerTagContainer).setVisibility(View.GONE);
                } else {
                    itemView.findViewById(R.id.bannerTagContainer).setVisibility(View.VISIBLE);
                    TextView tagTextView = itemView.findViewById(R.id.bannerTagTextView);
                    tagTextView.setText(info.bannerTag);
                }
            } catch (Exception e) {}
        }

        @Override
        public void UpdateUI(Context context, final int position, String data) {
            bindBanner(context, position, data);
        }
    }

    /**
     * OK handler of the calibrate dialog; it replaces the default button action, so the dialog
     * stays open when the input is rejected.
     */
    class CalibrateClickListener implements View.OnClickListener {
        private AlertDialog dialog;
        private EditText inputField;

        public CalibrateClickListener(AlertDialog dialog, EditText inputField) {
            this.dialog = dialog;
            this.inputField = inputField;
        }

        public void onClick(View view) {
            String str = inputField.getText().toString();
            float value = 0;
            boolean isCorrect = false;
            try {
                value = Float.valueOf(str);
                // Accepts 300–500 Hz inclusive: "442" is applied, while "520" and "abc" leave the
                // dialog open with the illegalhz toast.
                if (value >= 300 && value <= 500) {
                    isCorrect = true;
                }
            } catch (Exception e) {
            }
            if (isCorrect) {
                // Only AppSettings changes here; the audio input and preferences pick the value up
                // when the settings panel closes.
                AppSettings.referenceFrequency = value;
                noteAdapter.notifyDataSetChanged();
                dialog.dismiss();
            } else {
                Toast.makeText(
                        MainActivity.this,
                        MainActivity.this.getResources()
                                .getString(R.string.illegalhz),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Neutral handler of the calibrate dialog: it refills the field with 440 and moves the cursor
     * to the end, but nothing is applied until OK is pressed.
     */
    class ResetClickListener implements View.OnClickListener {
        private AlertDialog dialog;
        private EditText inputField;

        public ResetClickListener(AlertDialog dialog, EditText inputField) {
            this.dialog = dialog;
            this.inputField = inputField;
        }

        public void onClick(View view) {
            inputField.setText(NoteNames.formatValue(440.0F));
            inputField.setSelection(inputField
                    .getText().toString().length());
        }
    }

}
