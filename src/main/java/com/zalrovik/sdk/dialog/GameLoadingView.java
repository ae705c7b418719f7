/*
 * Provides a full-screen, transparent dialog that shows only a centred, tinted indeterminate
 * spinner, built in code without a layout resource. The caller shows and dismisses it like any
 * Dialog.
 */
package com.zalrovik.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class GameLoadingView extends Dialog {

    public GameLoadingView(Activity context) {
        // The translucent full-screen theme lets the underlying activity stay visible around the
        // spinner.
        super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        initView(context.getBaseContext());
    }

    private void initView(Context ct){
        // Only outside taps are blocked here, and the back key keeps the Dialog default behaviour.
        setCanceledOnTouchOutside(false);
        FrameLayout frameLayout = new FrameLayout(ct);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT , FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        ProgressBar progressBar = new ProgressBar(ct);
        // Both branches apply the same tint, so in practice the spinner colour does not depend on
        // orientation.
        if (ct.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#96BCFA"), PorterDuff.Mode.SRC_IN);
        }else{
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#96BCFA"), PorterDuff.Mode.SRC_IN);
        }
        frameLayout.addView(progressBar, layoutParams);
        setContentView(frameLayout);
    }

}
