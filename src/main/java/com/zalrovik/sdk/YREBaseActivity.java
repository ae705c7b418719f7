/*
 * A base AppCompatActivity that, on creation, passes a "data" query parameter from the launching
 * intent's URI to the onChromeResult hook, or, when there is none, fills the screen with a centred
 * 50dp spinner. Intents delivered later to the running activity go through the same lookup.
 * Subclasses also get helpers that show or hide the spinner, show a blocking GameLoadingView
 * dialog or a toast, and read the Android ID.
 */
package com.zalrovik.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrovik.sdk.dialog.GameLoadingView;
import com.zalrovik.sdk.utils.ResourceIdUtil;

public class YREBaseActivity extends AppCompatActivity {
    public ProgressBar mProgressBar;
    private GameLoadingView loadingDialogView;
    private AlertDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a result is present the spinner is never built, so mProgressBar stays null and
        // showDialog and disDialog do nothing.
        String chromeResult = getChromeResult(getIntent());
        if (!TextUtils.isEmpty(chromeResult)) {
            onChromeResult(chromeResult);
        } else {
            initPb();
        }
    }

    private void initPb() {
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        int widthInDp = 50;
        // applyDimension converts dp to pixels for the current density, e.g. 50dp at density 3.0
        // gives 150px; the cast drops any fraction.
        int widthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthInDp, getResources().getDisplayMetrics());
        int heightInDp = 50;
        int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightInDp, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = widthInPixels;
        params.height = heightInPixels;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.addView(mProgressBar, params);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        setContentView(relativeLayout, layoutParams);
    }

    void showDialog() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void showLoadingDialog(){
        try{
            // A previous dialog that is still on screen is dismissed first, so only one is shown;
            // one that exists but is no longer showing is simply replaced.
            if (loadingDialogView!=null){
                if(loadingDialogView.isShowing()){
                    loadingDialogView.dismiss();
                    loadingDialogView=null;
                }
            }
            loadingDialogView = new GameLoadingView(this);
            // With both flags off, back presses and outside taps do not close the dialog, so it
            // stays until dismissLoadingDialog is called.
            loadingDialogView.setCancelable(false);
            loadingDialogView.setCanceledOnTouchOutside(false);
            loadingDialogView.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void dismissLoadingDialog(){
        try{
            if (loadingDialogView!=null){
                // The reference is cleared only when the dialog was showing; a hidden one is kept
                // until the next showLoadingDialog.
                if(loadingDialogView.isShowing()){
                    loadingDialogView.dismiss();
                    loadingDialogView=null;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }





    void disDialog() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String chromeResult = getChromeResult(intent);
        if (!TextUtils.isEmpty(chromeResult)) {
            onChromeResult(chromeResult);
        }
    }

    /**
     * Returns null when the intent, its URI or the "data" parameter is missing; for a URI ending
     * in ?data=abc it returns abc, with percent-escapes decoded by Uri.
     */
    private String getChromeResult(Intent myIntent) {
        Uri uri = null;
        String data = null;
        if (myIntent != null) {
            uri = myIntent.getData();
        }
        if (uri != null) {
            data = uri.getQueryParameter("data");
        }
        return data;
    }

    protected void onChromeResult(String data) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void showTs(Activity activity, String msg) {
        // Returns early for a null or finishing activity; the text is the tocat_pay_tip string
        // resource, looked up by name, and the toast is posted to the UI thread.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String message = activity.getResources().getString(ResourceIdUtil.getStringId(activity, "tocat_pay_tip"));
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_LONG).show());
    }

    /**
     * 获取androidId
     *
     * @param context
     * @return
     */
    protected String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


}
