/*
 * Finishes the menu-closing circular reveal by setting the activity's overlay to GONE once the
 * animation ends, so it no longer covers the screen or takes taps.
 */
package com.welrovan.smart.android.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class OverlayHideListener extends AnimatorListenerAdapter {
    final BaseThemeDetailActivity activity;
    OverlayHideListener(BaseThemeDetailActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        activity.findViewById(R.id.overlay).setVisibility(View.GONE);
    }
}
