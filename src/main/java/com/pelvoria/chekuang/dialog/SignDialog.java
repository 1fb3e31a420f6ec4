/*
 * Full-screen signature pad: the user draws on a HandWriteView, then either cancels or saves the
 * drawing as an image at picPath. The constructor inflates the layout, wires both buttons to one
 * listener and creates the popup. showView shows the popup from the bottom of the window, and
 * closeView dismisses it. On confirm, the parent folder of picPath is created if it is missing
 * before the view writes the file, and infoUpdate receives a boolean telling whether the save
 * succeeded.
 */
package com.pelvoria.chekuang.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.base.BaseInfoUpdate;
import com.pelvoria.chekuang.widget.sign.HandWriteView;

import java.io.File;

/**
 * 白板绘制签字板对话框
 * */
public class SignDialog {
    private Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private HandWriteView handWriteView;
    private BaseInfoUpdate infoUpdate;
    private String picPath;

    public SignDialog(Context context, String picPath, BaseInfoUpdate infoUpdate){
        this.context = context;
        this.picPath = picPath;
        this.infoUpdate = infoUpdate;
        initViews();
    }

    private void initViews(){
        contentView = View.inflate(context, R.layout.dialog_sign, null);
        handWriteView = contentView.findViewById(R.id.hand_write_v);
        Button cancelBtn = contentView.findViewById(R.id.cancel_btn);
        Button sureBtn = contentView.findViewById(R.id.sure_btn);
        cancelBtn.setOnClickListener(itemBtnClick);
        sureBtn.setOnClickListener(itemBtnClick);
        if(popupWindow == null){
            popupWindow = new PopupWindow(context);
            // Width and height are both MATCH_PARENT, so the pad covers the whole window.
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
    }

    private View.OnClickListener itemBtnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch(v.getId()){
                // Cancel only dismisses; infoUpdate is not called in this case.
                case R.id.cancel_btn://取消
                    closeView();
                    break;
                case R.id.sure_btn://生成图片文件
                    boolean saved = false;
                    try{
                        // The folder is everything before the last slash, for example
                        // "dir/sign/a.png" gives "dir/sign". With no slash in the path,
                        // lastIndexOf returns -1, substring throws, and the catch leaves saved
                        // false.
                        String folderPath = picPath.substring(0,picPath.lastIndexOf("/"));
                        Log.i("SignD","The fold path:"+folderPath);
                        File folder = new File(folderPath);
                        if(!folder.exists()){
                            folder.mkdirs();
                        }

                        handWriteView.save(picPath);
                        // Only reached if save returned without throwing.
                        saved = true;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Closing and update run whether or not saving succeeded; update tells which.
                    // infoUpdate is called without a null check.
                    closeView();
                    infoUpdate.update(saved);
                    break;
            }
        }
    };

    public void showView(View view){
        popupWindow.setContentView(contentView);
        popupWindow.showAtLocation(view, Gravity.BOTTOM,0,0);
        popupWindow.update();
    }

    public void closeView(){
        if(popupWindow!=null){
            popupWindow.dismiss();
        }
    }
}
