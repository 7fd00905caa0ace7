/*
 * A FrameLayout that shows a Google Mobile Ads native ad. The constructor picks a layout and
 * inflates it. setNativeAd then looks up that layout's views by id, fills them from the ad and
 * registers the ad with the NativeAdView, so the chosen layout must carry every id it looks up.
 */
package com.ValteRix.bluetoothdevicemanager.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ValteRix.bluetoothdevicemanager.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Native ad template. Inflates the layout named by app:gnt_template_type (the medium template by
 * default); setNativeAd fills its views and hands the ad to the NativeAdView.
 */
public class TemplateView extends FrameLayout {

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TemplateView);
        // A tag without the attribute gets the medium template; recycle releases the TypedArray
        // once the id has been read.
        int layout = a.getResourceId(R.styleable.TemplateView_gnt_template_type, R.layout.gnt_medium_template_view);
        a.recycle();
        // Inflating with this as the root attaches the layout as a child of this frame.
        LayoutInflater.from(context).inflate(layout, this);
    }

    public void setNativeAd(NativeAd nativeAd) {
        ((TextView) findViewById(R.id.primary)).setText(nativeAd.getHeadline());
        // The advertiser is shown where there is one, else the store.
        String advertiser = nativeAd.getAdvertiser();
        ((TextView) findViewById(R.id.secondary)).setText(TextUtils.isEmpty(advertiser) ? nativeAd.getStore() : advertiser);
        ((TextView) findViewById(R.id.body)).setText(nativeAd.getBody());
        ((Button) findViewById(R.id.cta)).setText(nativeAd.getCallToAction());

        ImageView icon = findViewById(R.id.icon);
        // An ad without an icon image hides the icon view.
        if (nativeAd.getIcon() != null) {
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());
        } else {
            icon.setVisibility(View.GONE);
        }

        RatingBar ratingBar = findViewById(R.id.rating_bar);
        Double stars = nativeAd.getStarRating();
        // Null or zero stars hide the rating bar instead of showing an empty one.
        if (stars != null && stars > 0) {
            ratingBar.setRating(stars.floatValue());
        } else {
            ratingBar.setVisibility(View.GONE);
        }

        ((NativeAdView) findViewById(R.id.native_ad_view)).setNativeAd(nativeAd);
    }
}
