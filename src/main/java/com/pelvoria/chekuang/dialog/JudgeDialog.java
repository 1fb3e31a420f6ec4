/*
 * Shows a two-button confirmation built on an AlertDialog whose window content is replaced by the
 * dialog_judge layout, and reports the choice through the BaseInfoUpdate callback. Each showView
 * call creates a new AlertDialog and overwrites mDialog, so closeView dismisses only the most
 * recent one.
 */
package com.pelvoria.chekuang.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.base.BaseInfoUpdate;

/**
 * 确认对话框：确定回调 update(Boolean.TRUE)，取消回调 update(Boolean.FALSE)，两者都关闭对话框
 */
public class JudgeDialog {
    private AlertDialog mDialog;
    private View contentView;
    private Context context;
    private BaseInfoUpdate baseInfo;

    public JudgeDialog(Context context, BaseInfoUpdate baseInfo) {
        this.context = context;
        this.baseInfo = baseInfo;
    }

    public void showView(View anchor, String title, String msg) {
        mDialog = new AlertDialog.Builder(context).create();
        // The back key does not dismiss it, so a button press is what produces a callback;
        // closeView on its own closes the dialog without one.
        mDialog.setCancelable(false);
        // show must come before the window content is set: the AlertDialog installs its own
        // content when it is first shown, which would replace this layout.
        mDialog.show();
        contentView = View.inflate(context, R.layout.dialog_judge, null);
        mDialog.getWindow().setContentView(contentView);

        TextView titleTV = contentView.findViewById(R.id.judge_title_tv);
        titleTV.setText(title);
        TextView msgTV = contentView.findViewById(R.id.judge_msg_tv);
        msgTV.setText(msg);

        Button cancelButton = contentView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it is already closed when the callback runs;
                // the sure button below follows the same order.
                closeView();
                if (baseInfo != null) {
                    baseInfo.update(Boolean.FALSE);
                }
            }
        });
        Button sureButton = contentView.findViewById(R.id.sure_btn);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
                if (baseInfo != null) {
                    baseInfo.update(Boolean.TRUE);
                }
            }
        });
    }

    public void closeView() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
