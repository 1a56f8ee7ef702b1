package com.rj.bdmain;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

/**
 * Demo class for baidu map sdk auth and
 * application initialization
 */
public class DemoApplication extends Application {

    /**
     * SDK initialisation runs once per process, before any activity builds map views.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        /**
         * 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
         * 注意该方法要再 setContentView 方法之前实现
         */
        SDKInitializer.initialize(this);
    }
}
