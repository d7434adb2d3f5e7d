package com.selviro.ggpro.app;

import android.app.Application;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.hjq.language.MultiLanguages;
import com.selviro.ggpro.manager.ActivityManager;
import com.selviro.ggpro.other.bean.DaoMaster;
import com.selviro.ggpro.other.bean.DaoSession;
import com.selviro.ggpro.other.db.DBHelper;
import com.selviro.ggpro.other.sdk.SDKUtils;

/**
 *    desc   : 应用入口
 */
public final class AppApplication extends Application {

    private static AppApplication sInstance;

    public DaoSession mDaoSession;

    public static AppApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Utils.init(this);
        // LogUtils also writes its log files (LogFileActivity lists them)
        LogUtils.getConfig().setLog2FileSwitch(true);
        MultiLanguages.init(this);
        ActivityManager.getInstance().init(this);
        mDaoSession = new DaoMaster(new DBHelper(this).getWritableDb()).newSession();
        // The SDKs wait for the privacy consent (SplashActivity starts them on agreeing)
        if (SPUtils.getInstance().getBoolean("agree_privacy")) {
            initSdk(this);
        }
    }

    /**
     * Starts what waits for the privacy consent: the earbuds SDKs behind SDKUtils
     */
    public void initSdk(Application application) {
        SDKUtils.getInstance();
    }
}
