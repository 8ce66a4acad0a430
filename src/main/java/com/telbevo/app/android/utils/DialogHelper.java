/*
 * Builds and shows the app's custom modal dialogs: a one-button alert, a two-button confirm/cancel
 * dialog with or without body text, and a cancelable toast-style message. All of them share one
 * static dialog slot, so a request made while another dialog is still showing is dropped without
 * any callback, and a request against a finishing activity is dropped too. The convenience methods
 * fill in button text from string resources and delegate to the builders. Each builder inflates a
 * layout, picks the one-button or two-button panel and sets the texts. It then wires the buttons
 * to dismiss and notify the DialogCallback, and shows the dialog. The context passed in must be an
 * Activity because each builder casts it.
 */
package com.telbevo.app.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevo.app.android.R;

/**
 * 描述：提示对话框工具类
 */
public class DialogHelper {


    /**
     * Holds the most recently created dialog; only its isShowing state gates new requests, and the
     * button listeners dismiss through this field rather than through a local reference.
     */
    private static Dialog dialog;

    /**
     * 显示一个确定按钮的dialog
     *
     * @param context
     * @param title
     * @param message
     * @param callback
     */
    public static void showAlertDialog(final Context context, final String title,
                                       final String message, final DialogCallback callback) {

        // Loads the default confirm label here so callers only pass title and message; the builder
        // would also fall back to it for an empty label.
        String submitStr = context.getResources().getString(R.string.dialog_ok);
        showAlertDialogWithSubmit(context, submitStr, title, message, callback);
    }

    /**
     * 显示一个确定按钮的dialog
     *
     * @param context
     * @param submitStr 确定按钮的字符串
     * @param title
     * @param message
     * @param callback
     */
    public static void showAlertDialogWithSubmit(final Context context, String submitStr, final String title,
                                                 final String message, final DialogCallback callback) {
        //判断弹框的状态
        if (null != dialog && dialog.isShowing()) {
            // Ignores the request silently, so the caller gets neither onConfirm nor onCancel for
            // it.
            return;
        }
        //判断当前页面状态
        if (((Activity) context).isFinishing()) {
            // The cast throws ClassCastException for a non-Activity context, and a finishing
            // activity gets no dialog.
            return;
        }
        //创建弹框
        dialog = new Dialog(context, R.style.Dialog);
        //加载并转化弹框
        LayoutInflater inflaters = LayoutInflater.from(context);
        // Same layout as showTwoButtonDialog; it holds both the one-button and the two-button
        // panel, and the visibility calls below pick which one is seen.
        View view = inflaters.inflate(R.layout.layout_alterdialog, null);

        //获取弹框控件
        LinearLayout ll_dialog_one = (LinearLayout) view.findViewById(R.id.ll_dialog_one);
        LinearLayout ll_dialog_two = (LinearLayout) view.findViewById(R.id.ll_dialog_two);
        ll_dialog_one.setVisibility(View.VISIBLE);
        ll_dialog_two.setVisibility(View.GONE);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_dialog_content);
        Button btnOK = (Button) view.findViewById(R.id.btn_dialog_ok_one);

        // A null or empty title or message ends up as an empty text view rather than the layout's
        // default text.
        if (null != title && !"".equals(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setText("");
        }
        if (null != message && !"".equals(message)) {
            tvContent.setText(message);
        } else {
            tvContent.setText("");
        }
        // A null or empty label falls back to the dialog_ok string resource.
        if (null != submitStr && !"".equals(submitStr)) {
            btnOK.setText(submitStr);
        } else {
            btnOK.setText(context.getResources().getString(R.string.dialog_ok));
        }

        dialog.setContentView(view);
        // Not cancelable, so the back key cannot close it; it closes only through the button,
        // which then calls onConfirm.
        dialog.setCancelable(false);
        //点击确定按钮事件
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs whenever the dialog is showing, then the callback runs.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // By now the shared dialog is no longer showing, so the callback may open a
                // follow-up dialog through this class without being blocked.
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        dialog.show();
    }


    /**
     * 显示两个按钮的通用Dialog，使用默认的按钮文字
     *
     * @param context
     * @param title
     * @param message
     * @param color    确定按钮是否使用红色背景
     * @param callback
     */
    public static void showColorDialog(final Context context, final String title,
                                       final String message, final Boolean color, final DialogCallback callback) {
        // Fills both labels from string resources and forwards color unchanged, so color must be
        // non-null: the builder unboxes it.
        String cancelStr = context.getResources().getString(R.string.dialog_cancle);
        String submitStr = context.getResources().getString(R.string.dialog_ok);
        showTwoButtonDialog(context, cancelStr, submitStr, title, message, color, callback);
    }


    /**
     * 显示没有content的dialog
     *
     * @param context
     * @param cancelStr
     * @param submitStr
     * @param title
     * @param color
     * @param callback
     */
    public static void showNoContentDialog(final Context context, String cancelStr, String submitStr, final String title,
                                           final Boolean color, final DialogCallback callback) {

        //判断弹框的状态
        if (null != dialog && dialog.isShowing()) {
            return;
        }
        //判断当前页面状态
        if (((Activity) context).isFinishing()) {
            return;
        }
        //创建弹框
        dialog = new Dialog(context, R.style.Dialog);
        //加载并转化弹框
        LayoutInflater inflaters = LayoutInflater.from(context);
        // Uses the no-content layout; the two-button panel is shown, the single-button panel
        // hidden, and no message text is set.
        View view = inflaters.inflate(R.layout.layout_alterdialog_nocontent, null);

        //获取弹框控件
        LinearLayout ll_dialog_one = (LinearLayout) view.findViewById(R.id.ll_dialog_one);
        LinearLayout ll_dialog_two = (LinearLayout) view.findViewById(R.id.ll_dialog_two);
        ll_dialog_one.setVisibility(View.GONE);
        ll_dialog_two.setVisibility(View.VISIBLE);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_dialog_content);
        Button btnCancle = (Button) view.findViewById(R.id.btn_dialog_cancal);
        Button btnOK = (Button) view.findViewById(R.id.btn_dialog_ok);

        if (null != title && !"".equals(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setText("");
        }

        // Empty or null button labels fall back to the dialog_cancle and dialog_ok string
        // resources.
        if (null != cancelStr && !"".equals(cancelStr)) {
            btnCancle.setText(cancelStr);
        } else {
            btnCancle.setText(context.getResources().getString(
                    R.string.dialog_cancle));
        }
        // color is a Boolean unboxed here, so null throws NullPointerException; true gives the red
        // background, false the bg_login_item_zise one.
        if (color) {
            btnOK.setBackgroundResource(R.drawable.bg_login_item_red);
        } else {
            btnOK.setBackgroundResource(R.drawable.bg_login_item_zise);
        }
        if (null != submitStr && !"".equals(submitStr)) {
            btnOK.setText(submitStr);
        } else {
            btnOK.setText(context.getResources().getString(
                    R.string.dialog_ok));
        }
        dialog.setContentView(view);
        // Not cancelable: it closes only through one of the two buttons, each of which dismisses
        // first and then calls onCancel or onConfirm.
        dialog.setCancelable(false);
        //点击取消按钮事件
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        //点击确定按钮事件
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        dialog.show();
    }

    /**
     * 显示两个按钮的通用Dialog
     *
     * @param context
     * @param cancelStr 取消按钮的字符串
     * @param submitStr 确定按钮的字符串
     * @param title
     * @param message
     * @param color
     * @param callback
     */
    public static void showTwoButtonDialog(final Context context, String cancelStr, String submitStr,
                                           final String title, final String message, final Boolean color, final DialogCallback callback) {
        //判断弹框的状态
        if (null != dialog && dialog.isShowing()) {
            // Same guards as the other builders: an already showing dialog or a finishing activity
            // drops the request with no callback.
            return;
        }
        //判断当前页面状态
        if (((Activity) context).isFinishing()) {
            return;
        }
        //创建弹框
        dialog = new Dialog(context, R.style.Dialog);
        //加载并转化弹框
        LayoutInflater inflaters = LayoutInflater.from(context);
        View view = inflaters.inflate(R.layout.layout_alterdialog, null);

        //获取弹框控件
        LinearLayout ll_dialog_one = (LinearLayout) view.findViewById(R.id.ll_dialog_one);
        LinearLayout ll_dialog_two = (LinearLayout) view.findViewById(R.id.ll_dialog_two);
        // Hides the single-button panel and shows the cancel/confirm pair from the shared
        // layout_alterdialog layout.
        ll_dialog_one.setVisibility(View.GONE);
        ll_dialog_two.setVisibility(View.VISIBLE);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_dialog_content);
        Button btnCancle = (Button) view.findViewById(R.id.btn_dialog_cancal);
        Button btnOK = (Button) view.findViewById(R.id.btn_dialog_ok);

        if (null != title && !"".equals(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setText("");
        }
        // Unlike the one-button variant, a null or empty message leaves the content view with
        // whatever text the layout defines instead of clearing it.
        if (null != message && !"".equals(message)) {
            tvContent.setText(message);
        }
        if (null != cancelStr && !"".equals(cancelStr)) {
            btnCancle.setText(cancelStr);
        } else {
            btnCancle.setText(context.getResources().getString(
                    R.string.dialog_cancle));
        }
        if (color) {
            btnOK.setBackgroundResource(R.drawable.bg_login_item_red);
        } else {
            btnOK.setBackgroundResource(R.drawable.bg_login_item_zise);
        }
        if (null != submitStr && !"".equals(submitStr)) {
            btnOK.setText(submitStr);
        } else {
            btnOK.setText(context.getResources().getString(
                    R.string.dialog_ok));
        }
        dialog.setContentView(view);
        dialog.setCancelable(false);
        //点击取消按钮事件
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        //点击确定按钮事件
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        dialog.show();
    }


    /**
     * 显示Toast样式的dialog
     *
     * @param context
     * @param message
     */
    public static void showToastDialog(final Context context, final String message) {
        //判断弹框的状态
        if (null != dialog && dialog.isShowing()) {
            // Also shares the single dialog slot, so a toast-style message is dropped while any
            // alert dialog is showing, and while it shows it blocks alerts until dismissed.
            return;
        }
        //判断当前页面状态
        if (((Activity) context).isFinishing()) {
            return;
        }
        //创建弹框
        dialog = new Dialog(context, R.style.DialogNonebg);
        //加载并转化弹框
        LayoutInflater inflaters = LayoutInflater.from(context);
        // Inflates toastdialog, from which only the toastdialog_content text view is used.
        View view = inflaters.inflate(R.layout.toastdialog, null);

        //获取弹框控件
        TextView tvContent = (TextView) view.findViewById(R.id.toastdialog_content);
        // 这里是字体
        Typeface fontFace = Typeface.createFromAsset(context.getAssets(), "couriernewbold.ttf");
        // 设置字体
        tvContent.setTypeface(fontFace);

        if (null != message && !"".equals(message)) {
            // The message is passed through PasswordHighlighter.highlightWhite before display; the
            // font above is loaded from the assets folder anew on each call.
            tvContent.setText(PasswordHighlighter.highlightWhite(context, message));
        } else {
            tvContent.setText("");
        }
        dialog.setContentView(view);
        // Cancelable, unlike the alert dialogs, so the back key can close it, since no button
        // listener or callback is wired here.
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 设置对话框回调接口
     */
    public interface DialogCallback {
        /**
         * Called after the shared dialog has been dismissed by the confirm button.
         */
        void onConfirm();
        /**
         * Called after dismissal by the cancel button; one-button and toast-style dialogs never
         * call it.
         */
        void onCancel();
    }

}
