/*
 * Lets the user build a custom tuning. Picking an instrument in the spinner creates a fresh
 * NoteSequence of type 2, with one unset slot (-99) per string, and shows it on a StringBoard.
 * onClick handles views tagged with a string index: it opens a NumberPicker dialog over 88 pitch
 * names and writes the chosen note number into editingTuning.knl. saveTuning checks the name and
 * pitches, adds the tuning to CacheManager and the in-memory AppSettings.tunings, and closes with
 * RESULT_OK. editingTuning is shared by these steps and stays null until the spinner reports a
 * selection.
 */
package com.e.b.launch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.welridex.guitartuner.data.TuningData;
import com.e.b.music.NoteNames;
import com.tuner.app.model.NoteInfo;
import com.tuner.app.settings.AppSettings;
import com.e.b.view.StringBoard;
import com.common.log.util.LogUtil;
import com.welridex.guitartuner.R;
import com.welridex.ukuleletuner.databinding.AddTuningBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.cloud.service.api.model.NoteSequence;
import app.cache.CacheManager;

import org.welridex.util.DateUtils;
import org.welridex.util.UuidUtils;
import org.welridex.widget.ToastUtils;

public class AddTuningActivity extends Activity implements View.OnClickListener {
	private StringBoard tuningView;
	/**
	 * Width of the default display in pixels, read once in onCreate; the board size is derived
	 * from it.
	 */
	private int screenWidth;
	private AddTuningBinding binding;
	private String[] pitchNames;
	private NoteSequence editingTuning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_add_tuning);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int mode = getIntent().getIntExtra("tuningMode", 0);
		// Modes 0 and 1 set the title bar color; any other value keeps the layout's own color.
		if(mode == 0){
			binding.titleBar.setBackgroundColor(getResources().getColor(R.color.defaultgreen));
		}else if(mode == 1){
			binding.titleBar.setBackgroundColor(getResources().getColor(R.color.colorMainThemeDark));
		}
		binding.backButton.setOnClickListener(this::onBackClicked);
		// pitchNames must exist before any pitch dialog opens, because onClick takes the picker's
		// display values and range from it.
		buildPitchNames();
		setupTuningView();
		setupInstrumentSpinner();
		binding.contentLayout.setOnClickListener(this::onKeyboardToggleClicked);
		binding.saveButton.setOnClickListener(this::onSaveClicked);
	}

	private void onBackClicked(View v) {
		closeActivity();
	}

	private void onKeyboardToggleClicked(View v) {
		hideKeyboard(this);
	}

	private void onSaveClicked(View v) {
		saveTuning();
	}

	/**
	 * Uses the focused view's window token, or a new view's token when nothing has focus, and
	 * swallows any exception.
	 */
	public static void hideKeyboard(Activity act) {
		try {
			InputMethodManager imm = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			View v = act.getCurrentFocus();
			if (v == null) {
				v = new View(act);
			}
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	private void buildPitchNames() {
		List<String> namesList = new ArrayList<String>();
		// Note numbers 9 through 96 give 88 names, each built from letter, accidental and octave.
		// Picker index p therefore stands for note number p + 9: index 0 is note 9 and index 87 is
		// note 96.
		for (int i = 9; i < 97; i++) {
			NoteInfo noteInfo = NoteNames.toNoteInfo(i);
			namesList.add(noteInfo.letter + noteInfo.accidental
					+ noteInfo.octave);
		}
		pitchNames = namesList.toArray(new String[0]);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 关闭Activity
	 *
	 */
	private void closeActivity() {
		setResult(RESULT_OK);
		AddTuningActivity.this.finish();
		overridePendingTransition(R.anim.activity_keep,
				R.anim.activity_fade_out_and_zoom);
	}

	private void setupTuningView() {
		// The board is 90% as tall as the screen is wide, for example 972 px on a 1080 px wide
		// screen. The StringBoard gets the full width and that height.
		int boardHeight = (int) (screenWidth * 0.9);
		ViewGroup.LayoutParams params = binding.boardContainer.getLayoutParams();
		params.height = boardHeight;
		binding.boardContainer.setLayoutParams(params);
		tuningView = new StringBoard(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				screenWidth, boardHeight);
		binding.boardContainer.addView(tuningView);
		tuningView.setLayoutParams(lp);
		tuningView.setBoardHeight(boardHeight);
	}

	private void setupInstrumentSpinner() {
		binding.instrumentSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(
							AdapterView<?> instrumentMenuSpinner, View arg1,
							int arg2, long arg3) {
						try {
							// Each selection starts over, so pitches already picked for the
							// previous instrument are discarded.
							editingTuning = new NoteSequence();
							editingTuning.type = 2;
							editingTuning.id = UuidUtils.generateEncodedId();
							// The id falls back to a timestamp when the encoded id comes back
							// empty.
							if(TextUtils.isEmpty(editingTuning.id)){
								editingTuning.id = DateUtils.getTimestamp();
							}
							editingTuning.knl = new ArrayList();
							// The spinner position indexes TuningData.stringCounts and is stored
							// in "it", so the spinner entries must follow that table's order. -99
							// marks a string that has no pitch yet.
							for (int i = 0; i < TuningData.stringCounts[arg2]; i++) {
								editingTuning.knl.add(-99);
							}
							editingTuning.it = arg2;
							tuningView.setTuning(editingTuning);
						} catch (Exception e) {
							LogUtil.error(UuidUtils.stackTraceToString(e));
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		try{
			final Integer showIndex = (Integer) v.getTag();
			// Only views with an Integer tag, the string index, open the dialog; any other view
			// returns at once.
			if(showIndex == null)return;
			RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_pitch_picker, null);
			NumberPicker pitchNamePicker = (NumberPicker) layout.findViewById(R.id.pitchNamePicker);
			pitchNamePicker.setDisplayedValues(pitchNames);
			pitchNamePicker.setMinValue(0);
			pitchNamePicker.setMaxValue(pitchNames.length - 1);
			int offset = editingTuning.knl.get(showIndex);
			// An unset string opens the picker at index 48, which is note 57. A set note n opens
			// at n - 9, so note 40 opens at index 31.
			if (offset == -99) {
				pitchNamePicker.setValue(48);
			} else {
				pitchNamePicker.setValue(offset - 9);
			}
			new AlertDialog.Builder(this)
					.setTitle(R.string.calibrate)
					.setPositiveButton(
							getResources().getString(
									android.R.string.ok),
							(dialog, which) -> onPitchPicked(showIndex, pitchNamePicker, dialog, which))
					.setNegativeButton(
							getResources().getString(
									android.R.string.cancel),
							AddTuningActivity::dismissDialog)
					.setView(layout).create().show();
		} catch (Exception e) {
			LogUtil.error(UuidUtils.stackTraceToString(e));
		}
	}

	private void onPitchPicked(Integer showIndex, NumberPicker pitchNamePicker, DialogInterface dialog, int which) {
		// Adding 9 turns the picker index back into a note number, reversing the offset used when
		// the dialog opened.
		editingTuning.knl.set(showIndex, pitchNamePicker.getValue() + 9);
		tuningView.setTuning(editingTuning);
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private void saveTuning() {
		String newTuningName = binding.tuningNameEditText.getText().toString();
		// Validation runs in this order: the name must be non-empty, every string must have a
		// pitch, and no two strings may share a pitch. Each failure shows a toast and keeps the
		// screen open.
		if(newTuningName.isEmpty()){
			ToastUtils.showLongToast(this, getString(R.string.pleaseInputTuningName));
			return;
		}
		List<Integer> offsetData = new ArrayList();
		for(Integer i : editingTuning.knl) {
			if(i == -99) {
				ToastUtils.showLongToast(this, getString(R.string.pleaseFinishAllString));
				return;
			}
			offsetData.add(i);
		}
		// Sorting puts equal pitches next to each other, so comparing each value with the previous
		// one finds duplicates: [40, 45, 45, 50] stops at the second 45. The starting -99 cannot
		// match, because unset slots were rejected above.
		Collections.sort(offsetData);
		int last = -99;
		for(Integer i : offsetData) {
			if(last == i){
				ToastUtils.showLongToast(this, getString(R.string.twoStringShouldNotSame));
				return;
			}
			last = i;
		}

		editingTuning.n = newTuningName;
		// The tuning is stored in the cache and appended to AppSettings.tunings, the list the
		// tuning list screen refreshes from when this activity returns.
		CacheManager.getInstance().addTuning(editingTuning);
		AppSettings.tunings.add(editingTuning);
		closeActivity();
	}
}
