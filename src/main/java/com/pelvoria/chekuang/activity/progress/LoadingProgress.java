/*
 * Shows a modal loading dialog with a custom layout and lets the caller close it again.
 */
package com.pelvoria.chekuang.activity.progress;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Window;

import com.pelvoria.chekuang.R;

public class LoadingProgress {

    private AlertDialog dlg;
    private Activity activity;

    public LoadingProgress(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // Each call builds a new dialog and overwrites dlg, so closeView only dismisses the latest
        // one.
        dlg = new AlertDialog.Builder(activity).create();
        dlg.setCancelable(false); //点击其他区域，不会隐藏
        dlg.show();
        Window window = dlg.getWindow();
        // Set after show(), because AlertDialog installs its own content when it is shown and
        // would otherwise replace this layout.
        window.setContentView(R.layout.dialog_loading);
    }

    public void closeView() {
        if (dlg != null) {
            dlg.dismiss();
        }
    }


}
