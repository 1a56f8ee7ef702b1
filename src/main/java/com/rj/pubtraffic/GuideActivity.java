/*
 * Runs the startup sequence shown while the app launches: a version check, then fetching app info
 * when it is not yet loaded, then a resource download whose progress drives the guide widget, and
 * finally opening MainActivity when the widget reports that its progress has finished. Each stage
 * is started from the previous stage's listener callback, and the activity is the listener for all
 * three tasks. The fields wannaExit and isSuccessDownload are shared between the back button and
 * the download callbacks, and they decide whether the app closes at once or only after the
 * download stops.
 */
package com.rj.pubtraffic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.rj.communication.config.CommunicationConfig;
import com.rj.connect.CheckNewVersion;
import com.rj.connect.DownloadResources;
import com.rj.connect.GetAllAppInfo;
import com.rj.pubtraffic.view.GuideWidget;
import com.rj.util.DB;
import com.rj.widget.CustomDialog;
import com.rj.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.List;

/**
 * 引导页Activity
 *
 */
public class GuideActivity extends BaseActivity implements DownloadResources.DownloadResourceListener,
        GetAllAppInfo.GetAppInfoListener {
    private final String TAG = GuideActivity.class.getSimpleName();
    // 毫秒：1天
    private final int UPDATE_CHECK_DELAY = 86400000;

    private TextView txvTop;
    private TextView txvBottom;
    private GuideWidget guideWidget;

    /**
     * Holds the current download task so onBackPressed can cancel it; it is null until init runs
     * and is replaced each time init restarts the download.
     */
    private DownloadResources ajaxGetResources = null;
    /**
     * total is the item count reported by downloadStart and count is the number of items finished
     * so far; together they give the progress percentage.
     */
    private int total = 0;
    private int count = 0;
    /**
     * Set only by onBackPressed; once it is true, openMainActivity does nothing and
     * downloadSuccess closes the app instead of finishing the widget.
     */
    private boolean wannaExit = false;
    /**
     * Starts true and is false only between downloadStart and either downloadSuccess or
     * downloadConnectFail, the window in which back defers closing until the download stops.
     */
    private boolean isSuccessDownload = true;
    private CustomProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "oncreate");
        setContentView(R.layout.activity_guide);
        // 清除进入后台的时间
        SharedPreferences.Editor editor = this.getSharedPreferences("backtime", MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        SharedPreferences.Editor editorLaunched = this.getSharedPreferences("jpushargs",
                MODE_PRIVATE).edit();
        // Set to yes here and back to no in closeApp, so the jpushargs store records whether the
        // guide screen is running.
        editorLaunched.putString("isguidestarted", "yes");
        editorLaunched.commit();
        // 退出时显示的进度条
        pd = new CustomProgressDialog(this).setMessage("正在退出...").setCancelAble(false);
        // The widget's finish callback is the route to MainActivity after a successful download;
        // it fires after downloadSuccess calls progressFinish.
        guideWidget = (GuideWidget) findViewById(R.id.gw);
        guideWidget.setOnProgressFinishListener(new GuideWidget.OnProgressFinishListener() {
            @Override
            public void onProgressFinish() {
                Log.v(TAG, "打开MainActivity");
                openMainActivity();
            }
        });
        txvTop = (TextView) findViewById(R.id.txv_top);
        txvBottom = (TextView) findViewById(R.id.txv_bottom);
        txvBottom.setText("正在检查更新...");
        // The version check is the first step, and both of its result callbacks lead on to
        // getData.
        CheckNewVersion task = new CheckNewVersion();
        task.setCheckNewVersionListener(this);
        task.execute();

    }

    @Override
    public void checkNewVersionStart() {
    }

    @Override
    public void checkNewVersionSuccess(String resultData) {
        // The alarm is reset after both success and failure, so each launch restarts the one-day
        // check cycle.
        setUpdateAlarm();
        // 没有新版本时返回 THE_NEW_VERSION
        if ("THE_NEW_VERSION".equals(resultData)) {
            txvBottom.setText("当前已经是最新版本！");
            getData();
        } else {
            txvBottom.setText("检测到有新版本！");
            // 显示对话框，更新
            try {
                // Loading resumes only when the dialog is dismissed; if building or showing the
                // dialog throws, getData runs at once so startup still continues.
                CustomDialog dlg = showNewVersionDialog(resultData);
                dlg.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getData();
                    }
                });
            } catch (Exception e) {
                txvBottom.setText("更新新版本出错！");
                getData();
            }
        }
    }

    @Override
    public void checkNewVersionFail() {
        setUpdateAlarm();
        txvBottom.setText("更新新版本出错！");
        getData();
    }

    private void setUpdateAlarm() {
        AlarmManager am = (AlarmManager) this.getApplicationContext().getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(getPackageName() + ".UpdateAlarm");
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code 10 and
        // action before it creates this one.
        PendingIntent pi = PendingIntent.getBroadcast(this, 10, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // 每次启动程序 1天后发送
        long alarmStartTime = System.currentTimeMillis() + UPDATE_CHECK_DELAY;
        // The first broadcast is due 86400000 ms (24 × 60 × 60 × 1000) from now and then repeats
        // at that same interval; RTC_WAKEUP wakes the device when the alarm fires.
        am.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime, UPDATE_CHECK_DELAY, pi);
    }

    /**
     * 退出应用
     */
    @Override
    public void onBackPressed() {
        // 退出进度条显示
        pd.show();
        // 退出开关打开
        wannaExit = true;
        // Cancelling only raises a flag on the task; closing then waits for downloadSuccess, which
        // sees wannaExit and calls closeApp.
        if (ajaxGetResources != null) {
            // 打开取消下载开关
            ajaxGetResources.setCancelDownload(true);
        }
        // 如果已经下载完成，直接退出
        if (isSuccessDownload) {
            // isSuccessDownload is also true before any download has started, for example during
            // the version check, so back exits at once in that case.
            closeApp();
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // JPush's lifecycle hooks are paired with the activity's own resume and pause.
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * Does nothing once wannaExit is set, so a download callback that arrives during exit cannot
     * open MainActivity.
     */
    private void openMainActivity() {
        // 用户没有选择退出
        if (!wannaExit) {
            Intent mainIntent = new Intent(GuideActivity.this, MainActivity.class);
            String action = getIntent().getAction();
            // 如果是从极光推送消息打开，将intent设置回去
            if ("com.rj.pubtraffic.jpush".equals(action)) {
                mainIntent.setAction("com.rj.pubtraffic.jpush");
                // 将获取到的json传过去
                mainIntent.putExtras(getIntent().getExtras());
            }
            // After starting MainActivity the guide finishes itself with a slide transition.
            startActivityForResult(mainIntent, 0);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            finish();
        }
    }

    private void getData() {

        // When DB.HAS_APPINFO is already set, the app info request is skipped; otherwise init runs
        // later from getAppInfoSuccess.
        if (!DB.HAS_APPINFO) {
            GetAllAppInfo task = new GetAllAppInfo();
            task.setGetAppInfoListener(this);
            task.execute();
        } else {
            init();
        }

    }

    /**
     * Each call creates a new DownloadResources because an AsyncTask instance can execute only
     * once; the retry in downloadFail depends on this.
     */
    private void init() {
        // 开始下载资源
        ajaxGetResources = new DownloadResources();
        ajaxGetResources.setDownloadResourceListener(this);
        ajaxGetResources.execute();
    }

    @Override
    public void downloadConnectFail() {
        // Marked as finished so that back closes the app at once; startup still moves on to
        // MainActivity without the resources unless exit was requested.
        isSuccessDownload = true;
        txvBottom.setText("资源下载失败！");
        Log.v(TAG, "资源下载失败，跳到MainAcxtivity");
        openMainActivity();
    }

    @Override
    public void downloadStart(int maxNum) {
        // 表示下载开始
        isSuccessDownload = false;
        txvBottom.setText("正在下载资源...");
        // Example: a maxNum of 8 makes each downloadUpdate add one eighth to the progress.
        total = maxNum;
    }

    @Override
    public void downloadUpdate() {
        count++;
        // The float division keeps the fraction before truncation: count 3 of total 8 gives 3/8 =
        // 0.375, times 100 is 37.5, cast to 37.
        int progress = (int) (((float) count / total) * 100);
        guideWidget.updateProgress(progress);
        // The label change is posted to the view's message queue, which runs it on the UI thread.
        txvBottom.post(new Runnable() {
            @Override
            public void run() {
                txvBottom.setText("正在下载资源...\n共" + total + "个/已下载" + count + "个");
            }
        });

    }

    @Override
    public void downloadSuccess(int failNum) {
        isSuccessDownload = true;
        // 如果用户没有要求退出
        if (!wannaExit) {
            // Calling progressFinish on the widget leads to its finish callback, which opens
            // MainActivity.
            txvBottom.post(new Runnable() {
                @Override
                public void run() {
                    txvBottom.setText("资源下载完成！");
                    guideWidget.progressFinish();
                }
            });
        } else {
            // Completes the exit that onBackPressed started, once the cancelled download has
            // stopped.
            closeApp();
        }
    }

    @Override
    public void getAppInfoStart() {
        txvBottom.setText("初始化应用...");
    }

    @Override
    public void getAppInfoFail() {
        // 初始化失败，可以重新开启
        txvBottom.setText("初始化应用失败！点击重新初始化");
        // The label becomes a one-shot retry button; the listener removes itself on click so a
        // second tap cannot start another request, and a later failure installs it again.
        txvBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
                // 把点击事件取消掉，不可以两次点击
                txvBottom.setOnClickListener(null);
            }
        });
    }

    @Override
    public void getAppInfoSuccess(List<HashMap<String, String>> appInfoList) {
        txvBottom.setText("初始化应用成功！");
        // Only the first entry is used; an empty list throws IndexOutOfBoundsException, and a
        // missing or non-numeric port makes parseInt throw.
        HashMap<String, String> appInfo = appInfoList.get(0);
        // 保存应用信息
        DB.INDEX_JSON = appInfo.get("indexJson");
        DB.AAS_HOST = appInfo.get("address");
        DB.APP_NAME = appInfo.get("name");
        DB.AAS_PORT = Integer.parseInt(appInfo.get("port"));
        DB.APP_CODE = appInfo.get("AppCode");
        DB.APP_URL = appInfo.get("loginpage");
        DB.HOMEPAGE_URL = appInfo.get("homepage");
        DB.APP_CHARSET = appInfo.get("charset");
        // 配置通信接口的版本信息
        CommunicationConfig.APP_VERSION_INFO = DB.APP_VERSION_ID;

        // The download starts only after all the DB fields have been set.
        init();
    }

    private void closeApp() {
        // 标记引导页已关闭
        SharedPreferences.Editor editorLaunched = this.getSharedPreferences("jpushargs",
                MODE_PRIVATE).edit();
        // Pairs with the yes written in onCreate.
        editorLaunched.putString("isguidestarted", "no");
        editorLaunched.commit();
        pd.dismiss();
        finish();
        overridePendingTransition(0, R.anim.exit_anim);
        // The process is killed 500 ms after finish and the exit transition have been requested.
        txvTop.postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 500);
    }

    @Override
    public void downloadFail() {
        // Offered when the download fails: retry runs init again with a fresh task, and exit
        // closes the app.
        CustomDialog dlg = new CustomDialog(this).setCancelBtnVisible(View.VISIBLE)
                .setDialogStyle(CustomDialog.STYLE_NORMAL).setIcon(android.R.drawable.ic_menu_info_details)
                .setCancelBtnText("退出").setDoneBtnText("重试").setTitle("下载失败").setMessage("资源下载失败，请重试")
                .setOnBtnClickListener(new CustomDialog.OnBtnClickListener() {

                    @Override
                    public void onDoneBtnClick() {
                        init();
                    }

                    @Override
                    public void onCancelBtnClick() {
                        closeApp();
                    }
                });

        // Not cancelable, so back or a tap outside cannot dismiss the dialog without a choice.
        dlg.setCancelable(false);
        dlg.show();
    }
}
