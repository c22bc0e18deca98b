/*
 * A RelativeLayout that hosts one banner from the ad SDK's UnifiedBannerView. The banner is
 * created, sized and loaded in the constructor at the given width and a 6.4:1 ratio. The view is
 * its own listener, and every callback is empty, so no-fill, click, close and overlay events cause
 * nothing here.
 */
package com.e.b.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class BannerAdView extends RelativeLayout implements UnifiedBannerADListener{

    private UnifiedBannerView bannerView;


    public BannerAdView(Context context, AttributeSet attrs, int width) {
        super(context, attrs);

        // Height is width / 6.4 rounded, so 640 gives 100 and 1080 gives 169.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, Math.round(width / 6.4f));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // The context is cast to Activity, so constructing this view with any other Context throws
        // ClassCastException.
        bannerView = new UnifiedBannerView((Activity) context, "YOUR_APP_ID", "YOUR_BANNER_POS_ID", this);
        this.addView(bannerView);

        bannerView.setLayoutParams(layoutParams);
        // 设置广告轮播时间
        bannerView.setRefresh(30);
        bannerView.loadAD();

        LayoutParams layoutParamsButton = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParamsButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    }



    @Override
    public void onNoAD(AdError adError) {

    }

    @Override
    public void onADReceive() {

    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClosed() {

    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADOpenOverlay() {

    }

    @Override
    public void onADCloseOverlay() {

    }
}
