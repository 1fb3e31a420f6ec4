/*
 * Shows a list of persons in a popup below an anchor view and reports the tapped person back. The
 * constructor inflates the layout, binds the list to the adapter and builds the popup once.
 * showView then attaches that content and sizes the popup to the anchor each time it is called. A
 * tap passes the chosen PersonNode to infoUpdate, if one was given, and closes the popup.
 */
package com.pelvoria.chekuang.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.adapter.PersonListAdapter;
import com.pelvoria.chekuang.base.BaseInfoUpdate;
import com.pelvoria.chekuang.node.PersonNode;
import com.pelvoria.chekuang.util.DipPxUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

//定制人员选择dialog
public class PersonSelectDialog {
    private Context context;
    private View contentView;
    private List<PersonNode> persons;
    private PopupWindow popupWindow;
    private BaseInfoUpdate infoUpdate;
    private PersonListAdapter personListAdapter;
    private RecyclerView recyclerview;

    public PersonSelectDialog(Context context, List<PersonNode> persons, BaseInfoUpdate infoUpdate){
        this.context = context;
        this.persons = persons;
        this.infoUpdate = infoUpdate;
        initViews();
    }

    //加载布局
    private void initViews(){
        contentView = View.inflate(context, R.layout.dialog_person_select, null);
        initRecyclerView();
        if(popupWindow == null){
            popupWindow = new PopupWindow(context);
            // Height is fixed at 150 dp converted to pixels, so a longer list scrolls inside the
            // RecyclerView; the width is left to showView.
            popupWindow.setHeight(DipPxUtil.dip2px(context, 150.0F));
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
    }

    private void initRecyclerView(){
        recyclerview = contentView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerview.setLayoutManager(layoutManager);
        personListAdapter = new PersonListAdapter();
        personListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PersonNode person = (PersonNode)adapter.getItem(position);
                if(infoUpdate!=null){
                    infoUpdate.update(person);
                }
                // Dismiss runs after the callback, so the popup closes even when no listener was
                // supplied.
                popupWindow.dismiss();
            }
        });
        recyclerview.setAdapter(personListAdapter);
        personListAdapter.setNewData(persons);
    }

    //展示对话框
    public void showView(View view){
        popupWindow.setContentView(contentView);
        // Width is read from the anchor on every show, so one dialog can drop below anchors of
        // different widths; the anchor must already be laid out, since getWidth is 0 before
        // layout.
        popupWindow.setWidth(view.getWidth());
        popupWindow.showAsDropDown(view,0,0, Gravity.START);
    }
}
