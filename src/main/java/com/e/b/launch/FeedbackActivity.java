/*
 * Shows a feedback conversation and sends new messages. FeedbackApi calls run on an RxJava io
 * thread, and their results are handled on the main thread, where the views are updated. Sending
 * disables the input until the reply arrives, and a successful send reloads the whole thread.
 * loadFeedbackList writes the loaded thread to the static AppFlags.feedbackThread on the
 * background thread, and onFeedbackListLoaded reads it on the main thread.
 */
package com.e.b.launch;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.common.log.util.LogUtil;
import com.welridex.guitartuner.R;
import com.welridex.ukuleletuner.databinding.FeedbackBinding;

import app.api.FeedbackApi;
import tech.welridex.tsbe.provider.model.feedback.QueryFeedbackResponseDTO;
import tech.welridex.tsbe.provider.model.feedback.FeedbackItemDTO;
import app.cache.AppFlags;

import org.welridex.util.UuidUtils;
import org.welridex.widget.ToastUtils;

public class FeedbackActivity extends Activity {
	private FeedbackBinding binding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_feedback);
		int tuningMode = getIntent().getIntExtra("tuningMode", 0);
		if(tuningMode == 0){
			binding.titleBar.setBackgroundColor(getResources().getColor(R.color.defaultgreen));
		}else{
			binding.titleBar.setBackgroundColor(getResources().getColor(R.color.colorMainThemeDark));
		}
		binding.backButton.setOnClickListener(this::onBackClicked);
		binding.sendButton.setOnClickListener(this::onSubmitClicked);
		loadFeedbackList();
	}

	private void onBackClicked(View v) {
		closeActivity();
	}

	private void onSubmitClicked(View v) {
		String feedbackContent = binding.feedbackEditText
				.getText().toString().trim();
		// The message is trimmed first. An empty message is ignored silently, and one over 80
		// characters gets a toast: 81 characters are rejected, 80 are sent.
		if (feedbackContent.length() == 0)
			return;
		if (feedbackContent.length() > 80) {
			ToastUtils.showLongToast(this, getString(
					R.string.textToLarge));
			return;
		}
		// The input and send button stay disabled until onSubmitResult runs, so a second message
		// cannot be sent while one is in flight.
		binding.feedbackEditText.setEnabled(false);
		binding.sendButton.setEnabled(false);
		// A one-element array lets the lambda on the io thread pass the response to the
		// main-thread subscriber, because lambdas can only capture effectively final locals.
		final QueryFeedbackResponseDTO[] result = new QueryFeedbackResponseDTO[1];
		Observable
				.create((emitter) -> {
					result[0] = FeedbackApi.submitFeedback(feedbackContent);
					// A result code of "0" counts as success and emits 1; anything else, including
					// a null response, emits 0.
					if (result[0] != null && "0".equals(result[0].result)) {
						emitter.onNext(1);
					} else {
						emitter.onNext(0);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((status) -> onSubmitResult(result, status));
	}

	private void onSubmitResult(final QueryFeedbackResponseDTO[] response, Object status) {
		binding.feedbackEditText.setEnabled(true);
		// The input is cleared on both outcomes, not only on success.
		binding.feedbackEditText.setText("");
		binding.sendButton.setEnabled(true);
		// Status 0 shows the server's message; status 1 reloads the thread so the sent message
		// appears.
		switch ((Integer) status) {
			case 0:
				// response[0] may be null on failure, and the catch covers that case.
				try {
					ToastUtils.showLongToast(FeedbackActivity.this,
							response[0].msg);
				} catch (Exception e) {
					LogUtil.error(UuidUtils.stackTraceToString(e));
				}
				break;
			case 1:
				loadFeedbackList();
				break;
		}
	}

	private void loadFeedbackList(){
		Observable
				.create((emitter) -> {
					// The response is stored in AppFlags.feedbackThread, which onFeedbackListLoaded
					// reads back. On failure nothing is passed on.
					AppFlags.feedbackThread = FeedbackApi
							.queryFeedback();
					// Nothing is emitted unless the response exists and its result is "0". After
					// emitting, the last feedback id of the fetched thread is reported as read.
					if (AppFlags.feedbackThread != null
							&& "0".equals(AppFlags.feedbackThread.result)) {
						emitter.onNext(1);
						FeedbackApi.reportFeedbackRead(AppFlags.feedbackThread.lastFeedbackId);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((result) -> onFeedbackListLoaded(result));
	}

	private void onFeedbackListLoaded(Object result) {
		if((int) result== 1) {
			try {
				// The message views are rebuilt from scratch on each load, so a reload after
				// sending does not duplicate messages.
				binding.messageLayout.removeAllViews();
				for (FeedbackItemDTO item : AppFlags.feedbackThread.feedbackList) {
					// feedbackType "0" uses the right-side item layout; any other type uses the
					// left-side one.
					if ("0".equals(item.feedbackType)) {
						View view = getLayoutInflater().inflate(R.layout.view_feedback_message_right_item, null);
						TextView rightText = (TextView) view.findViewById(R.id.leftFeedbackTextView);
						rightText.setText(item.content);
						binding.messageLayout.addView(view);
					} else {
						View view = getLayoutInflater().inflate(R.layout.view_feedback_message_left_item, null);
						TextView leftText = (TextView) view.findViewById(R.id.rightFeedbackTextView);
						leftText.setText(item.content);
						binding.messageLayout.addView(view);
					}
				}
				// The 100 ms delay gives the added views time to be laid out, so fullScroll
				// reaches the new bottom.
				new Handler().postDelayed(this::scrollToBottom, 100);
			} catch (Exception e) {
				LogUtil.error(UuidUtils.stackTraceToString(e));
			}
		}
	}

	private void scrollToBottom() {
		binding.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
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
		FeedbackActivity.this.finish();
		overridePendingTransition(R.anim.activity_keep, R.anim.activity_fade_out_and_zoom);
	}
}
