/*
 * Settings screen with two actions: a push-notification switch and an in-app update check. The
 * switch state is kept as an int "notify" in the "config" shared preferences (1 on, 0 off, on by
 * default) and drives registering or unregistering with the push service. The update check posts
 * to an endpoint and copies its reply into update_message. It then compares versionCode with the
 * installed code and shows either an "up to date" dialog or an offer to update. Accepting
 * downloads the APK on a worker thread into a fixed file while updating m_progressDlg.
 * m_mainHandler then brings control back to the UI thread to close the dialog and open the package
 * installer on that same file.
 */
package com.dorvivia.wmpt.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.model.User;
import com.dorvivia.wmpt.utils.Common;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.utils.T;
import com.dorvivia.wmpt.utils.UserInfoCache;
import com.dorvivia.wmpt.view.Topbar;
import com.tencent.android.tpush.XGPushManager;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private Topbar topbar;
    private TextView tv_voice;
    private TextView tv_check_update;
    private DilatingDotsProgressBar progress;
    /**
     * Holds the latest update reply; created lazily in updateApp and read later by the dialog and
     * the download step.
     */
    private Map<String, String> update_message;

    /**
     * Created in initView on the UI thread, so runnables posted from the download thread run
     * there.
     */
    private Handler m_mainHandler; // 通过handler更新UI
    private ProgressDialog m_progressDlg;

    /**
     * Cached user, possibly null; used only to pick the push account name.
     */
    User user;

    /**
     * Right-side icons on tv_voice that show the switch state.
     */
    Drawable close;
    Drawable open;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        user = UserInfoCache.getUser();
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        tv_voice = findViewById(R.id.tv_voice);
        tv_check_update = findViewById(R.id.tv_check_update);
        progress = findViewById(R.id.progress);

        topbar.setTopbarOnClickListener(new Topbar.TopbarOnClickListener() {
            @Override
            public void leftOnClick() {
                finish();
            }

            @Override
            public void rightOnClick() {

            }
        });
        close = getResources().getDrawable(R.mipmap.c_guan);
        open = getResources().getDrawable(R.mipmap.c_kai);
        // setCompoundDrawables uses the drawable's bounds as given, so bounds must be set or the
        // icon is not drawn.
        close.setBounds(0, 0, close.getMinimumWidth(), close.getMinimumHeight());
        open.setBounds(0, 0, open.getMinimumWidth(), open.getMinimumHeight());
        // A missing "notify" key counts as 1, so notifications show as on for a fresh install.
        if (getSharedPreferences("config", MODE_PRIVATE).getInt("notify", 1) == 1) {

            tv_voice.setCompoundDrawables(null, null, open, null);
        } else {
            tv_voice.setCompoundDrawables(null, null, close, null);
        }

        tv_voice.setOnClickListener(this);
        tv_check_update.setOnClickListener(this);

        m_mainHandler = new Handler();
        m_progressDlg = new ProgressDialog(this);
        // 设置进度条风格，风格为长形
        m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 设置ProgressDialog 的进度条是否不明确 false 就是不设置为不明确
        m_progressDlg.setIndeterminate(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_voice:
                // Flips the stored state: from 0 it turns on and registers; otherwise it turns off
                // and unregisters. apply() writes the preference asynchronously.
                if (getSharedPreferences("config", MODE_PRIVATE)
                        .getInt("notify", 1) == 0) {
                    tv_voice.setCompoundDrawables(null, null, open, null);
                    getSharedPreferences("config", MODE_PRIVATE).edit()
                            .putInt("notify", 1).apply();
                    // Registers using the user's phone as the account, or a fixed literal when no
                    // user is cached.
                    XGPushManager.registerPush(SettingsActivity.this, user != null ? user.getPhone() : "123456789");
                } else {
                    tv_voice.setCompoundDrawables(null, null, close, null);
                    getSharedPreferences("config", MODE_PRIVATE).edit()
                            .putInt("notify", 0).apply();
                    XGPushManager.unregisterPush(SettingsActivity.this);
                }
                break;
            case R.id.tv_check_update:
                updateApp();
                break;
        }
    }

    /**
     * Ensures update_message exists before the async reply writes into it.
     */
    private void updateApp() {
        if (null == update_message) {
            update_message = new HashMap<String, String>();
        }

        getUpdateMessage();
    }

    //获取接口墙上，发送信息，检测apk的路径和当前版本名称code等信息
    public void getUpdateMessage() {
        // The progress dots stay visible until either callback hides them.
        progress.showNow();
        HttpUtils.postAsync(SettingsActivity.this, "https://www.app-updates.example/gjsdk/updateApp/message", new HttpUtils.ResultCallback<Map<String, String>>() {
            @Override
            public void onError(int statusCode, Throwable throwable) {
                progress.hideNow();
                T.showShort(SettingsActivity.this, "error");
            }

            @Override
            public void onResponse(Map<String, String> response) {
                progress.hideNow();
                // Copies four fields from the reply; any key absent from the reply is stored as
                // null.
                update_message.put("versionCode", response.get("versionCode"));
                update_message.put("versionName", response.get("versionName"));
                update_message.put("update_path", response.get("update_path"));
                update_message.put("update_content", response.get("update_content"));

                // Numeric comparison of version codes; e.g. server 12 vs installed 11 offers the
                // update, while 11 vs 11 shows the "already latest" dialog.
                Integer newCode = Integer.valueOf(update_message.get("versionCode"));
                int curCode = Common.getVerCode(getApplicationContext());
                if (newCode > curCode) {
                    doNewVersionUpdate(); //更新版本
                } else {
                    notNewVersionDlgShow();
                }
            }
        });
    }

    // 更新软件版本
    private void doNewVersionUpdate() {
        int curCode = Common.getVerCode(getApplicationContext());
        String verName = Common.getVerName(getApplicationContext());
        String content = update_message.get("update_content");
        // Message lines: current version name, new version name, then the server's update notes.
        String str = "当前版本：";
        str += verName;
        str += "\n发现新版本：";
        str += update_message.get("versionName");
        str += "\n";
        str += content;
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("软件更新");
        dialog.setMessage(str);
        //为更新按钮添加事件,下载新版本
        dialog.setPositiveButton("更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the offer, labels the progress dialog and starts downloading from the
                // path sent by the server.
                dialog.dismiss();
                m_progressDlg.setTitle("正在下载");
                m_progressDlg.setMessage("请稍候...");
                downFile(update_message.get("update_path"));
            }
        });
        //设置取消按钮,关闭对话框
        dialog.setNegativeButton("下次提醒", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // 版本号相同
    private void notNewVersionDlgShow() {
        // Shows the installed version name and code in a one-button dialog.
        int verCode = Common.getVerCode(this);
        String verName = Common.getVerName(this);
        String str = "当前版本:" + verName + " Code:" + verCode + ",\n已是最新版,无需更新!";
        Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新").setMessage(str)
                // 设置内容
                .setPositiveButton("确定",// 设置确定按钮
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .create();// 创建
        // 显示对话框
        dialog.show();
    }

    // 下载apk
    private void downFile(final String url) {
        // Shown on the UI thread before the worker starts, so the user sees it immediately.
        m_progressDlg.show();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // The content length is -1 when the server does not send one; progress is then
                    // left unset, because of the length > 0 check below.
                    long length = entity.getContentLength();
                    m_progressDlg.setMax((int) length);
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        // Always writes the same file name in the external storage root, replacing
                        // any earlier download; installApk opens this exact path.
                        File file = new File(
                                Environment.getExternalStorageDirectory().getPath(),
                                "guji.apk");
                        fileOutputStream = new FileOutputStream(file);
                        // Reads in 1024-byte chunks and advances progress by bytes actually read;
                        // e.g. reads of 1024, 1024 and 952 bytes move progress to 1024, 2048 and
                        // then 3000 of 3000.
                        byte[] buf = new byte[1024];
                        int count;
                        int downloaded = 0;
                        while ((count = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, count);
                            downloaded += count;
                            if (length > 0) {
                                m_progressDlg.setProgress(downloaded);
                            }
                        }
                        is.close();
                    }
                    // Flushes and closes only when a stream was opened, i.e. the body was
                    // non-null.
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    // Runs on the worker thread; onDownloaded hands off to the UI thread.
                    onDownloaded();
                } catch (Exception e) {
                    e.printStackTrace();
                    m_mainHandler.post(new Runnable() {
                        public void run() {
                            m_progressDlg.cancel();
                            T.showShort(SettingsActivity.this, "error");
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Posts to the UI thread because closing the dialog and starting the installer must happen
     * there.
     */
    private void onDownloaded() {
        m_mainHandler.post(new Runnable() {
            public void run() {
                m_progressDlg.cancel();
                installApk();
            }
        });
    }

    private void installApk() {
        // An ACTION_VIEW intent with the APK MIME type asks the system to install the file saved
        // by downFile; NEW_TASK lets it launch as a separate task.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath(), "guji.apk")),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
