/*
 * Shows and hides one bottom-aligned banner ad over the game screen, keeping the activity,
 * container layout, current AdView and layout params in static fields. The constructor has to run
 * first, because the static methods cast the stored context to AppActivity. displayBannerAds
 * replaces any existing banner, attaches it and starts a load; GameAdListener then retries on
 * failure or re-attaches on success. hideBannerAds detaches and drops the banner.
 */
package com.fenrotor.Game.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;

import com.zentadex.cookiecrushjam.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.cocos2dx.cpp.AppActivity;

public class GameAds {

    private static final String TAG = "GoogleAds";
    private static Context mContext = null;
    private static AdView mAdView = null;
    private static RelativeLayout mAd_layout;
    private static SharedPreferences sharedPref;
    final static RelativeLayout.LayoutParams mAd_layout_params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

    /**
     * Although this is a constructor, it fills static fields, so the most recent instance decides
     * which activity and container every static call uses.
     */
    public GameAds(Context context, RelativeLayout ad_Layout) {
        this.mContext = context;
        this.mAd_layout = ad_Layout;
        // The same params object later positions the banner itself inside the container, so the
        // changes made in setAdLayout also affect it.
        this.mAd_layout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((AppActivity) mContext).addContentView(mAd_layout, mAd_layout_params);
    }

    public static void displayBannerAds() {
        ((AppActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Only one banner exists at a time; the old view is destroyed before its field is
                // replaced.
                if (mAdView != null) {
                    mAdView.destroy();
                }
                mAdView = new AdView(mContext);
                sharedPref = mContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                // An ad unit id stored under "bannerId" takes precedence; otherwise the id comes
                // from the app resources.
                mAdView.setAdUnitId(sharedPref.getString("bannerId", mContext.getResources().getString(R.string.ad_unit_id)));
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdListener(new GameAdListener(mContext));

                setAdLayout();

                AdRequest adRequest = new AdRequest.Builder().build();

                mAdView.loadAd(adRequest);
            }
        });
    }

    public static void hideBannerAds() {
        ((AppActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nulling the field lets a later displayBannerAds or setAdLayout see that no
                // banner is shown.
                if (mAdView != null) {
                    mAd_layout.removeView(mAdView);
                    mAdView.destroy();
                    mAdView.setVisibility(View.GONE);
                    mAdView = null;
                }
            }
        });

    }

    public static AdView getmAdView() {
        return mAdView;
    }

    public static void setmAdView(AdView mAdView) {
        GameAds.mAdView = mAdView;
    }


    public static void setAdLayout() {

        mAd_layout_params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        mAd_layout_params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mAd_layout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Clearing the container first stops repeated calls, such as one per onAdLoaded, from
        // adding the banner twice.
        mAd_layout.removeAllViews();
        if(mAdView!=null)
            mAd_layout.addView(mAdView, mAd_layout_params);
    }
}
