/*
 * Click listener that closes the given activity when its view is clicked, such as a back button. A
 * null activity turns clicks into no-ops.
 */
package com.pelvoria.chekuang.base;

import android.app.Activity;
import android.view.View;

/**
 * 返回按钮
 */
public class BackBtnClick implements View.OnClickListener{

    private Activity activity;

    public BackBtnClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if(activity != null) {
            activity.finish();
        }
    }
}
