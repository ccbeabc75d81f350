// Stand-in for Google Mobile Ads' AdView (play-services-ads is not served here, and there is no ad
// network to load from). A banner slot that layouts can inflate; it never loads an ad, so it
// draws nothing and, when its size is wrap_content, takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private static final String TAG = "AdView";

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * There is no ad network here: the request is only logged and the slot stays empty.
     */
    public void loadAd(AdRequest adRequest) {
        if (adRequest == null)
            throw new IllegalArgumentException("adRequest must not be null");
        Log.d(TAG, "No ad network here; banner left empty");
    }

    /**
     * Empty content: wrap_content gives 0, an exact size is kept.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }
}
