/*
 * Decides whether a newer app version exists and, if so, prepares and shows the update prompt.
 * checkVersion stores the package URL and the progress listener in the UserInfo singleton, which
 * ApplicationUpdateService later reads. It then shows a VersionUpdateDialog. Progress percentages
 * arrive through infoUpdate on the download thread and are posted to handler with what 101, which
 * updates the dialog text on the Handler's thread.
 */
package com.pelvoria.chekuang.version;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelvoria.chekuang.MainApplication;
import com.pelvoria.chekuang.base.BaseInfoUpdate;
import com.pelvoria.chekuang.data.UserInfo;

public class VersionUtil {
	private VersionUpdateDialog versionUpdateDialog;
	private VersionNode versionnode;
	
	public boolean checkVersion(Activity activity,View parent,VersionNode version){
		boolean isNeedUpdate = false;
		versionnode = version;
		MainApplication application = (MainApplication)activity.getApplication();
		// Strictly older only: local 3 against remote 4 prompts, while equal versions do not.
		if(application.localVersion<version.getVersion()){
			isNeedUpdate = true;
			UserInfo.getInstance().setDownloadUrl(version.getPackageUrl());
			versionUpdateDialog = new  VersionUpdateDialog(activity);
			versionUpdateDialog.showView(version.getMessage());
			UserInfo.getInstance().setAppDownloadUpdate(infoUpdate);
		}
		return isNeedUpdate;
	}
	
	private BaseInfoUpdate infoUpdate = new BaseInfoUpdate() {
		
		@Override
		public void update(Object percent) {
			// null is ignored; otherwise the value must be an Integer, e.g. 35 yields the text
			// ending "35%".
			if(percent==null)
				return;
			String content = "版本更新中，已下载"+(Integer)percent+"%";
			handler.sendMessage(handler.obtainMessage(101, content));
		}
	};
	
	/**
	 * Bound to the thread that constructs this VersionUtil, so setContent runs there rather than
	 * on the download thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==101){
				String content = (String)msg.obj;
				versionUpdateDialog.setContent(content);
			}
		}
	};
}
