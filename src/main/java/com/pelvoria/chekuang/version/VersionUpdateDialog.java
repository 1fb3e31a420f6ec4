/*
 * Shows a non-cancelable AlertDialog built from dialog_appupdate with a message and two buttons.
 * The confirm button starts ApplicationUpdateService and closes the dialog. The cancel button
 * passes null to baseInfo when one is set, then closes. setContent replaces the message text and
 * needs showView to have run first, since textV is null until then.
 */
package com.pelvoria.chekuang.version;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.base.BaseInfoUpdate;

public class VersionUpdateDialog {
    private AlertDialog mDialog;
    private View contentView;
    private Context context;
    private TextView textV;
    private BaseInfoUpdate baseInfo;
    public VersionUpdateDialog(Context context){
        this.context = context;
    }

    public void showView(String content){
        mDialog = new AlertDialog.Builder(context).create();
        mDialog.setCancelable(false);
        // The dialog is shown before its window content is replaced, because show() installs the
        // AlertDialog's own layout, which would overwrite content set earlier.
        mDialog.show();
        contentView = View.inflate(context, R.layout.dialog_appupdate,null);
        mDialog.getWindow().setContentView(contentView);

        textV = contentView.findViewById(R.id.version_msg);
        textV.setText(content);
        Button cancelButton = contentView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(baseInfo!=null){
        			baseInfo.update(null);
        		}
            	closeView();
            }
        });
        Button sureButton = contentView.findViewById(R.id.sure_btn);
        sureButton.setOnClickListener(sureBtnClick);
    }

    public void setContent(String content){
        textV.setText(content);
    }
    
    public void closeView(){
        if(mDialog!=null){
            mDialog.dismiss();
        }
    }

    /**
     * A field initializer, so the listener exists before showView attaches it.
     */
    private View.OnClickListener sureBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context,ApplicationUpdateService.class);
            context.startService(intent);
            closeView();
        }
    };
}
