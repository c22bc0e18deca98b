/*
 * Builds the tuner's settings screen: a list of menu rows whose clicks open option dialogs, a
 * calibration dialog, other activities, or a promotional dialog driven by a cached ad setting. The
 * dialogs are built once in onCreateView, and their listeners write choices into global settings
 * (AppSettings, CacheManager, shared preferences) and then call notifyDataSetChanged so the list
 * redraws from those globals. The sensitivity slider edits a working copy that is committed when
 * its dialog is confirmed or dismissed. The calibration dialog is rebuilt on every click and takes
 * over its OK button so that out-of-range input keeps the dialog open.
 */
package com.e.b.settings;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.e.b.launch.AboutActivity;
import com.e.b.launch.FeedbackActivity;
import com.e.b.launch.InstrumentSelectActivity;
import com.e.b.launch.TunerActivity;
import com.welridex.guitartuner.activity.WebViewActivity;
import com.tuner.app.settings.AppSettings;
import com.e.b.music.NoteNames;
import com.welridex.guitartuner.R;
import com.welridex.guitartuner.adapter.PairChoiceAdapter;
import com.welridex.guitartuner.adapter.SettingsAdapter;
import com.welridex.guitartuner.adapter.SolmiAdapter;
import com.welridex.guitartuner.adapter.TuningModeAdapter;
import com.welridex.ukuleletuner.databinding.SettingListBaseBinding;

import app.cache.AppFlags;
import app.cache.CacheManager;
import app.api.StatApi;
import tech.welridex.tsbe.provider.model.ad.QuerySettingMenuAdResponseDTO;

import org.welridex.apk.AppLauncher;
import org.welridex.util.AppChecker;
import org.welridex.util.UuidUtils;
import org.welridex.widget.ToastUtils;
import com.common.log.util.LogUtil;

public class SettingFragment extends Fragment {
    private String param1;
    private String param2;
    /**
     * Main list adapter; every listener that changes a setting refreshes it so rows show the new
     * global value.
     */
    SettingsAdapter adapter;
    SolmiAdapter spAdapter;
    PairChoiceAdapter ptAdapter;
    private TuningModeAdapter tuningModeAdapter;
    /**
     * Slider working value in steps of 10 progress units, copied into AppSettings.micSensitivity
     * only by okListener or saveSensitivity.
     */
    int sensitivity;
    private SettingListBaseBinding binding;
    // alert dialogs
    private AlertDialog helpDialog;
    private AlertDialog spDialog;
    private AlertDialog ptDialog;
    private AlertDialog sensitivityDialog;
    private AlertDialog tuningModeDialog;
    private LinearLayout seekBarLayout;

    /**
     * Stores both values in the argument Bundle, which the platform keeps when it recreates the
     * fragment; onCreate reads them back.
     */
    public static SettingFragment newInstance(String param1, String param2) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SettingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_setting, container, false);
        // Working copy for the sensitivity slider. AppSettings.micSensitivity changes only when the
        // dialog is confirmed or dismissed.
        sensitivity = AppSettings.micSensitivity;
        // The main adapter is created before the dialogs; the sensitivity dismiss handler still
        // checks it for null.
        initMainList();
        initDialogs();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are redrawn on every resume, so they reflect global values changed while the
        // fragment was not showing.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initMainList() {
        adapter = new SettingsAdapter(getActivity());
        binding.settingListView.setAdapter(adapter);
        binding.settingListView.setOnItemClickListener(mainItemClickListener);
    }

    /**
     * Builds the sensitivity, sp, pt, help and tuning-mode dialogs once per view; onMainItemClick
     * only shows them. Each list dialog pairs an adapter with a click listener that saves the
     * index and dismisses.
     */
    private void initDialogs() {
        // sensitivity Dialog View
        seekBarLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.cell2, null);
        final TextView valueText = seekBarLayout.findViewById(R.id.textView3);
        // The label shows the stored value plus one, so a stored 4 reads "5".
        valueText.setText("" + (AppSettings.micSensitivity + 1));
        SeekBar seekBar = seekBarLayout.findViewById(R.id.seekBar1);
        // Each stored step is 10 progress units: stored 4 puts the thumb at 40.
        seekBar.setProgress(AppSettings.micSensitivity * 10);
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division drops partial steps: progress 57 gives sensitivity 5 and the
                // label "6".
                sensitivity = progress / 10;
                valueText.setText("" + (sensitivity + 1));
            }
        });

        sensitivityDialog = new Builder(getActivity())
                .setTitle(R.string.micsen)
                .setPositiveButton(getResources().getString(android.R.string.ok), okListener)
                .setView(seekBarLayout).create();
        // Any dismissal commits the slider value, including back or outside touches, not only the
        // OK button. After OK both handlers run and write the same value.
        sensitivityDialog.setOnDismissListener(this::saveSensitivity);


        // Creating sp choice dialog
        spAdapter = new SolmiAdapter(getActivity());
        LinearLayout noteNameLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialogsolmi, null);
        ListView noteNameListView = noteNameLayout.findViewById(R.id.tastsListViewsm);
        noteNameListView.setAdapter(spAdapter);
        spDialog = new Builder(getActivity()).setTitle(getResources().getString(R.string.ymxsph))
                .setView(noteNameLayout).create();
        noteNameListView.setOnItemClickListener(spItemClickListener);

        ptAdapter = new PairChoiceAdapter(getActivity());
        LinearLayout soundTypeLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialogpt, null);
        ListView soundTypeListView = soundTypeLayout.findViewById(R.id.tastsListViewpt);
        soundTypeListView.setAdapter(ptAdapter);
        ptDialog = new Builder(getActivity()).setTitle(getResources()
                .getString(R.string.bfsylxxz)).setView(soundTypeLayout).create();
        soundTypeListView.setOnItemClickListener(ptItemClickListener);

        LinearLayout helpLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog4, null);
        TextView textView = helpLayout.findViewById(R.id.textView1);
        // The help dialog's OK button has a null listener, so pressing it only closes the dialog.
        textView.setText(getString(R.string.newVersionTutorial));
        helpDialog = new Builder(getActivity()).setTitle(getResources().getString(R.string.helpstr))
                .setNegativeButton(getResources().getString(android.R.string.ok), null)
                .setView(helpLayout).create();

        // Creating tuning modes dialog
        tuningModeAdapter = new TuningModeAdapter(getActivity());
        LinearLayout tuningModeLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialogpt, null);
        ListView tuningModeListView = tuningModeLayout.findViewById(R.id.tastsListViewpt);
        tuningModeListView.setAdapter(tuningModeAdapter);
        tuningModeDialog = new Builder(getActivity()).setTitle(getResources()
                .getString(R.string.tuningMode)).setView(tuningModeLayout).create();
        tuningModeListView.setOnItemClickListener(tuningModeItemClickListener);

    }

    /**
     * Dismiss handler for the sensitivity dialog. The adapter null check covers a dismissal that
     * comes before or after the list exists.
     */
    private void saveSensitivity(DialogInterface dialogInterface) {
        // sensitivity dialog hide
        AppSettings.micSensitivity = sensitivity;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * No-op handler passed to all three calibration buttons. OK and reset are replaced after
     * show(); cancel keeps it, and AlertDialog closes itself after the call.
     */
    DialogInterface.OnClickListener calibrateListener = (arg0, arg1) -> ignoreClick(arg0, arg1);

    AdapterView.OnItemClickListener mainItemClickListener = (adapterView, view, i, l) ->
            onMainItemClick(adapterView, view, i, l);

    /**
     * Maps the clicked row position to an action id through SettingsAdapter.menuIds, so the list
     * order can differ from the switch ids. An index outside menuIds, or any exception in a
     * branch, lands in the empty catch and the click has no effect.
     */
    private void onMainItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            int id = SettingsAdapter.menuIds[i];
            switch (id) {
                case 0:// sensitivity Dialog.
                    sensitivityDialog.show();
                    break;

                case 1:// calibrate
                    // The calibration dialog is rebuilt on every click, so the field always starts
                    // from the current AppSettings.referenceFrequency.
                    RelativeLayout dialogLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_calibrate, null);
                    EditText frequencyEditText = dialogLayout.findViewById(R.id.editText1);
                    frequencyEditText.setText(NoteNames.formatValue(AppSettings.referenceFrequency));
                    // Moves the cursor to the end of the prefilled frequency so typing appends to
                    // it.
                    frequencyEditText.setSelection(frequencyEditText.getText().toString().length());
                    AlertDialog calibrateDialog = new Builder(getActivity()).setTitle(R.string.calibrate)
                            .setPositiveButton(getResources().getString(android.R.string.ok), calibrateListener)
                            .setNegativeButton(getResources().getString(android.R.string.cancel), calibrateListener)
                            .setNeutralButton(getResources().getString(R.string.reset), calibrateListener)
                            .setView(dialogLayout).create();
                    calibrateDialog.show();
                    // getButton only returns the buttons after show(). Once these listeners
                    // replace the built-in ones, the dialog no longer closes on OK or reset by
                    // itself; CalibrateOkListener closes it only for valid input.
                    calibrateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new CalibrateOkListener(calibrateDialog, frequencyEditText));
                    calibrateDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new CalibrateResetListener(calibrateDialog, frequencyEditText));
                    break;

                case 2:
                    Intent tuningIntent = new Intent(getActivity(), InstrumentSelectActivity.class);
                    tuningIntent.putExtra("tuningMode", 1);
                    startActivity(tuningIntent);
                    getActivity().overridePendingTransition(R.anim.activity_fade_in_and_zoom, R.anim.activity_keep);
                    break;

                case 3:
                    spDialog.show();
                    break;

                case 4:
                    ptDialog.show();
                    break;

                case 5: //Tuning Mode
                    tuningModeDialog.show();
                    break;

                case 6://Help
                    helpDialog.show();
                    break;

                case 7:// privacy policy
                    openContentPage("http://www.app-maker.example/privacy-policy/tuners");
                    break;

                case 8:// about dialog
                    Intent intentAbout = new Intent(getActivity(), AboutActivity.class);
                    intentAbout.putExtra("tuningMode", 1);
                    startActivity(intentAbout);
                    getActivity().overridePendingTransition(R.anim.activity_fade_in_and_zoom, R.anim.activity_keep);
                    break;

                case 9:// ad dialog
                    showAdDialog();
                    break;

                case 10:// feedback
                    startFeedbackActivity();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Saves the chosen sp index in AppSettings.noteNameSystem and in shared preferences under
     * "sp". It refreshes the main list and the dialog list so both show the new choice, then
     * closes.
     */
    AdapterView.OnItemClickListener spItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,int index, long arg3) {
            AppSettings.noteNameSystem = index;
            adapter.notifyDataSetChanged();
            spAdapter.notifyDataSetChanged();
            getActivity().getSharedPreferences("welridex", Context.MODE_PRIVATE).edit().putInt("sp", index).apply();
        spDialog.dismiss();
        }
    };

    /**
     * Same pattern as the sp choice: stores the index in AppSettings.soundType and under "pt",
     * refreshes both lists and dismisses.
     */
    AdapterView.OnItemClickListener ptItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long arg3) {
            AppSettings.soundType = index;
            adapter.notifyDataSetChanged();
            ptAdapter.notifyDataSetChanged();
            getActivity().getSharedPreferences("welridex", Context.MODE_PRIVATE).edit().putInt("pt", index).apply();
            ptDialog.dismiss();
        }
    };

    /**
     * Tuning mode is stored through CacheManager instead of shared preferences. The toast tells
     * the user the change applies only after a restart.
     */
    AdapterView.OnItemClickListener tuningModeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long arg3) {
            CacheManager.getInstance().setTuningMode(index);
            adapter.notifyDataSetChanged();
            tuningModeAdapter.notifyDataSetChanged();

            tuningModeDialog.dismiss();
            ToastUtils.showShortToast(getActivity(), getString(R.string.effectiveAfterRestart));
        }
    };


    /**
     * OK button of the sensitivity dialog. It commits the slider value, and the dismiss listener
     * then commits the same value again.
     */
    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            AppSettings.micSensitivity = sensitivity;
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * OK handler for the calibration dialog. It holds the dialog and field of a single calibration
     * click, because a new dialog is built each time.
     */
    class CalibrateOkListener implements View.OnClickListener {
        private AlertDialog dialog;
        private EditText editText;

        public CalibrateOkListener(AlertDialog dialog, EditText editText) {
            this.dialog = dialog;
            this.editText = editText;
        }

        @Override
        public void onClick(View arg0) {
            // Parses the field and accepts only 300 to 500 Hz inclusive. "432" is saved, "520" is
            // refused, and empty or non-numeric text throws inside Float.valueOf, is caught, and
            // leaves isWithinRange false. NaN fails both comparisons.
            String s = this.editText.getText().toString();

            boolean isWithinRange = false;
            float newCalibrationHz = 0;
            try {
                newCalibrationHz = Float.valueOf(s);
                if (newCalibrationHz >= 300 && newCalibrationHz <= 500) {
                    isWithinRange = true;
                }
            } catch (Exception e) {
            }
            // On valid input the reference frequency is saved, the list refreshed and the dialog
            // closed. Otherwise a toast appears and the dialog stays open for correction.
            if (isWithinRange) {
                AppSettings.referenceFrequency = newCalibrationHz;
                adapter.notifyDataSetChanged();
                this.dialog.dismiss();
            } else {
                ToastUtils.showShortToast(getActivity(), getResources().getString(R.string.illegalhz));
            }
        }
    }

    /**
     * Reset only rewrites the field to 440 Hz and moves the cursor to its end. The dialog stays
     * open, and AppSettings.referenceFrequency changes only if OK is then pressed.
     */
    class CalibrateResetListener implements View.OnClickListener {
        private AlertDialog dialog;
        private EditText editText;

        public CalibrateResetListener(AlertDialog dialog, EditText editText) {
            this.dialog = dialog;
            this.editText = editText;
        }

        @Override
        public void onClick(View arg0) {
            this.editText.setText(NoteNames.formatValue(440.0F));
            this.editText.setSelection(this.editText.getText().toString().length());
        }
    }

    /**
     * Opens WebViewActivity on the given URL, passed in the "contentUrl" extra, with request code
     * 0. It is used both for the menu's page link and for the ad's detail link.
     */
    private void openContentPage(String contentUrl) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("contentUrl", contentUrl);
        this.startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.activity_fade_in_and_zoom,R.anim.activity_keep);
    }

    private static void ignoreClick(DialogInterface arg0, int arg1) {

    }

    /**
     * hasUnreadFeedback is cleared before the host and the list refresh, so both see the new flag.
     */
    private void startFeedbackActivity() {
        // Clearing this flag before both refreshes lets the host's notice and the list row hide
        // the unread marker right away.
        AppFlags.hasUnreadFeedback = false;
        refreshHostActivity();
        adapter.notifyDataSetChanged();
        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
        intent.putExtra("tuningMode", 1);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.activity_fade_in_and_zoom, R.anim.activity_keep);
    }

    /**
     * Shows the promo dialog only when an ad setting is cached and its result is "0"; otherwise
     * the click does nothing. Buttons are added only for fields that pass validation, so a setting
     * with no valid URLs and an app that is not installed gets a dialog with cancel only.
     */
    private void showAdDialog() {
        QuerySettingMenuAdResponseDTO adSetting = CacheManager.getInstance().getAdSetting();
        if (CacheManager.getInstance().getAdSetting() != null
                && "0".equals(CacheManager.getInstance().getAdSetting().result)) {
            // Records the ad as seen when it has an id; TextUtils.isEmpty treats null as empty.
            // The host and list refresh right after so they read the new seen id.
            if (!TextUtils.isEmpty(adSetting.adId)) {
                CacheManager.getInstance().setSeenAdId(adSetting.adId);
            }

            refreshHostActivity();
            adapter.notifyDataSetChanged();
            View view = getActivity().getLayoutInflater().inflate(R.layout.view_menu_setting_ad_dialog, null);
            // A detail field that parses as a URL is treated as an image address. Any other value,
            // including null, is shown as text.
            if (URLUtil.isValidUrl(adSetting.detail)) {
                //展示图片消息
                ImageView imageView = view.findViewById(R.id.menuAdDialogImageView);
                imageView.setVisibility(View.VISIBLE);
                // Glide.with(this) ties the image load to this fragment's lifecycle.
                Glide.with(this).load(adSetting.detail).into(imageView);
            } else {
                //展示文本消息
                TextView textView = view.findViewById(R.id.menuAdDialogTextView);
                textView.setText(adSetting.detail);
            }

            Builder builder = new Builder(getActivity()).setTitle(adSetting.title)
                    .setNegativeButton(getResources().getString(android.R.string.cancel), (dialog, which) -> dismissDialog(dialog, which))
                    .setView(view);
            // The positive button is "open" when the app is installed, otherwise "download now"
            // when downloadUrl is a valid URL, and otherwise absent.
            if (AppChecker.isAppInstalled(adSetting.appId, getActivity())) {
                //设备已经安装应用，展示
                builder.setPositiveButton(getResources().getString(R.string.open),
                        (dialog, which) -> onOpenAppClick(adSetting, dialog, which));
            } else if (URLUtil.isValidUrl(adSetting.downloadUrl)) {
                builder.setPositiveButton(getResources().getString(R.string.downloadNow),
                        (dialog, which) -> onDownloadClick(adSetting, dialog, which));
            }
            if (URLUtil.isValidUrl(adSetting.contentUrl)) {
                builder.setNeutralButton(getResources().getString(R.string.viewDetail),
                        (dialog, which) -> onViewDetailClick(adSetting, dialog, which));
            }
            builder.create().show();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Reports the click with the ad id, then calls downloadApk just as the download button does.
     */
    private void onOpenAppClick(QuerySettingMenuAdResponseDTO adSetting, DialogInterface dialog, int which) {
        StatApi.reportAdClick("0", adSetting.adId, 1);
        downloadApk();
    }

    private void onDownloadClick(QuerySettingMenuAdResponseDTO adSetting, DialogInterface dialog, int which) {
        StatApi.reportAdClick("0", adSetting.adId, 1);
        downloadApk();
    }

    /**
     * Reports the click, then opens the ad's contentUrl in the in-app web view.
     */
    private void onViewDetailClick(QuerySettingMenuAdResponseDTO adSetting, DialogInterface dialog, int which) {
        StatApi.reportAdClick("0", adSetting.adId, 1);
        openContentPage(adSetting.contentUrl);
    }

    /**
     * Reads the ad setting from the cache again when the button is clicked instead of using the
     * instance the dialog captured. It passes the download URL, checksum and app id to AppLauncher
     * and logs any exception instead of letting it reach the UI.
     */
    private void downloadApk() {
        try {
            QuerySettingMenuAdResponseDTO adSetting = CacheManager.getInstance().getAdSetting();
            AppLauncher.getInstance().launch(adSetting.downloadUrl, adSetting.apkMd5, adSetting.appId);
        } catch (Exception ex) {
            LogUtil.error(UuidUtils.stackTraceToString(ex));
        }
    }

    /**
     * Asks the host to update its notice display. If the host is not a TunerActivity, or the
     * fragment is detached, the cast or call throws and the error is only logged.
     */
    private void refreshHostActivity() {
        try {
            TunerActivity hostActivity = (TunerActivity) getActivity();
            hostActivity.updateNoticeVisibility();
        } catch (Exception ex) {
            LogUtil.error(UuidUtils.stackTraceToString(ex));
        }
    }

    /**
     * Public hook to redraw the list from outside. Before onCreateView the adapter is null; the
     * resulting exception is logged and nothing else happens.
     */
    public void refresh() {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            LogUtil.error(UuidUtils.stackTraceToString(ex));
        }
    }
}
