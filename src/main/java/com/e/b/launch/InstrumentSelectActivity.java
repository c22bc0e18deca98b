/*
 * Lists the saved tunings so the user can pick, reorder and remove them; a footer row opens
 * AddTuningActivity. All changes act on the shared static AppSettings.tunings and
 * AppSettings.selectedIndex and are persisted through CacheManager, and the selected index is also
 * written to preferences. The current tuning is tracked by id in selectedTuningId, so
 * saveSelectedIndex can find its new position after a move or a removal. Back, done and a
 * selection all end in finishWithSelection, which reports the tuning through StatApi only when it
 * differs from the tuning selected on entry.
 */
package com.e.b.launch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.welridex.guitartuner.adapter.TuningAdapter;
import com.tuner.app.settings.AppSettings;
import com.common.log.util.LogUtil;
import com.json.core.JsonCodec;
import com.welridex.guitartuner.R;
import com.welridex.ukuleletuner.databinding.BaseBinding;

import app.api.StatApi;
import lib.cloud.service.api.model.NoteSequence;
import app.cache.CacheManager;

import org.welridex.util.UuidUtils;

public class InstrumentSelectActivity extends Activity {
	/**
	 * Adapter over the tunings; the edit button switches its drag mode on and off.
	 */
	TuningAdapter listAdapter;
	private boolean editMode = false;

	private BaseBinding binding;
	private int tuningMode;
	/**
	 * Id of the currently selected tuning. originalTuningId keeps the id selected on entry for the
	 * change check in finishWithSelection.
	 */
	private String selectedTuningId;
	private String originalTuningId;
	private DragSortController floatViewManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_instrument_select);
		tuningMode = getIntent().getIntExtra("tuningMode", 0);
		if(tuningMode == 0){
			binding.titleBar.setBackgroundColor(getResources().getColor(R.color.defaultgreen));
		}else if(tuningMode == 1){
			binding.titleBar.setBackgroundColor(getResources().getColor(R.color.colorMainThemeDark));
		}
		binding.backButton.setOnClickListener(this::onDoneClicked);
		binding.editButton.setOnClickListener(this::onEditClicked);
		selectedTuningId = AppSettings.getTuning().id;
		originalTuningId = selectedTuningId;
		setupList();
	}

	private void onDoneClicked(View v) {
		finishWithSelection();
	}

	private void onEditClicked(View v) {
		toggleEditMode();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithSelection();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setupList() {
		listAdapter = new TuningAdapter(this);
		binding.tuningListView.setAdapter(listAdapter);
		binding.tuningListView.setOnItemClickListener(onItemClickListener);
		binding.tuningListView.setDropListener(dropListener);
		binding.tuningListView.setRemoveListener(removeListener);
		// The same controller serves as float view manager and touch listener, because it needs
		// the list's touch events to start drags.
		floatViewManager = createDragController(binding.tuningListView);
		binding.tuningListView.setFloatViewManager(floatViewManager);
		binding.tuningListView.setOnTouchListener(floatViewManager);
		binding.tuningListView.setDragEnabled(true);
		View footer = getLayoutInflater().inflate(
				R.layout.view_cell_tuning_type_add_button, null);
		// The footer is added as selectable, so its clicks reach onItemClickListener with a
		// position equal to tunings.size().
		binding.tuningListView.addFooterView(footer, null, true);
		binding.tuningListView.setOnItemLongClickListener(onItemLongClickListener);
	}

	private void toggleEditMode() {
		editMode = !editMode;
		listAdapter.setDragMode(editMode);
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
			// Positions below the list size are tunings; the footer's position falls through to
			// the editor, opened with editIndex -1.
			if (position < AppSettings.tunings.size()) {
				AppSettings.selectedIndex = position;
				listAdapter.notifyDataSetChanged();
				// The selected index is saved under "gt" in the "welridex" preferences, and
				// saveSelectedIndex uses the same key.
				getSharedPreferences("welridex", Context.MODE_PRIVATE).edit().putInt("gt", position).apply();
				selectedTuningId = AppSettings.getTuning().id;
				finishWithSelection();
			} else {
				openTuningEditor(-1);
			}
		}
	};

	private void finishWithSelection() {
		try {
			NoteSequence tuning = AppSettings.getTuning();
			// Tunings are compared by id, so returning to the tuning selected on entry reports
			// nothing. Type 0 sends its id, type 2 (the type AddTuningActivity creates) sends the
			// whole tuning as JSON, and other types send nothing.
			if(!originalTuningId.equals(tuning.id)){
				if(tuning.type == 0){
					StatApi.reportTuningMode(tuning.type, tuning.id);
				}else if(tuning.type == 2){
					StatApi.reportTuningMode(tuning.type, JsonCodec.toJson(tuning));
				}
			}
		} catch (Exception e) {
			LogUtil.error(UuidUtils.stackTraceToString(e));
		}

		setResult(RESULT_OK);
		InstrumentSelectActivity.this.finish();
		overridePendingTransition(R.anim.activity_keep,
				R.anim.activity_fade_out_and_zoom);
	}

	AdapterView.OnItemLongClickListener onItemLongClickListener = (parent, view, position, id) -> onItemLongClicked(parent, view, position, id);

	private boolean onItemLongClicked(AdapterView parent, View view, int position, long id) {
		try {
			// Only type 2 tunings get the long-press menu; for the footer or other types false is
			// returned and the long press is left unhandled.
			if (position < AppSettings.tunings.size()
					&& AppSettings.tunings.get(position).type == 2) {
				showItemMenu(position);
				return true;
			}
		} catch (Exception e) {
			LogUtil.error(UuidUtils.stackTraceToString(e));
		}
		return false;
	}

	private void showItemMenu(int position) {
		String[] menuItems = getResources().getStringArray(R.array.listLongClickDialogArray);
		new AlertDialog.Builder(this).setItems(menuItems, (dialog, which) -> onItemMenuSelected(position, dialog, which)).create().show();
	}

	private void onItemMenuSelected(int position, DialogInterface dialog, int which) {
		// Menu item 0 removes the row through the list's removeItem, which reports the removal to
		// removeListener and so reaches onItemRemoved.
		if(which == 0) {
			binding.tuningListView.removeItem(position);
		}
	}

	private void openTuningEditor(int prefill) {
		Intent intent = new Intent(
				InstrumentSelectActivity.this, AddTuningActivity.class);
		intent.putExtra("tuningMode", tuningMode);
		intent.putExtra("editIndex", prefill);
		// Request code 261 identifies this request in onActivityResult.
		startActivityForResult(intent, 261);
		overridePendingTransition(R.anim.activity_fade_in_and_zoom,
				R.anim.activity_keep);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 261) {
			// AddTuningActivity appends to AppSettings.tunings itself, so only an adapter refresh
			// is needed here.
			if (resultCode == RESULT_OK) {
				try {
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					LogUtil.error(UuidUtils.stackTraceToString(e));
				}
			}
		}
	}

	public DragSortController createDragController(
			DragSortListView dslv) {
		DragSortController c = new DragSortController(dslv);
		c.setDragHandleId(R.id.dragView);
		c.setSortEnabled(true);
		// With the handle id and ON_DOWN, a drag starts as soon as a row's drag handle view is
		// touched.
		c.setDragInitMode(DragSortController.ON_DOWN);
		return c;
	}

	/**
	 * Looks up selectedTuningId in the current list and stores its index in memory and in
	 * preferences. If the tuning is no longer in the list, the index falls back to 0.
	 */
	private void saveSelectedIndex() {
		try {
			for (int i = 0; i < AppSettings.tunings.size(); i++) {
				if (AppSettings.tunings.get(i).id.equals(selectedTuningId)) {
					AppSettings.selectedIndex = i;
					getSharedPreferences("welridex", Context.MODE_PRIVATE).edit().putInt("gt", i).apply();
					return;
				}
			}
			AppSettings.selectedIndex = 0;
			getSharedPreferences("welridex", Context.MODE_PRIVATE).edit().putInt("gt", 0).apply();
		} catch (Exception e) {
			LogUtil.error(UuidUtils.stackTraceToString(e));
		}
	}

	private DragSortListView.DropListener dropListener = (from, to) -> onItemMoved(from, to);

	private void onItemMoved(int from, int to) {
		// Removing the item and inserting it at "to" shifts the rows between: [A, B, C] with from
		// 0 and to 2 becomes [B, C, A]. The new order is saved, then the selected index is
		// recomputed.
		if (from != to) {
			NoteSequence item = AppSettings.tunings.get(from);
			AppSettings.tunings.remove(item);
			AppSettings.tunings.add(to, item);
			CacheManager.getInstance().setTuningOrder(AppSettings.getTunings());
			saveSelectedIndex();
			listAdapter.notifyDataSetChanged();
		}
	}

	private DragSortListView.RemoveListener removeListener = position -> onItemRemoved(position);

	/**
	 * The removal and the new order are both saved to the cache, and the selected index is
	 * recomputed because later positions shifted by one.
	 */
	private void onItemRemoved(int which) {
		NoteSequence item = AppSettings.tunings.get(which);
		AppSettings.tunings.remove(item);
		CacheManager.getInstance().removeTuning(item);
		CacheManager.getInstance().setTuningOrder(AppSettings.getTunings());
		saveSelectedIndex();
		listAdapter.notifyDataSetChanged();
	}
}
