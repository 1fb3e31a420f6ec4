/*
 * Collects app-wide constants: codes matched against Message.what (as BaseHandler does with
 * HTTP_ERROR and REQUEST_ERROR), activity request codes, string keys and a file path. Many codes
 * share a value, and 501 alone backs nine names, so a code only means something within the handler
 * that receives it. Java rejects duplicate case labels, so two names with equal values cannot both
 * appear in one switch. DOWNLOAD_URL is the only non-final field and can be reassigned at runtime.
 */
package com.pelvoria.chekuang.data;

import android.os.Environment;

public class Constants {
    /**
     * 下载地址
     */
    public static String DOWNLOAD_URL = "";
    public static final String TYPE_ANDROID = "2";
    /**
     * Computed during class initialisation. Reading a non-constant field such as this one or
     * DOWNLOAD_URL triggers it, while compile-time constants such as HTTP_ERROR are inlined and do
     * not. The trailing slash lets a file name be concatenated directly.
     */
    public static final String PATH_DOWNLOAD = Environment.getExternalStorageDirectory().toString() + "/Download/";

    public static final String SP_AGREEMENT="Agreement";

    /**
     * 请求出错，网络异常
     */
    public static final int HTTP_ERROR = 404;
    /**
     * 请求出错，处理失败
     */
    public static final int REQUEST_ERROR = 405;

    /**
     * 充值店
     */
    public static final int RECHARGE_KEY = 500;

    /**
     * 车险折扣查询
     */
    public static final String BXSearch = "BXSearch";

    /**
     * 商业险折扣查询
     */
    public static final String BYSearch = "BYSearch";

    /**
     * 车辆评估
     */
    public static final String TCSearch = "TCSearch";

    /**
     * 首页记录页
     */
    public static final String  TO_RECORD = "TO_RECORD";

    /**
     * Like the search keys above, each of these three string values spells its own constant name,
     * so they stay distinct.
     */
    public static final String  BXTPSimpleVer = "BXTPSimpleVer";

    public static final String  BXTPDetailVer = "BXTPDetailVer";

    public static final String  BXTPDCountryVer = "BXTPDCountryVer";

    /**
     * 记录页面
     */
    public static final int RECORDPAGE = 1001;


    /**
     * 搜索页面
     */
    public static final int SEARCHPAGE = 1000;

    /**
     * 我的页面
     */
    public static final int USERPAGE = 1002;


    /**
     * 优惠卷列表读取成功
     */
    public static final int COUPON_LIST_GET_SUCCESS = 501;
    /**
     * 公告列表获取成功
     */
    public static final int NEW_LIST_SUCCESS = 501;

    /**
     * 登录成功
     */
    public static final int LOGINSUCCESS = 2000;

    /**
     * 登出
     */
    public static final int LOGOUTSUCCESS = 2001;

    /**
     * 用户信息更新成功
     */
    public static final int USERINFO_UPDATE_SUCCESS = 2002;

    /**
     * REQ_SUPPLEMENT 跳转到补充按钮
     */
    public static final int REQ_SUPPLEMENT = 3000;

    /**
     * REQ_LICENE 请求行驶证
     */
    public static final int REQ_LICENE = 3001;

    /**
     * 车险折扣查询页面
     * */
    public static final int BX_RECORDS_SUCCESS = 501;

    /**
     * 商业险查折扣页面
     * */
    public static final int BY_RECORDS_SUCCESS = 501;

    /**
     * 车辆型号查折记录
     * */
    public static final int MODEL_RECORDS_SUCCESS = 502;


    /**
     * 删除记录成功
     * */
    public static final int DELETE_SUCCESS = 700;

    /**
     * 增加记录成功
     * */
    public static final int ADD_SUCCESS = 701;

    /**
     * VERIFYSUCCESS帐号开启成功
     */
    public static final int VERIFYSUCCESS = 2003;

    /**
     * VERIFYERROR帐号开启失败
     */
    public static final int VERIFYERROR = 2004;

    /**
     * 忘记密码验证码验证成功
     */
    public static final int FORGET_PASSWORD_VERIFYCODE_CHECK_SUCCESS = 300;

    /**
     * 跳转到忘记密码页面
     */
    public static final int FORGET_PASSWORD_PAGE = 2100;

    /**
     * 修改手机号成功
     */
    public static final int PHONE_UPDATE_SUCCESS = 2101;

    /**
     * 跳转到忘记密码修改密码页面
     */
    public static final int FORGET_PASSWORD_UPDATE_SUCCESS_PAGE = 2101;

    /**
     * 注册界面验证码校验成功
     * */
    public static final int REGIST_VERIFYCODE_CHECK_SUCCESS = 300;

    /**
     * 该手机号已经注册成功
     */
    public static final int REGIST_SUCCESS = 301;

    /**
     * 权限校验成功
     */
    public static final int CHECKSUCCESS = 2005;

    /**
     * 权限校验失败
     */
    public static final int CHECKERROR = 2006;

    /**
     * 修改密码成功
     */
    public static final int FORGET_PASSWORD_UPDATE = 300;

    /**
     * 修改区域(大城市和省份)
     */
    public static final int NUMBER_PLATE_PROVINCES = 501;

    /**
     * 品牌列表获取成功
     */
    public static final int  BRAND_LIST_GET_SUCCESS = 502;

    /**
     * 车辆子品牌列表获取成功
     */
    public static final int  BRAND_SUB_LIST_GET_SUCCESS = 503;


    /**
     * 通过车辆vin获取品牌ID
     */
    public static final int  SEARCH_BRAND_VIN  = 503;
    /**
     * 品牌常用获取成功
     */
    public static final int  BRAND_USUAL_GET_SUCCESS = 501;

    /**
     * 车辆型号查详情
     */
    public static final int BRAND_ACTIVITY = 504;

    /**
     * 车辆型号查详情恢复
     */
    public static final int BRAND_RECALL_ACTIVITY = 505;


    /**
     * 车牌号查折扣详情
     */
    public static final int NUMBER_PLATE_ACTIVITY = 506;

    /**
     * 车牌号查折扣详情恢复
     */
    public static final int NUMBER_PLATE_RECALL_ACTIVITY = 507;


    /**
     * 用户点击跳转到查记录详情
     */
    public static final int BRAND_RECORD_ACTIVITY = 508;

    /**
     * 查询成功
     */
    public static final int SEARCH_SUCCESS = 501;

    /**
     * Shares 502 with MODEL_RECORDS_SUCCESS and BRAND_LIST_GET_SUCCESS, so only the receiving
     * handler can tell them apart.
     */
    public static final int  SEARCH_IMAGES = 502;


    /**
     * 购买记录列表
     */
    public static final int  CONSUME_LIST_SUCCESS = 501;

    /**
     * 获取验证码
     */
    public static final int  VERIFYCODE_MSG = 302;


    /**
     * 意见反馈类型获取成功
     */
    public static final int OPINION_SUCCESS = 501;


    /**
     * Differs from SELECT_PHOTO (801), so both results can be distinguished when they arrive at
     * the same place.
     */
    public static final int  TAKE_PHOTO = 800;               // 标识1号activity
    /**
     * Begins with a slash, so it can be appended to a directory string without adding a separator.
     */
    public static final String TAKE_PHOTO_PATH = "/filename.jpg" ;

    public static final int  SELECT_PHOTO = 801;          // 标识2号activity

    /**
     * Differs from DELETE_SUCCESS (700) and ADD_SUCCESS (701), so all three can share one switch.
     */
    public static final int  OCR_VIN_SUCCESS = 702;

    public static final int  SEARCH_TYPE     = 600;

    /**
     * Same value as LOGINSUCCESS (2000), so these two cannot be case labels in one switch.
     */
    public static final int VERSION_SUCCESS = 2000;

    public static final String SETTING_ACCOUNT = "Account";
    public static final String SETTING_PASSWORD = "Password";
    public static final String SETTING_USERINFO = "Password";

    /**
     * 验证码倒计时
     */
    public static final int VERIFY_TIME = 60 * 1000;


}
