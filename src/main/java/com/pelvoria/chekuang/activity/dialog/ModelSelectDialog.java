/*
 * Bottom popup that lets the user choose one of up to five search types from UserInfo's model-type
 * list and reports the chosen ModelNode to a BaseInfoUpdate callback. The constructor reads the
 * list and builds the popup once. showView shows that same content again on each call. Row n and
 * its button are filled from list index n-1, and the click listener uses the same index to pick
 * the node it passes on. The list is read only at construction, so changes made to UserInfo later
 * are not picked up by an existing instance.
 */
package com.pelvoria.chekuang.activity.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.base.BaseInfoUpdate;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.node.ModelNode;

import java.util.List;

public class ModelSelectDialog {
    /**
     * Receives the ModelNode the user picked. This is the only way a choice leaves the popup.
     */
    private BaseInfoUpdate baseInfo;
    private Context context;
    private View contentView;
    private PopupWindow myPopupW;
    /**
     * Kept so the click listener can map a button back to its node by index.
     */
    private List<ModelNode> models;
    public ModelSelectDialog(Context context, BaseInfoUpdate updateInf){
        this.context = context;
        baseInfo = updateInf;
        this.initViews();
    }

    private void initViews(){
        this.contentView = View.inflate(context, R.layout.dialog_modelselect, null);
        // Each row starts with the visibility set in the layout. Only the rows switched to VISIBLE
        // below depend on the size of the list.
        LinearLayout model1 = contentView.findViewById(R.id.model1_LL);
        LinearLayout model2 = contentView.findViewById(R.id.model2_LL);
        LinearLayout model3 = contentView.findViewById(R.id.model3_LL);
        LinearLayout model4 = contentView.findViewById(R.id.model4_LL);
        LinearLayout model5 = contentView.findViewById(R.id.model5_LL);
        Button modelByBtn = contentView.findViewById(R.id.model_by_btn);
        modelByBtn.setOnClickListener(itemClickListener);
        Button modelBxBtn = contentView.findViewById(R.id.model_bx_btn);
        modelBxBtn.setOnClickListener(itemClickListener);
        Button modelByxBtn = contentView.findViewById(R.id.model_byx_btn);
        modelByxBtn.setOnClickListener(itemClickListener);
        Button modelBxtBtn = contentView.findViewById(R.id.model_bxt_btn);
        modelBxtBtn.setOnClickListener(itemClickListener);
        Button modelBxdBtn = contentView.findViewById(R.id.model_bxd_btn);
        modelBxdBtn.setOnClickListener(itemClickListener);
        models = UserInfo.getInstance().getModelType();
        // Example: with a list of three, rows 1 to 3 become visible and their buttons show the
        // names at indexes 0, 1 and 2. An empty list, or a size outside 1 to 5, changes no row.
        if(!models.isEmpty()){
            if(models.size() == 1){
                model1.setVisibility(View.VISIBLE);
                modelByBtn.setText(models.get(0).getSearchTypeName());
            }else if(models.size() == 2){
                model1.setVisibility(View.VISIBLE);
                model2.setVisibility(View.VISIBLE);
                modelByBtn.setText(models.get(0).getSearchTypeName());
                modelBxBtn.setText(models.get(1).getSearchTypeName());
            }else if(models.size() == 3){
                model1.setVisibility(View.VISIBLE);
                model2.setVisibility(View.VISIBLE);
                model3.setVisibility(View.VISIBLE);
                modelByBtn.setText(models.get(0).getSearchTypeName());
                modelBxBtn.setText(models.get(1).getSearchTypeName());
                modelByxBtn.setText(models.get(2).getSearchTypeName());
            }else if(models.size() == 4){
                model1.setVisibility(View.VISIBLE);
                model2.setVisibility(View.VISIBLE);
                model3.setVisibility(View.VISIBLE);
                model4.setVisibility(View.VISIBLE);
                modelByBtn.setText(models.get(0).getSearchTypeName());
                modelBxBtn.setText(models.get(1).getSearchTypeName());
                modelByxBtn.setText(models.get(2).getSearchTypeName());
                modelBxtBtn.setText(models.get(3).getSearchTypeName());
            }else if(models.size() == 5){
                model1.setVisibility(View.VISIBLE);
                model2.setVisibility(View.VISIBLE);
                model3.setVisibility(View.VISIBLE);
                model4.setVisibility(View.VISIBLE);
                model5.setVisibility(View.VISIBLE);
                modelByBtn.setText(models.get(0).getSearchTypeName());
                modelBxBtn.setText(models.get(1).getSearchTypeName());
                modelByxBtn.setText(models.get(2).getSearchTypeName());
                modelBxtBtn.setText(models.get(3).getSearchTypeName());
                modelBxdBtn.setText(models.get(4).getSearchTypeName());
            }
        }
        Button cancelBtn = contentView.findViewById(R.id.model_cancel_btn);
        cancelBtn.setOnClickListener(itemClickListener);
        // initViews runs only from the constructor, so this check always finds null and the popup
        // is built exactly once per instance.
        if (myPopupW == null) {
            myPopupW = new MyPopupWindow(context);
            myPopupW.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            myPopupW.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Setting a non-null background, even an empty one, lets older platform versions
            // deliver outside touches and the back key to the popup, so it can be dismissed that
            // way.
            BitmapDrawable dw = new BitmapDrawable();
            myPopupW.setBackgroundDrawable(dw);
            // Focus lets the popup take key events such as back, and together with outside touch
            // lets a tap beside the content close it.
            myPopupW.setFocusable(true);
            myPopupW.setOutsideTouchable(true);
        }
    }

    /**
     * The content view is attached again on each call, and the popup is shown at the bottom of the
     * window that holds rootView, filling the screen.
     */
    public void showView(View rootView) {
        myPopupW.setContentView(contentView);
        myPopupW.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        myPopupW.update();
    }

    public void closeView(){
        if(myPopupW != null){
            myPopupW.dismiss();
        }
    }

    /**
     * Only passes dismiss through to PopupWindow. It exists as a place to add behaviour on close.
     */
    class MyPopupWindow extends PopupWindow {
        MyPopupWindow(Context context) {
            super(context);
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }
    }

    /**
     * listener
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: a tap on model_bxt_btn passes models.get(3), the fourth type. The cancel
            // button has no case here and only falls through to closing.
            switch (v.getId()){
                case R.id.model_by_btn:
                    baseInfo.update(models.get(0));
                    break;
                case R.id.model_bx_btn:
                    baseInfo.update(models.get(1));
                    break;
                case R.id.model_byx_btn:
                    baseInfo.update(models.get(2));
                    break;
                case R.id.model_bxt_btn:
                    baseInfo.update(models.get(3));
                    break;
                case R.id.model_bxd_btn:
                    baseInfo.update(models.get(4));
                    break;
            }
            // Runs after every tap, so any choice, or cancel, closes the popup.
            closeView();
        }
    };
}
