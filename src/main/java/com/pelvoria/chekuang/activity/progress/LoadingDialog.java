package com.pelvoria.chekuang.activity.progress;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.base.BaseInfoUpdate;

/**
 * Small modal loading dialog with a message. One instance is reused: showView while it is showing
 * does nothing, and closeView may be called any number of times.
 */
public class LoadingDialog {

    private static final String DEFAULT_MSG = "加载中...";

    private Context context;
    private String msg;
    private BaseInfoUpdate infoUpdate;
    private Dialog dialog;

    public LoadingDialog(Context context, BaseInfoUpdate infoUpdate) {
        this(context, DEFAULT_MSG, infoUpdate);
    }

    public LoadingDialog(Context context, String msg, BaseInfoUpdate infoUpdate) {
        this.context = context;
        this.msg = TextUtils.isEmpty(msg) ? DEFAULT_MSG : msg;
        this.infoUpdate = infoUpdate;
    }

    /**
     * @param anchor the view that started the work; the dialog is centred on the window
     */
    public void showView(View anchor) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(context, R.style.MyDialog);
            dialog.setContentView(R.layout.dialog_loading_msg);
            dialog.setCancelable(false); //点击其他区域，不会隐藏
            dialog.setCanceledOnTouchOutside(false);
        }
        TextView msgTV = dialog.findViewById(R.id.loading_msg_tv);
        msgTV.setText(msg);
        dialog.show();
    }

    /**
     * Dismisses the dialog if it is showing; the callback, if any, then gets update(null).
     */
    public void closeView() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        dialog.dismiss();
        if (infoUpdate != null) {
            infoUpdate.update(null);
        }
    }
}
