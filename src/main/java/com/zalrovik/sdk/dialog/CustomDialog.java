/*
 * Shows a centred, non-cancellable message dialog whose layout and view IDs are looked up by name
 * through ResourceIdUtil. The nested Builder collects the text and listeners and copies them into
 * the dialog's fields. onCreate then reads those fields once to fill the views, so every value
 * must be set before the dialog is first shown. The window is sized as a fraction of the screen,
 * depending on orientation. Pressing the positive button runs its listener and then ends the app's
 * process.
 */
package com.zalrovik.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrovik.sdk.utils.ResourceIdUtil;

public class CustomDialog extends Dialog {

    private Context mContext;
    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    private View.OnClickListener positiveButtonListener;
    private View.OnClickListener negativeButtonListener;

    public CustomDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdUtil.getLayoutId(mContext,"dialog_custom"));
        // With cancelling turned off, the back key and outside taps do not close the dialog, so
        // the positive button is the only way out that this code wires up.
        setCancelable(false);
        // 设置自定义布局的大小
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置背景透明

            // 设置弹窗宽高
            WindowManager.LayoutParams layoutParams = window.getAttributes();

            // 获取当前设备的方向
            int orientation = getContext().getResources().getConfiguration().orientation;
            // These sizes are read from the dialog's own context when the dialog is created, so a
            // later rotation does not resize an open dialog.
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

            // For example, a 2400x1080 landscape screen gives 1200 x 680 (1080*0.63 = 680.4, cut
            // down to 680 by the int cast). A 1080x2400 portrait screen gives 972 x 840.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横屏模式下的弹窗大小
                layoutParams.width = (int) (screenWidth * 0.5); // 设置弹窗宽度为屏幕宽度的50%
                layoutParams.height = (int) (screenHeight * 0.63); // 设置弹窗高度为屏幕高度的63%
            }else{
                // 竖屏模式下的弹窗大小
                layoutParams.width = (int) (screenWidth * 0.9); // 设置弹窗宽度为屏幕宽度的90%
                layoutParams.height = (int) (screenHeight * 0.35); // 设置弹窗高度为屏幕高度的35%
            }

            // The changed attributes only take effect once they are set back on the window.
            window.setAttributes(layoutParams);
        }

        // 初始化布局中的控件
        TextView positiveButton = findViewById(ResourceIdUtil.getId(mContext,"positive_button"));
        ((TextView) findViewById(ResourceIdUtil.getId(mContext, "dialog_title"))).setText(title);
        ((TextView) findViewById(ResourceIdUtil.getId(mContext, "dialog_message"))).setText(message);
        // The title, message and button text come from the Builder, which defaults each one to an
        // empty string, so setText receives "" rather than null when a setter was never called.
        positiveButton.setText(positiveButtonText);

        // 设置确定按钮
        positiveButton.setOnClickListener(v -> {
            // The listener runs on the click thread before the kill, so any work it must finish
            // has to be done synchronously inside onClick.
            if (positiveButtonListener != null) {
                positiveButtonListener.onClick(v);
            }
            // 杀死当前的进程
            android.os.Process.killProcess(android.os.Process.myPid());
        });
    }

    public static class Builder {
        private Context context;
        private String title = "";
        private String message = "";
        private String positiveButtonText = "";
        private String negativeButtonText = "";
        private View.OnClickListener positiveButtonListener;
        private View.OnClickListener negativeButtonListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonListener = listener;
            return this;
        }

        /**
         * build only creates the dialog and does not show it. The caller must call show(), which
         * triggers onCreate and reads the copied fields.
         */
        public CustomDialog build() {
            CustomDialog customDialog = new CustomDialog(context);
            customDialog.title = title;
            customDialog.message = message;
            customDialog.positiveButtonText = positiveButtonText;
            customDialog.negativeButtonText = negativeButtonText;
            customDialog.positiveButtonListener = positiveButtonListener;
            customDialog.negativeButtonListener = negativeButtonListener;
            return customDialog;
        }
    }
}
