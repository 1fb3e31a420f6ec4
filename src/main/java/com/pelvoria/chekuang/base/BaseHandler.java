/*
 * Handler that reacts to two failure codes from Constants. HTTP_ERROR only writes a line to
 * standard output. REQUEST_ERROR shows msg.obj as toast text, but only when both the message
 * object and a context exist.
 */
package com.pelvoria.chekuang.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelvoria.chekuang.data.Constants;

/**
 * 用户处理请求失败后页面提示
 */

public class BaseHandler extends Handler {
    private Context context;
    /**
     * With this constructor the context stays null, so REQUEST_ERROR messages show nothing.
     */
    public BaseHandler(){}

    public BaseHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Any other what value matches no case and is ignored here.
        switch (msg.what){
            case Constants.HTTP_ERROR:
                // 未发出网络请求
                System.out.println("Come handler 404");
                break;
            case Constants.REQUEST_ERROR:
                // 发出网络请求，请求失败或解析失败
                if(msg.obj != null && context != null) {
                    // msg.obj must be a String here, since any other type throws
                    // ClassCastException on this cast.
                    String errorStr = (String) msg.obj;
                    Toast.makeText(context, errorStr, 1000).show();
                }
                break;
        }
    }


}
