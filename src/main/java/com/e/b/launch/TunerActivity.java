/*
 * Runs the tuner screen. Microphone readings from an AudioInput arrive through the SignalListener
 * callbacks and pass through a debounce that decides when a string is held in tune. The readings
 * then drive the string board, the instruction text and a needle that the ring renderer's
 * per-frame draw callback animates. A main-thread Handler carries timed messages that end a
 * reference note, lift the busy flag that mutes readings, clear the display after silence and add
 * an ad view. Opening settings or the instrument chooser pauses the engine and records the tuning
 * id; closing them resets the debounce, reloads the tuning and resumes. Three RxJava chains fetch
 * feedback, ad and banner settings on the io scheduler and apply the results on the main thread.
 */
package com.e.b.launch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.graphics.PixelFormat;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welridex.guitartuner.main.GlDrawCallback;
import com.e.b.audio.CorrectSoundPlayer;
import com.welridex.guitartuner.data.DeviceInfo;
import com.welridex.guitartuner.data.TuningData;
import com.tuner.app.audio.AudioInput;
import com.tuner.app.audio.SignalListener;
import com.e.b.gl.MeterRenderer;
import com.e.b.gl.RingRenderer;
import com.e.b.music.NoteNames;
import com.e.b.music.NoteSoundPlayer;
import com.tuner.app.model.NoteInfo;
import com.e.b.settings.SettingFragment;
import com.tuner.app.settings.AdManager;
import com.tuner.app.settings.AppSettings;
import com.e.b.view.BannerAdView;
import com.e.b.view.StringBoard;
import com.welridex.guitartuner.R;
import com.welridex.guitartuner.activity.WebViewActivity;
import com.welridex.ukuleletuner.databinding.TunerBaseBinding;
import com.umeng.analytics.MobclickAgent;
import com.common.log.util.LogUtil;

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

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.welridex.apk.AppLauncher;
import org.welridex.util.UuidUtils;
import org.welridex.widget.ToastUtils;

/**
 * Acts as the click listener for string buttons and the instrument, settings and auto-mode
 * controls, as the GlDrawCallback for the ring surface and as the SignalListener for the audio
 * engine.
 */
public class TunerActivity extends Activity implements View.OnClickListener, GlDrawCallback, SignalListener {

    private TunerBaseBinding binding;

    private GLSurfaceView ringView;

    private MeterRenderer meterRenderer;

    private AudioInput tunerEngine;

    private StringBoard stringBoard;

    private int screenWidth;

    /**
     * Set on the first pause and never cleared, so onResume restarts the engine after any pause
     * but not on the first resume, because initTuner already started it.
     */
    private boolean paused = false;

    /**
     * True while the setting fragment replaces the tuner layout; the back key and the settings
     * button read it to decide whether to close.
     */
    private boolean settingsOpen;

    private RingRenderer ringRenderer;

    // Debounce for continuous tracking
    private long stableSince = 0;
    /**
     * Deviation of the last in-tune reading in the current run. 10000 is a sentinel: 10000 * 0.06
     * = 600 is far above the 0.15 threshold, so the next hit always starts a new run.
     */
    private double lastCents = 10000;
    /**
     * String index of the current in-tune run; -1 means no run, and a hit on a different index
     * starts a new run.
     */
    private int candidateIndex = -1;
    /**
     * String currently highlighted by updateDisplay. Resetting it to -1 forces the next reading to
     * mark its string again.
     */
    private int shownString = -1;
    private boolean busy = false; // ignore incoming pitch while a note plays or after a successful tune

    /**
     * Tuning id recorded when settings or the chooser opens; refreshInstrument compares it with
     * the current tuning to decide whether to reset the board.
     */
    private String instrumentId;

    private RelativeLayout adLayout;

    /**
     * Written on the io thread by fetchBannerConfig and read on the main thread by the banner
     * click and holder code, indexed by page position.
     */
    private QueryBannerResponseDTO bannerData;

    private ArrayList<String> bannerImages = new ArrayList<>();

    /**
     * Counts consecutive lock-mode readings whose absolute pitch is exactly 50; ten in a row show
     * the lock-mode toast.
     */
    private int stableCount = 0;

    /**
     * Set by each reading and cleared by message 3; draw greys the needle while it is false.
     */
    private boolean hasSignal;

    /**
     * Built with the default constructor during field initialisation, so its messages run on the
     * main thread. Codes: 1 ends the reference note, 2 lifts busy, 3 is the no-signal timeout and
     * 5 adds the ad view.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Fired one second after a string tap. Busy stays set for a further 500 ms so the
                // fading reference note is not taken as a reading.
                case 1:
                    NoteSoundPlayer.getInstance().stopNote();
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2, 500);
                    break;
                case 2:
                    busy = false;
                    break;
                // Each reading pushes this message back, so it runs only after a silence of 1.3 s,
                // or 1 s after a successful tune.
                case 3:
                    hasSignal = false;
                    binding.frequencyTextView.setText("");
                    if (tunerEngine.mode == 2) {
                        int selectedFret = stringBoard.getFret(AppSettings.getInstrumentType());
                        // getFret returns -1 when no string is marked; the instrument's default
                        // offset then stands in as the selected string.
                        if (selectedFret == -1) {
                            selectedFret = TuningData.defaultOffsets[AppSettings.getInstrumentType()];
                        }
                        String manualInstruction = String.valueOf(getString(R.string.pleasePlayTheString));
                        // The localized prompt takes the note name only when it holds a format
                        // placeholder; otherwise it is shown as is. The same check recurs wherever
                        // a prompt is set.
                        if (manualInstruction.contains("%")) {
                            binding.instructionTextView.setText(String.format(manualInstruction, getNoteName(selectedFret)));
                        } else {
                            binding.instructionTextView.setText(manualInstruction);
                        }
                    } else {
                        // In auto mode the highlight is cleared and shownString reset, so the next
                        // reading marks whichever string it matches.
                        stringBoard.setAllStringNormal(AppSettings.getInstrumentType());
                        shownString = -1;
                        binding.instructionTextView.setText(getString(R.string.pleasePlayString));
                    }
                    break;
                case 5:
                    addAdView();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Called from message 5. It adds either an empty placeholder layout or a BannerAdView as wide
     * as the display to the top centre of the tuner container.
     */
    private void addAdView() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.tunerLayoutContainer);
        RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        try {
            // The placeholder is used only when the ad state exists and its status is "0". A null
            // state, any other status or an exception in the check falls through to the
            // BannerAdView.
            if (!(AdManager.getInstance().getAdState() == null || !"0".equals(AdManager.getInstance().getAdState().status))) {
                adLayout = new RelativeLayout(this);
                adLayout.setLayoutParams(adLayoutParams);
                layout.addView(adLayout);
                return;
            }
        } catch (Exception e) {
        }
        adLayout = new BannerAdView(this, null, getWindowManager().getDefaultDisplay().getWidth());
        adLayout.setLayoutParams(adLayoutParams);
        layout.addView(adLayout);
    }

    /**
     * Maps the tuning's note value at this string index to letter plus octave. An out-of-range
     * index or any other failure is logged and yields an empty string, so a prompt still formats.
     */
    private String getNoteName(int fret) {
        try {
            NoteInfo noteInfo = NoteNames.toNoteInfo(AppSettings.getTuning().knl.get(fret));
            return noteInfo.letter + noteInfo.octave;
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_tuner);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The translucent status bar plus fitsSystemWindows lets the root view pad its content
        // below the status bar on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            binding.rootView.setFitsSystemWindows(true);
            binding.rootView.setClipToPadding(true);
        }

        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();

        binding.chooseInstrumentButton.setOnClickListener(this);

        // Order matters: initRates sets stepSize before any reading can animate, screenWidth must
        // be known before the sized views are built, and initTuner must run before initControls,
        // whose checkbox listener touches the engine.
        initRates();
        initFretboard();
        initMeterView();
        initRingView();
        initTuner();
        initSettingFragment();
        adjustLayoutHeight();
        loadBannerConfig();
        initControls();
        updateNoticeVisibility();
        loadAdSetting();
        checkFeedbackReply();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // On first creation initTuner has already started the engine, so only a return from a
        // pause restarts it.
        if (paused) {
            if (tunerEngine != null) {
                tunerEngine.start();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stops capture while the activity is hidden and marks it paused so onResume restarts it.
        if (tunerEngine != null) {
            tunerEngine.resume();
            tunerEngine.stop();
            paused = true;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // String buttons carry their string index as an Integer tag. Any other view has a null
            // tag and reaches the id switch; a non-Integer tag throws, is logged and also reaches
            // the switch.
            Integer fretIndex = (Integer) v.getTag();
            if (fretIndex != null) {
                LogUtil.info("on instrument string clicked: " + fretIndex);
                NoteSoundPlayer.getInstance().playNote(AppSettings.getInstrumentType(), AppSettings.getTuning().knl.get(fretIndex));
                // Busy mutes readings while the reference note plays: message 1 stops it after
                // 1000 ms and message 2 clears busy 500 ms later, about 1.5 s in all.
                busy = true;
                handler.removeMessages(1);
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(1, 1000);

                stringBoard.markString(AppSettings.getInstrumentType(), fretIndex);
                String instruction = String.valueOf(getString(R.string.pleasePlayTheString));
                if (instruction.contains("%")) {
                    binding.instructionTextView.setText(String.format(instruction, getNoteName(fretIndex)));
                } else {
                    binding.instructionTextView.setText(instruction);
                }

                // Selecting the string on the engine before unchecking auto-mode matters:
                // setAutoMode(false) then reads the marked string from the board.
                tunerEngine.selectedIndex = fretIndex;

                // Unchecking fires the listener, which switches the engine to mode 2. If the box
                // is already unchecked, no change event fires and the mode stays as it was.
                binding.autoTuningCheckBox.setChecked(false);
                return;
            }
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
        switch (v.getId()) {
            case R.id.chooseInstrumentButton:
                openInstrumentChooser();
                return;
            case R.id.settingButton:
                if (settingsOpen) {
                    closeSettings();
                    return;
                } else {
                    openSettings();
                    return;
                }
            case R.id.autoTuningStateTextView:
                // The label toggles the checkbox, so its change listener handles the mode switch.
                binding.autoTuningCheckBox.setChecked(!binding.autoTuningCheckBox.isChecked());
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key while settings are open is intercepted. It closes settings without
        // calling super, so the activity does not finish.
        if (KeyEvent.KEYCODE_BACK != keyCode || !settingsOpen) {
            return super.onKeyDown(keyCode, event);
        }
        closeSettings();
        return false;
    }

    /**
     * Restores the tuner after the settings screen: it clears the debounce run, returns to auto
     * mode, persists the settings, reloads the tuning and resumes the engine. The ring renderer
     * state values 4 and 0 are set as they stand.
     */
    private void closeSettings() {
        // reset pitch tracking state
        stableSince = 0;
        lastCents = 10000;
        candidateIndex = -1;
        shownString = -1;
        // Checking the box runs setAutoMode(true) through the listener when it was unchecked.
        binding.autoTuningCheckBox.setChecked(true);
        ringRenderer.state = 4;
        binding.settingFragmentContainer.setVisibility(View.GONE);
        binding.tunerLayoutContainer.setVisibility(View.VISIBLE);
        // Settings are saved as "nl" and "af" in the "welridex" preferences, and the engine
        // takes the new sensitivity before the strings are reloaded.
        SharedPreferences prefs = getSharedPreferences("welridex", Context.MODE_PRIVATE);
        prefs.edit().putInt("nl", AppSettings.micSensitivity).apply();
        prefs.edit().putFloat("af", AppSettings.referenceFrequency).apply();
        tunerEngine.referenceFrequency = AppSettings.referenceFrequency;
        // refreshInstrument resets the board only when the tuning id differs from the one recorded
        // in openSettings; applyInstrumentStrings then hands the new note values to the engine.
        refreshInstrument();
        applyInstrumentStrings();
        settingsOpen = false;
        if (tunerEngine != null) {
            tunerEngine.resume();
        }
    }

    private void openSettings() {
        ringRenderer.state = 0;
        binding.settingFragmentContainer.setVisibility(View.VISIBLE);
        binding.tunerLayoutContainer.setVisibility(View.GONE);
        settingsOpen = true;
        // Recorded so closeSettings can tell whether the tuning changed while settings were open.
        instrumentId = AppSettings.getTuning().id;
        if (tunerEngine != null) {
            tunerEngine.pause();
        }
    }

    private void openInstrumentChooser() {
        if (tunerEngine != null) {
            tunerEngine.pause();
        }
        instrumentId = AppSettings.getTuning().id;
        Intent intent = new Intent(this, InstrumentSelectActivity.class);
        intent.putExtra("tuningMode", 1);
        // Request code 0x103 is matched in onActivityResult; tuningMode 1 is passed to the
        // chooser.
        startActivityForResult(intent, 0x103);
        overridePendingTransition(R.anim.activity_fade_in_and_zoom, R.anim.activity_keep);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("on activity result: " + requestCode);
        switch (requestCode) {
            case 0x103:
                // Only RESULT_OK resets the tracking state, reloads the tuning and resumes the
                // engine. Any other result returns without further changes.
                if (resultCode == RESULT_OK) {
                    try {
                        // reset tracking state
                        stableSince = 0;
                        lastCents = 10000;
                        candidateIndex = -1;
                        shownString = -1;
                        binding.autoTuningCheckBox.setChecked(true);
                        refreshInstrument();
                        applyInstrumentStrings();
                        if (tunerEngine != null) {
                            tunerEngine.resume();
                        }
                        return;
                    } catch (Exception e) {
                        LogUtil.error(UuidUtils.stackTraceToString(e));
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    private void setAutoMode(boolean isAuto) {
        // mode 1 detects the string automatically, mode 2 keeps the selected string
        if (isAuto) {
            tunerEngine.mode = 1;
            binding.instructionTextView.setText(getString(R.string.pleasePlayString));
            return;
        }
        tunerEngine.mode = 2;
        // In lock mode the string marked on the board becomes the engine's selected index; with
        // none marked, the instrument's default offset is used and marked.
        int selectedFret = stringBoard.getFret(AppSettings.getInstrumentType());
        if (selectedFret == -1) {
            selectedFret = TuningData.defaultOffsets[AppSettings.getInstrumentType()];
        }
        tunerEngine.selectedIndex = selectedFret;
        stringBoard.markString(AppSettings.getInstrumentType(), tunerEngine.selectedIndex);
        String instruction = String.valueOf(getString(R.string.pleasePlayTheString));
        if (instruction.contains("%")) {
            binding.instructionTextView.setText(String.format(instruction, getNoteName(selectedFret)));
        } else {
            binding.instructionTextView.setText(instruction);
        }
    }

    private void initTuner() {
        tunerEngine = new AudioInput(this, this);
        tunerEngine.source = MediaRecorder.AudioSource.DEFAULT;
        tunerEngine.referenceFrequency = AppSettings.referenceFrequency;
        tunerEngine.mode = 1;
        // AutoStart is cleared and capture is started explicitly once the note values are loaded.
        tunerEngine.autoStart = false;
        applyInstrumentStrings();
        tunerEngine.start();
    }

    private void initSettingFragment() {
        SettingFragment settingFragment = SettingFragment.newInstance("", "");
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.settingFragmentContainer, settingFragment, "");
        // Allowing state loss keeps the commit from throwing if it happens after the activity
        // state has been saved.
        beginTransaction.commitAllowingStateLoss();
        binding.settingButton.setOnClickListener(this);
    }

    private Fragment getSettingFragment() {
        return getFragmentManager().findFragmentById(R.id.settingFragmentContainer);
    }

    private void initFretboard() {
        // The head board is 90% of the screen width in height, for example 972 px on a 1080 px
        // wide screen.
        int height = (int) (screenWidth * 0.9);
        ViewGroup.LayoutParams headContainerLayoutParams = binding.instrumentHeadContainer.getLayoutParams();
        headContainerLayoutParams.height = height;
        binding.instrumentHeadContainer.setLayoutParams(headContainerLayoutParams);

        stringBoard = new StringBoard(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, height);
        binding.instrumentHeadContainer.addView(stringBoard);
        stringBoard.setLayoutParams(params);
        stringBoard.setBoardHeight(height);

        refreshInstrument();
    }

    private void refreshInstrument() {
        try {
            // The reset happens only when an id was recorded and differs from the current tuning.
            // On the first call from initFretboard instrumentId is empty, so nothing is reset.
            if (!(TextUtils.isEmpty(instrumentId) || instrumentId.equals(AppSettings.getTuning().id))) {
                stringBoard.reset();
            }
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
        stringBoard.setTuning(AppSettings.getTuning());
        binding.chooseInstrumentButton.setText(AppSettings.getTuning().n);
    }

    private void initControls() {
        binding.autoTuningCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TunerActivity.this.setAutoMode(isChecked);
            }
        });
        // Checking after the listener is set runs setAutoMode(true) if the box started unchecked;
        // if it was already checked, the engine keeps the mode 1 set in initTuner.
        binding.autoTuningCheckBox.setChecked(true);
        binding.autoTuningStateTextView.setOnClickListener(this);
    }

    private void initMeterView() {
        GLSurfaceView degreeView = new GLSurfaceView(this);
        degreeView.setEGLContextClientVersion(1);
        // OpenGL ES 1 with an RGBA8888 colour buffer, a 16-bit depth buffer and no stencil buffer.
        degreeView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        meterRenderer = new MeterRenderer();
        degreeView.setRenderer(meterRenderer);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth * 0.27));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        binding.degreeViewContainer.addView(degreeView);
        degreeView.setLayoutParams(params);
    }

    private void initRingView() {
        ringView = new GLSurfaceView(this);
        ringView.setEGLContextClientVersion(1);
        ringView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        ringRenderer = new RingRenderer();
        ringView.setRenderer(ringRenderer);
        // The translucent format together with setZOrderOnTop draws the ring above the
        // meter surface in the same container.
        ringView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        ringView.setZOrderOnTop(true);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth * 0.27));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        binding.degreeViewContainer.addView(ringView);
        ringView.setLayoutParams(params);
        // Hands this activity to the ring renderer as its GlDrawCallback, which supplies the draw
        // method below with its GL10.
        ringRenderer.setCallback(this);
    }


    /**
     * Needle offset the current animation heads for: gain times pitch over 50, so a pitch of 50
     * maps to 3.
     */
    private double targetPhase;

    /**
     * Offset before the latest draw step.
     */
    private double lastPosition;

    private double gain;

    /**
     * Current needle x translation, advanced once per drawn frame while animating.
     */
    private float offset;

    /**
     * Per-frame movement. It starts at acceleration * stepCount and drops by one acceleration each
     * frame, so the needle decelerates toward its target.
     */
    private double velocity;

    /**
     * Base per-frame acceleration that sets how many frames an animation takes.
     */
    private double stepSize;

    private double acceleration;

    /**
     * 1 while draw should keep stepping the needle; draw sets it to 0 once velocity is used up.
     */
    private int animating;

    private int stepCount;

    private void initRates() {
        int refreshRate = (int) getWindowManager().getDefaultDisplay().getRefreshRate();
        // At a 60 Hz refresh rate, stepSize = 60 / (60 * 61) = 1/61, about 0.0164.
        stepSize = 60.0f / (refreshRate * (refreshRate + 1));
        gain = 3.0f;
        offset = 0.0f;
        animating = 0;
        // These give brightness = 1.1833 - 1.2222 * |offset|: 1.0 at |offset| 0.15 and 0.45 at
        // 0.6, matching the flat colours draw uses on either side of that band.
        colorSlope = -1.2222222f;
        colorBase = 1.1833334f;
    }

    private void applyInstrumentStrings() {
        // The engine matches readings against these note values; the string indices it reports
        // index the same list.
        tunerEngine.setNoteValues(AppSettings.getTuning().knl);
    }


    @SuppressLint("CheckResult")
    private void checkFeedbackReply() {
        // The chain never completes or handles errors. Its subscriber runs only when
        // queryFeedbackReply emits.
        Observable.create(emitter -> queryFeedbackReply(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onFeedbackReplyChecked(o));
    }

    private static void queryFeedbackReply(ObservableEmitter<Object> emitter) {
        UpdateInfo updateInfo = FeedbackApi.queryHasUpdate();
        // Emits 1 only for result "0"; any other answer emits nothing and onFeedbackReplyChecked
        // never runs.
        if (updateInfo != null && "0".equals(updateInfo.result)) {
            // The flag is set before emitting so updateNoticeVisibility, run by the subscriber,
            // already sees the unread reply.
            AppFlags.hasUnreadFeedback = true;
            emitter.onNext(1);
        }
    }

    private void onFeedbackReplyChecked(Object value) {
        if (((Integer) value) == 1) {
            refreshSettingFragment();
            updateNoticeVisibility();
        }
    }

    @SuppressLint("CheckResult")
    private void loadAdSetting() {
        Observable.create(emitter -> fetchAdSetting(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onAdSettingLoaded(o));
    }

    private static void fetchAdSetting(ObservableEmitter<Object> emitter) {
        QuerySettingMenuAdResponseDTO adInfo = ConfigApi.queryAdSetting();
        // A null answer or result "1" emits 1, which onAdSettingLoaded ignores; only a cached
        // setting emits 0 and refreshes the views.
        if (adInfo == null || "1".equals(adInfo.result)) {
            emitter.onNext(1);
            return;
        }
        // The setting is cached before emitting 0 because updateNoticeVisibility and the fragment
        // read it back from the cache.
        CacheManager.getInstance().setAdSetting(adInfo);
        emitter.onNext(0);
    }

    private void onAdSettingLoaded(Object value) {
        if (((Integer) value) == 0) {
            refreshSettingFragment();
            updateNoticeVisibility();
        }
    }

    private void refreshSettingFragment() {
        Fragment fragment = getSettingFragment();
        // The instanceof check also covers a null result when the fragment is not yet attached.
        if (fragment instanceof SettingFragment) {
            ((SettingFragment) fragment).refresh();
        }
    }

    @SuppressLint("CheckResult")
    private void loadBannerConfig() {
        // fetchBannerConfig may emit twice, first the cached banner and then a fresh one, so
        // onBannerConfig can run twice per launch.
        Observable.create(emitter -> fetchBannerConfig(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onBannerConfig(o));
    }


    private void fetchBannerConfig(ObservableEmitter<Object> emitter) {
        try {
            ConfigStore.refresh();
            // With bt "1", the cached banner is shown at once (emit 0), then a fresh query
            // replaces it when the answer is non-null and its result is not "1" (emit 2).
            if ("1".equals(ConfigStore.config.bt)) {
                bannerData = CacheManager.getInstance().getBanner();
                emitter.onNext(0);
                QueryBannerResponseDTO freshBannerData = ConfigApi.queryBanner();
                if (!(freshBannerData == null || "1".equals(freshBannerData.result))) {
                    bannerData = freshBannerData;
                    CacheManager.getInstance().setBanner(freshBannerData);
                    emitter.onNext(2);
                }
            } else if ("2".equals(ConfigStore.config.bt)) {
                emitter.onNext(1);
            } else {
                handler.sendEmptyMessageDelayed(5, 200);
                emitter.onNext(1);
            }
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
            handler.sendEmptyMessageDelayed(5, 200);
            emitter.onNext(1);
        }
    }

    private void onBannerConfig(Object value) {
        // 0 starts the slider with the cached data, 1 hides the banner and 2 reloads the pages
        // after a fresh fetch.
        switch ((Integer) value) {
            case 0:
                startBannerSlider();
                return;
            case 1:
                binding.convenientBanner.setVisibility(View.GONE);
                return;
            case 2:
                refreshBanners();
                return;
            default:
                return;
        }
    }

    private void startBannerSlider() {
        try {
            // bpi is parsed as the page interval; a parse or start failure is logged, and the
            // pages are still filled.
            binding.convenientBanner.startTurning(Integer.valueOf(ConfigStore.config.bpi).intValue()).setOnItemClickListener(bannerPageListener -> TunerActivity.this.onBannerClicked(bannerPageListener));
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
        refreshBanners();
    }

    private void onBannerClicked(int position) {
        try {
            // The position indexes bannerList directly, which holds because refreshBanners builds
            // the page list from it in the same order.
            QueryBannerItemDTO bannerItem = bannerData.bannerList.get(position);
            if (bannerItem != null && !TextUtils.isEmpty(bannerItem.contentUrl)) {
                // The click is reported before dispatch, so it is counted even when detailType
                // matches neither case.
                StatApi.reportAdClick("1", bannerItem.bannerId, 1);
                String detailType = bannerItem.detailType;
                char c = 65535;
                // A switch on the hash of the string: "0" hashes to 48 and "1" to 49. "0" opens
                // the content URL in the web view, "1" hands URL, checksum and app id to
                // AppLauncher, and anything else does nothing. A null detailType throws and is
                // logged.
                int hashCode = detailType.hashCode();
                if (hashCode != 48) {
                    switch (hashCode) {
                        case 49:
                            if (detailType.equals("1")) {
                                c = 1;
                                break;
                            }
                            break;
                    }
                } else if (detailType.equals("0")) {
                    c = 0;
                }
                switch (c) {
                    case 0:
                        openWebPage(bannerItem.contentUrl);
                        return;
                    case 1:
                        AppLauncher.getInstance().launch(bannerItem.contentUrl, bannerItem.apkMd5, bannerItem.appId);
                        return;
                    default:
                        return;
                }
            }
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
    }

    /**
     * Synchronized so concurrent calls do not interleave clearing and refilling bannerImages. A
     * null bannerData leaves an empty page list.
     */
    public synchronized void refreshBanners() {
        try {
            bannerImages.clear();
            if (bannerData != null) {
                for (QueryBannerItemDTO bannerItem : bannerData.bannerList) {
                    bannerImages.add(bannerItem.imgUrl);
                }
            }
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
        // Pages are bound through BannerHolder, one image URL per page, in bannerList order.
        binding.convenientBanner.setPages(() -> createBannerHolder(), bannerImages);
        // Stopping before starting restarts the page timer with the configured interval.
        binding.convenientBanner.stopTurning();
        binding.convenientBanner.startTurning(Integer.valueOf(ConfigStore.config.bpi).intValue());
    }

    private Object createBannerHolder() {
        return new BannerHolder();
    }

    /**
     * Inner class so it can read bannerData for each page's tag; createView must run before
     * bindBanner, which reads the view it stores.
     */
    public class BannerHolder implements Holder {
        private RelativeLayout bannerView;

        @Override
        public View createView(Context context) {
            bannerView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_banner_item, null);
            return bannerView;
        }

        @Override // com.bigkoo.convenientbanner.holder.Holder
        @SuppressLint("CheckResult")
        public void UpdateUI(Context context, int position, Object data) {
            bindBanner(context, position, (String) data);
        }

        @SuppressLint("CheckResult")
        public void bindBanner(Context context, int position, String data) {
            ImageView imageView = (ImageView) bannerView.findViewById(R.id.bannerImgView);
            // The placeholder replaces any previous image before Glide loads the new one into the
            // view.
            imageView.setImageResource(R.drawable.empty);
            RequestOptions options = new RequestOptions();
            options.fitCenter();
            Glide.with(context).load(data).apply(options).into(imageView);
            try {
                QueryBannerItemDTO item = bannerData.bannerList.get(position);
                // Pages without a tag hide the tag badge. Any failure, such as a position beyond
                // the list, is swallowed and leaves the badge as it was.
                if (TextUtils.isEmpty(item.bannerTag)) {
                    bannerView.findViewById(R.id.bannerTagContainer).setVisibility(View.GONE);
                    return;
                }
                bannerView.findViewById(R.id.bannerTagContainer).setVisibility(View.VISIBLE);
                ((TextView) bannerView.findViewById(R.id.bannerTagTextView)).setText(item.bannerTag);
            } catch (Exception e) {
            }
        }
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("contentUrl", url);
        // Request code 0 reaches onActivityResult's default branch, so the result is ignored.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.activity_fade_in_and_zoom, R.anim.activity_keep);
    }

    private void adjustLayoutHeight() {
        ViewGroup.LayoutParams bannerContainerLayoutParams = binding.bannerContainer.getLayoutParams();
        // The banner height follows the screen width divided by DeviceInfo.bannerAspectRatio.
        bannerContainerLayoutParams.height = (int) (screenWidth / DeviceInfo.bannerAspectRatio);
        binding.bannerContainer.setLayoutParams(bannerContainerLayoutParams);
    }

    /**
     * Static, though set per instance by initRates; draw reads them on the GL thread.
     */
    private static float colorBase;

    private static float colorSlope;

    private static float brightness;

    /**
     * Text and level callbacks are not used by this screen.
     */
    @Override
    public void onMessage(String note) {
    }


    @Override
    public void onLevelChanged(double level) {
    }

    @Override
    public void onPitchDetected(double frequency, double pitch, int noteValue, int fretIndex) {
        // Readings are ignored while a reference note plays or after a successful tune; they are
        // neither debounced nor shown.
        if (busy) {
            return;
        }
        hasSignal = true;

        // a hit when the scaled deviation stays below the threshold
        double hz = Math.abs(pitch) * 0.06;
        double thr = 0.15f;
        // 0.06 * |pitch| < 0.15 means |pitch| < 2.5, the same band in which updateDisplay clears
        // the too-high and too-low prompt.
        boolean hit = hz < thr;

        long nowMs = System.currentTimeMillis();

        if (hit) {
            // A hit continues the run only if the previous reading was also a hit on the same
            // string; after any reset the lastCents sentinel fails this test.
            boolean contiguous = (Math.abs(lastCents) * 0.06 < thr) && (candidateIndex == fretIndex);
            if (contiguous) {
                long stableFor = nowMs - stableSince;
                // A run held for over 2 s is dropped, and the next hit starts counting again.
                if (stableFor > 2000) {
                    stableSince = 0;
                    lastCents = 10000;
                    candidateIndex = -1;
                } else if (stableFor > TuningData.delaysMs[AppSettings.getInstrumentType()]) {
                    busy = true;
                    stableSince = 0;
                    lastCents = 10000;
                    candidateIndex = -1;
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2, 1500);
                    handler.removeMessages(3);
                    handler.sendEmptyMessageDelayed(3, 1000);
                    // Returning here skips the 1.3 s timeout below, so the 1 s reset stays
                    // scheduled, and the needle keeps its last target.
                    runOnUiThread(() -> onTuningSuccess(fretIndex));
                    return;
                } else {
                    lastCents = pitch;
                    candidateIndex = fretIndex;
                }
            } else {
                stableSince = nowMs;
                lastCents = pitch;
                candidateIndex = fretIndex;
            }
        } else {
            // A miss drops the run, so the hold time restarts at the next hit.
            stableSince = 0;
            lastCents = 10000;
            candidateIndex = -1;
        }

        // Pushing the no-signal message back on each reading means it fires only 1.3 s after the
        // last one.
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, 1300);

        // Counted only in lock mode: ten consecutive readings with |pitch| of exactly 50 show the
        // lock-mode toast once and restart the count.
        if (tunerEngine.mode == 2) {
            if (Math.abs(pitch) == 50.0) {
                stableCount++;
            } else {
                stableCount = 0;
            }
            if (stableCount >= 10) {
                runOnUiThread(() -> showLockMessage());
                stableCount = 0;
            }
        }

        targetPhase = gain * (pitch / 50.0);
        animating = 1;
        // Frames needed under constant acceleration stepSize, doubled. For pitch 25 from offset 0:
        // target 1.5, sqrt(2 * 1.5 * 61) = 13.5, giving 13 and then 26 steps.
        stepCount = (int) Math.sqrt(Math.abs(2.0 * (targetPhase - (double) offset) / stepSize));
        stepCount *= 2;
        if (stepCount == 0) {
            stepCount = 1;
        }
        // Chosen so that acceleration * (1 + ... + n) equals the distance. For the example, 3.0 /
        // (26 * 27) = 0.00427, with a starting velocity of 0.111.
        acceleration = 2.0 * (targetPhase - (double) offset) / (double) (stepCount * (stepCount + 1));
        velocity = acceleration * stepCount;
        runOnUiThread(() -> {
            updateDisplay(fretIndex, frequency, pitch);
        });
    }

    private void onTuningSuccess(int fretIndex) {
        CorrectSoundPlayer.getInstance().playCorrect();
        stringBoard.markStringTuned(AppSettings.getInstrumentType(), fretIndex);
        String template = getString(R.string.tuningSuccess);
        // The success template is formatted with the note name without the placeholder check used
        // for the other prompts.
        binding.instructionTextView.setText(String.format(template, getNoteName(fretIndex)));
    }

    private void showLockMessage() {
        ToastUtils.showCenteredToast(this, getString(R.string.youAreInLockMode));
    }

    private void updateDisplay(int fretIndex, double frequency, double pitch) {
        // Checked again because busy may have been set between posting this update and running it.
        if (busy) {
            return;
        }

        // The board is re-marked only when the reported string changes.
        if (shownString != fretIndex) {
            shownString = fretIndex;
            stringBoard.markString(AppSettings.getInstrumentType(), fretIndex);
        }

        binding.frequencyTextView.setText(String.format("%.1fHz", frequency));

        String tooHigh = String.valueOf(getString(R.string.tuningTooHigh));
        String tooLow = String.valueOf(getString(R.string.tuningTooLow));

        // Beyond ±2.5 the matching prompt names the note; inside the band the prompt is cleared.
        if (pitch > 2.5) {
            if (tooHigh.contains("%")) {
                binding.instructionTextView.setText(String.format(tooHigh, getNoteName(fretIndex)));
            } else {
                binding.instructionTextView.setText(tooHigh);
            }
        } else if (pitch < -2.5) {
            if (tooLow.contains("%")) {
                binding.instructionTextView.setText(String.format(tooLow, getNoteName(fretIndex)));
            } else {
                binding.instructionTextView.setText(tooLow);
            }
        } else {
            binding.instructionTextView.setText("");
        }
    }

    @Override
    public void draw(GL10 gl) {
        if (animating == 1) {
            // Stops once velocity is within one acceleration of zero in either direction;
            // otherwise it moves the needle and decelerates. From velocity a * n, it covers a * (2
            // + ... + n), one acceleration short of the target.
            if ((velocity < 0.0 || velocity <= acceleration) && (velocity >= 0.0 || velocity >= acceleration)) {
                animating = 0;
            } else {
                lastPosition = (double) offset;
                offset = (float) (((double) offset) + velocity);
                velocity -= acceleration;
            }
        }
        // The needle is pushed 2.25 units into the scene and shifted sideways by the animated
        // offset.
        gl.glTranslatef(offset, 0.0f, -2.25f);

        if (hasSignal) {
            // Within ±0.15 the needle is white and beyond ±0.6 grey; between them brightness fades
            // linearly, for example 0.3 gives 1.1833 - 0.3667 = 0.8167.
            if (offset <= -0.15f || offset >= 0.15f) {
                if (offset < -0.6f || offset > 0.6f) {
                    gl.glColor4f(0.45f, 0.45f, 0.45f, 1.0f);
                } else {
                    if (offset < 0.0f) {
                        // With offset negative, subtracting slope * offset gives the same value as
                        // using |offset|, so both sides fade symmetrically.
                        brightness = colorBase - (colorSlope * offset);
                    } else {
                        brightness = colorBase + (colorSlope * offset);
                    }
                    gl.glColor4f(brightness, brightness, brightness, 1.0f);
                }
            } else {
                gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            }
        } else {
            gl.glColor4f(0.45f, 0.45f, 0.45f, 1.0f);
        }
    }

    public void updateNoticeVisibility() {
        QuerySettingMenuAdResponseDTO adSetting = CacheManager.getInstance().getAdSetting();
        boolean showNotice = true;
        // The notice shows only for a result "0" setting with an adId that differs from the id
        // of the ad already seen; an unread feedback reply shows it whatever the setting.
        if (adSetting == null || !"0".equals(CacheManager.getInstance().getAdSetting().result) || TextUtils.isEmpty(adSetting.adId) || adSetting.adId.equals(CacheManager.getInstance().getSeenAdId())) {
            showNotice = false;
        }
        // The unread feedback flag overrides the ad-setting result.
        if (AppFlags.hasUnreadFeedback) {
            showNotice = true;
        }
        if (showNotice) {
            binding.unreadNoticeImageView.setVisibility(View.VISIBLE);
        } else {
            binding.unreadNoticeImageView.setVisibility(View.GONE);
        }
    }

}
