/*
 * Stand-in for the ad SDK's banner view (no ad service can be had here, so it shows no ad): it
 * takes its banner size in the layout, and is hidden until a request is loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize size;

    public AdView(Context context) {
        super(context);
        this.setVisibility(View.INVISIBLE);
    }

    /** Sets the banner size. */
    public void setAdSize(AdSize size) {
        this.size = size;
        this.requestLayout();
    }

    /** Sets the ad unit id; it names an ad service account, and no ad service is reached here. */
    public void setAdUnitId(String unitId) {
    }

    /** Loads the request; with no ad service the banner shows empty. */
    public void loadAd(AdRequest request) {
        // This only shows the view, whereas the SDK's loadAd fetches an ad for the request from
        // the ad service.
        this.setVisibility(View.VISIBLE);
    }

    /** Destroys the banner. */
    public void destroy() {
        this.setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = this.getResources().getDisplayMetrics().density;
        this.setMeasuredDimension(View.resolveSize((int) (this.size.width * density), widthMeasureSpec),
                View.resolveSize((int) (this.size.getHeight() * density), heightMeasureSpec));
    }
}
