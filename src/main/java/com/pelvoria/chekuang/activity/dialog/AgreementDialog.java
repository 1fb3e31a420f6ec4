/*
 * Shows the agreement page in a WebView inside a dialog that cannot be dismissed any other way.
 * Accepting stores true under "Agreement" in shared preferences and closes the dialog. Declining
 * ends the whole process.
 */
package com.pelvoria.chekuang.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.util.SharedPrefsUtil;

public class AgreementDialog extends Dialog {

    private Context context;
    private WebView webview;

    public AgreementDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_agreement);
        // With back and outside taps both blocked, one of the two buttons is the only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        webview = findViewById(R.id.webview);
        webview.loadUrl("http://www.agreements-host.example/app/agreement.html");
        Button sureBtn = findViewById(R.id.sureBtn);
        Button cancelBtn = findViewById(R.id.cancelBtn);
        sureBtn.setOnClickListener(btnClickListener);
        cancelBtn.setOnClickListener(btnClickListener);
    }

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.sureBtn:{
                    // The flag is written before the dialog closes, so code that checks
                    // "Agreement" afterwards sees true.
                    SharedPrefsUtil.putValue(context, "Agreement", true);
                    AgreementDialog.this.dismiss();
                }
                break;
                case R.id.cancelBtn:
                    // This ends the app's entire process, not just the dialog.
                    System.exit(0);
                    break;
            }
        }
    };
}
