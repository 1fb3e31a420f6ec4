/*
 * Process-wide holder for the current user's state: login flag, UserNode, registration id, model
 * list, app version and download URL. getInstance lazily creates the single instance on first
 * call, starting with an empty UserNode. Screens register callbacks in two lists. callUpdatePrice
 * runs every UpdatePrice, and callUpdateInfoLogin runs every BaseInfoUpdate with null, each in
 * registration order. The app-download and logout callbacks are single slots that are only stored
 * here, for other code to fetch and call.
 */
package com.pelvoria.chekuang.data;

import com.pelvoria.chekuang.base.BaseInfoUpdate;
import com.pelvoria.chekuang.base.UpdatePrice;
import com.pelvoria.chekuang.node.ModelNode;
import com.pelvoria.chekuang.node.UserNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息
 */

public class UserInfo {
    /**
     * Public and non-final, so code can read or replace the instance directly, bypassing
     * getInstance.
     */
    public static UserInfo userInfo;
    private boolean isLogin = false;
    private UserNode userNode;
    private String registrationId;
    private List<ModelNode> modelType;

    private List<UpdatePrice> updatePrice = new ArrayList<>();
    private List<BaseInfoUpdate> updateDataLogin = new ArrayList<>();

    private int  version = 0;
    private String downloadUrl;
    private BaseInfoUpdate appDownloadUpdate;
    private BaseInfoUpdate userLoginOut;

    /**
     * Creating the node here lets getUserAccount and setUserAccount work before any setUserNode
     * call, unless setUserNode is later given null.
     */
    private UserInfo(){
        userNode = new UserNode();
    }
    public static UserInfo getInstance(){
        if(userInfo == null) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public UserNode getUserNode() {
        return userNode;
    }

    public void setUserNode(UserNode userNode) {
        this.userNode = userNode;
    }

    /**
     * Swaps in a fresh node but leaves isLogin, registrationId and both listener lists untouched,
     * so the login flag must be reset separately.
     */
    public void clearUserInfo() {
        this.userNode = new UserNode();
    }

    /**
     * 获得用户账号
     */
    public String getUserAccount(){ return userNode.getAccount();  }

    /**
     * Writes into the current node, so a later clearUserInfo or setUserNode discards the account.
     */
    public void setUserAccount(String account){
        userNode.setAccount(account);
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    /**
     * 添加价格更新功能
     * @param updatePrice
     */
    public void addUpdatePrice(UpdatePrice updatePrice) {
        // ArrayList allows duplicates, so adding the same listener twice makes callUpdatePrice
        // call it twice.
        this.updatePrice.add(updatePrice);
    }
    /**
     * 删除价格更新功能
     * @param updatePrice
     */
    public void removeUpdatePrice(UpdatePrice updatePrice) {
        // Removes only the first equal entry, so a listener added twice needs two removals.
        this.updatePrice.remove(updatePrice);
    }

    /**
     * 更新价格界面
     */
    public void callUpdatePrice() {
        // Iterates the live list. A listener that adds or removes entries during update makes the
        // for-each iterator throw ConcurrentModificationException.
        for (UpdatePrice price: updatePrice) {
            price.update();
        }
    }


    /**
     * 添加启动刷新
     * @param updateDataLogin
     */
    public void addUpdateDataLogin(BaseInfoUpdate updateDataLogin) {
        this.updateDataLogin.add(updateDataLogin);
    }
    /**
     * 删除启动刷新
     * @param updateDataLogin
     */
    public void removeUpdateDataLogin(BaseInfoUpdate updateDataLogin) {
        this.updateDataLogin.remove(updateDataLogin);
    }

    /**
     * 更新界面全部界面数据
     */
    public void callUpdateInfoLogin() {
        for (BaseInfoUpdate updateData: updateDataLogin) {
            // Passes null as the data, so implementations cannot rely on the argument when called
            // from here.
            updateData.update(null);
        }
    }

    /**
     * Returns the stored list itself, which is null until setModelType is called.
     */
    public List<ModelNode> getModelType() {
        return modelType;
    }

    public void setModelType(List<ModelNode> modelType) {
        this.modelType = modelType;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public BaseInfoUpdate getAppDownloadUpdate() {
        return appDownloadUpdate;
    }

    public void setAppDownloadUpdate(BaseInfoUpdate appDownloadUpdate) {
        this.appDownloadUpdate = appDownloadUpdate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public BaseInfoUpdate getUserLoginOut() {
        return userLoginOut;
    }


    public void setUserLoginOut(BaseInfoUpdate userLoginOut) {
        this.userLoginOut = userLoginOut;
    }
}
