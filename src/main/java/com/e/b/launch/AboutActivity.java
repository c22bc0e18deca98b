package com.e.b.launch;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;

import com.welridex.guitartuner.R;
import com.welridex.guitartuner.activity.WebViewActivity;
import com.welridex.ukuleletuner.databinding.AboutBinding;

import org.welridex.util.DateUtils;

public class AboutActivity extends Activity {
	private AboutBinding binding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_about);
		int mode = getIntent().getIntExtra("tuningMode", 0);
		// Mode 0 gives the green title bar, and a missing extra also reads as 0; any other value
		// gives the dark theme color.
		if(mode == 0){
			binding.titleBar.setBackgroundColor(getResources().getColor(R.color.defaultgreen));
		}else{
			binding.titleBar.setBackgroundColor(getResources().getColor(R.color.colorMainThemeDark));
		}
		// The back button closes this screen.
		binding.backButton.setOnClickListener(this::onBackClicked);
		binding.setVersion("3.0.0");
		binding.setCopyright(getString(R.string.copyright, DateUtils.getCurrentYear()));
		// Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans set
		// below.
		binding.policyTextView.setMovementMethod(LinkMovementMethod.getInstance());

		String text = getString(R.string.contractAndPrivacyPolicy);
		SpannableStringBuilder policyText = new SpannableStringBuilder(text);
		// The spans use fixed character offsets, so the resource wording decides the layout. Text
		// containing "Privacy" gets one privacy link over characters 0 to 13. Otherwise characters
		// 0 to 3 link to the contract page and 7 to 10 to the privacy page. The offsets must lie
		// within the string, or setSpan throws.
		if(text.contains("Privacy")) {
			ClickableSpan privacyLink = new ClickableSpan() {
				@Override
				public void onClick(@NonNull View widget) {
					openPrivacyPage();
				}
			};
			policyText.setSpan(privacyLink, 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The link color is a separate span over the same range as the clickable span.
			policyText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultblue)), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else {
			ClickableSpan contractLink = new ClickableSpan() {
				@Override
				public void onClick(@NonNull View widget) {
					openContractPage();
				}
			};
			policyText.setSpan(contractLink, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ClickableSpan privacyLink = new ClickableSpan() {
				@Override
				public void onClick(@NonNull View widget) {
					openPrivacyPage();
				}
			};
			policyText.setSpan(privacyLink, 7, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			policyText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultblue)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			policyText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultblue)), 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		binding.policyTextView.setText(policyText);
	}

	private void onBackClicked(View v) {
		closeActivity();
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
		// Calling overridePendingTransition right after finish replaces the default exit animation
		// with the keep and fade-out pair.
		AboutActivity.this.finish();
		overridePendingTransition(R.anim.activity_keep,
				R.anim.activity_fade_out_and_zoom);
	}

	private void openContractPage() {
		openWebPage("http://www.tunerapp.example/contract/tuners");
	}

	private void openPrivacyPage() {
		openWebPage("http://www.tunerapp.example/privacy-policy/tuners");
	}

	private void openWebPage(String url) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("contentUrl", url);
		startActivity(intent);
		// The enter animation pair is set right after startActivity so that it applies to this
		// transition.
		overridePendingTransition(R.anim.activity_fade_in_and_zoom,
				R.anim.activity_keep);
	}
}
