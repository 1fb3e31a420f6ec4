/*
 * Lets the user build a vehicle plate number from a province short name picked in a grid and
 * characters typed into an edit field, showing the combined text in a preview. On creation the
 * views are wired first, then a provinces request is sent, and its reply comes back through the
 * handler, which fills the grid adapter. The city click listener and the text watcher both rebuild
 * the preview from the city text plus the edit text, so it stays consistent whichever one changed
 * last. The confirm button checks the preview and returns it to the caller as the activity result.
 */
package com.pelvoria.chekuang.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.adapter.PlateCityAdapter;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.base.BaseHandler;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.node.ProvinceNode;
import com.pelvoria.chekuang.request.search.ProvincesRequest;
import com.pelvoria.chekuang.util.StatusBarUtil;
import com.pelvoria.chekuang.widget.MyGridView;

import java.util.List;

/**
 ***********************************************************
 * 文 件 名 称： NumberPlateActivity.java
 * 文 件 描 述： 车牌号填写页面
 *
 ***********************************************************
 **/

public class NumberPlateActivity extends Activity{

    private PlateCityAdapter adapter;
    private TextView platenumTV,cityTV;
    private EditText platenumET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_numberplate);
        StatusBarUtil.setStatusBarMode(this,false,R.color.color_F75C54);
        // Runs before getDatas so the adapter already exists when the provinces reply reaches the
        // handler.
        initViews();
        getDatas();
    }

    private void initViews(){
        ImageButton backBtn = findViewById(R.id.backBtn);//后退按钮
        backBtn.setOnClickListener(new BackBtnClick(this));

        platenumTV = findViewById(R.id.plate_num_tv);
        Button sureBtn = findViewById(R.id.plate_num_sure);
        sureBtn.setOnClickListener(sureBtnClick);

        cityTV = findViewById(R.id.plate_city_tv);
        platenumET = findViewById(R.id.plate_num_et);
        platenumET.addTextChangedListener(plateNumWatcher);

        MyGridView cityGV = findViewById(R.id.plaote_gv);
        // Starts with no data; the grid stays empty until the handler passes the province list to
        // updateData.
        adapter = new PlateCityAdapter(this,null);
        cityGV.setAdapter(adapter);
        cityGV.setOnItemClickListener(cityItemClick);
    }

    private void getDatas(){
        ProvincesRequest request = new ProvincesRequest();
        request.getProvinces(handler);
    }

    private AdapterView.OnItemClickListener cityItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ProvinceNode node = (ProvinceNode)parent.getItemAtPosition(position);
            cityTV.setText(node.getShortName());
            // Built from the current edit text, so picking another province replaces the old
            // prefix instead of adding a second one.
            String shortStr = node.getShortName() +platenumET.getText();
            platenumTV.setText(shortStr);
        }
    };

    private TextWatcher plateNumWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: city 京 and typed text a12345 give 京A12345, which is seven characters and
            // passes the confirm check.
            String chinaString = cityTV.getText().toString()+platenumET.getText();
            String numberString = chinaString.toUpperCase();
            platenumTV.setText(numberString);
            // When both the city and the typed text are empty the preview would be blank, so the
            // prompt text is shown in its place.
            if(TextUtils.isEmpty(platenumTV.getText())){
                platenumTV.setText("您输入的车牌号");
            }
        }
    };

    private View.OnClickListener sureBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the preview rather than the edit text, so the city prefix is counted in the
            // length. With neither a city nor any text the preview holds the placeholder, which
            // is no plate.
            String num = platenumTV.getText().toString();
            System.out.println("The platenum length:"+num.length());
            // The prompt text is itself seven characters long, so the second test is what rejects
            // a page where neither a city nor any text was entered.
            if(num.length()!=7 || TextUtils.isEmpty(cityTV.getText().toString()+platenumET.getText())){
                Toast.makeText(NumberPlateActivity.this,"请正确输入车牌号",1000).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("PlateNum",num);
            // The caller gets the plate under the PlateNum extra, with
            // NUMBER_PLATE_RECALL_ACTIVITY as the result code rather than RESULT_OK.
            setResult(Constants.NUMBER_PLATE_RECALL_ACTIVITY,intent);
            finish();
        }
    };

    private Handler handler = new BaseHandler(this){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case Constants.NUMBER_PLATE_PROVINCES:
                    // A reply without a list is ignored, and the grid keeps whatever it showed
                    // before.
                    if(msg.obj == null){
                        return;
                    }
                    List<ProvinceNode> nodes = (List<ProvinceNode>)msg.obj;
                    adapter.updateData(nodes);
                    break;
            }
        }
    };

}
