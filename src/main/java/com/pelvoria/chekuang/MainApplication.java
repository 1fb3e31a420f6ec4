package com.pelvoria.chekuang;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.jpush.android.api.JPushInterface;

/**
 * Holds the installed version (sent with the upgrade check and shown on the about page) and
 * initialises the libraries that the screens use without initialising them themselves.
 */
public class MainApplication extends Application {

    /**
     * versionCode of the installed package, 0 if it cannot be read.
     */
    public int localVersion = 0;
    /**
     * versionName of the installed package, "" if it cannot be read.
     */
    public String versionName = "";

    @Override
    public void onCreate() {
        super.onCreate();
        readVersion();

        Utils.init(this);
        // SearchFragmentNew and ToolFragment display images without initialising the loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // MainActivity reads the registration id before its own init call, so register here.
        JPushInterface.init(this);
    }

    private void readVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            localVersion = info.versionCode;
            if (info.versionName != null) {
                versionName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
