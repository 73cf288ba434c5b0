/*
 * Builds the settings screen. Seven row layouts share one click handler, and a label shows the
 * size of the image cache folder. In the background the screen fetches the latest release info
 * from the server. The response fills the url, content and version fields, which the version-check
 * row reads later. Until a successful response arrives, version stays 0, which cannot exceed an
 * installed version code. The logout row clears saved preferences except the phone number and
 * version, then closes the screen.
 */
package com.midanor.caishichang;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.activity.MyApplication;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mCheck;          // 版本检测
    private LinearLayout mContant;        // 业务咨询
    private LinearLayout mSuggestion;     // 建议与意见
    private LinearLayout mAboutUs;        // 关于我们
    private LinearLayout mVersion;        // 版本信息
    private LinearLayout mChace;          // 清除缓存
    private LinearLayout mExit;		             // 安全退出

    private TextView mBufferSize;     // 缓存大小

    String url = "";                  // 下载地址
    String content = "";              // 更新内容
    int version;                      // 最新版本

    /**
     * One decimal place with at least one integer digit, so 0.04 shows as "0.0" and 12 shows as
     * "12.0".
     */
    DecimalFormat mFormat = new DecimalFormat("#0.0");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        setTitle("更多");

        // Views must be bound before addListener registers on them; the version request runs
        // asynchronously, so onCreate does not wait for it.
        initView();
        addListener();
        getVersionData();
    }

    private void initView() {
        mCheck = (LinearLayout) findViewById(R.id.id_check);
        mContant = (LinearLayout) findViewById(R.id.id_contant);
        mSuggestion = (LinearLayout) findViewById(R.id.id_sugesstion);
        mAboutUs = (LinearLayout) findViewById(R.id.id_aboutus);
        mVersion = (LinearLayout) findViewById(R.id.id_version);
        mChace = (LinearLayout) findViewById(R.id.id_chace);
        mExit = (LinearLayout) findViewById(R.id.id_exit);

        mBufferSize = (TextView) findViewById(R.id.buffer_size);
        // Measured once at creation; it is only changed again when the cache is cleared.
        mBufferSize.setText(getBufferSize() + " M");
    }

    private void getVersionData() {
        Map<String,String> map = new HashMap<String, String>();
        GetStrAsyncTask task = new GetStrAsyncTask();
        task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
            @Override
            public void complete(String str) {
                // Fields are filled only when the inherited checkIsOk accepts the response;
                // otherwise they keep their defaults of "", "" and 0.
                if (checkIsOk(str)) {
                    try {
                        JSONObject obj = new JSONObject(str);
                        url = Util.getJsonStr(obj, "url");
                        content = Util.getJsonStr(obj, "content");
                        // The newest version code is read from the "android" key and compared as
                        // an int in hasUpdate.
                        version = Util.getJsonInt(obj, "android");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Each call creates a new cached thread pool; the parameter map is sent empty.
        task.executeOnExecutor(Executors.newCachedThreadPool(),
                "https://market.example/api/?action=system&control=list", map);
    }

    private CharSequence getBufferSize() {
        MyApplication myApp = (MyApplication) getApplication();
        File cacheFile = myApp.cacheDir;
        float cacheSize = 0;
        File[] files = cacheFile.listFiles();
        // Only direct children of the cache folder are summed; the contents of subdirectories are
        // not walked.
        for (File file : files) {
            // Each length is divided by 1024*1024 as a float to give megabytes, e.g. three files
            // of 524288 bytes add 0.5 each for a label of "1.5 M".
            cacheSize += file.length() / (1024 * 1024f);
        }
        return mFormat.format(cacheSize);
    }

    private void addListener() {
        mCheck.setOnClickListener(this);
        mContant.setOnClickListener(this);
        mSuggestion.setOnClickListener(this);
        mAboutUs.setOnClickListener(this);
        mVersion.setOnClickListener(this);
        mChace.setOnClickListener(this);
        mExit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One Intent is shared by all branches and is only used by the rows that open another
        // screen.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.id_check:    // 版本检测
                if (hasUpdate()) {
                    showUpdataDialog();
                } else {
                    toast("您已经是最新版本");
                }
                break;
            case R.id.id_contant:  // 业务咨询
                intent.setClass(this, ShowWebContentActivity.class);
                // The three web-content rows differ only in the "id" extra passed to
                // ShowWebContentActivity.
                intent.putExtra("id", "13");
                startActivity(intent);
                break;
            case R.id.id_sugesstion: // 建议与意见
                intent.setClass(this, SugesstionActivity.class);
                startActivity(intent);
                break;
            case R.id.id_aboutus:   //  关于我们
                intent.setClass(this, ShowWebContentActivity.class);
                intent.putExtra("id", "10");
                startActivity(intent);
                break;
            case R.id.id_version: // 版本信息
                intent.setClass(this, ShowWebContentActivity.class);
                intent.putExtra("id", "9");
                startActivity(intent);
                break;
            case R.id.id_chace: // 清除缓存
                showClearChaceDialog();
                break;
            case R.id.id_exit: // 安全退出
                // Preferences are trimmed before finish() so the change is committed while the
                // activity is still alive.
                deleteUserInfo();
                finish();
                break;
        }
    }

    private void showClearChaceDialog() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("是否清除缓存").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Both the disk and memory caches of the image loader are emptied, and the label
                // is set straight to zero rather than measured again.
                ImageLoader.getInstance().clearDiskCache();
                ImageLoader.getInstance().clearMemoryCache();
                Toast.makeText(MoreActivity.this, "清除缓存成功!", Toast.LENGTH_SHORT).show();
                mBufferSize.setText("0.0 M");
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }

    private void showUpdataDialog() {
        String info = "";
        // With no update text the dialog shows an empty message.
        if (!TextUtils.isEmpty(content)) {
            info = "更新内容：\n" + content;
        }
        new AlertDialog.Builder(this).setTitle("版本更新").setMessage(info).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // An empty download address stops here; otherwise the url is handed to
                        // whatever app handles ACTION_VIEW for it.
                        if (TextUtils.isEmpty(url)) {
                            toast("下载地址为空");
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 是否需要升级
     */
    private boolean hasUpdate() {
        // An update exists only when the server code is strictly higher, e.g. server 5 against
        // installed 4 gives true, and 5 against 5 gives false.
        if (version > getVersionCode()) {
            return true;
        }
        return false;
    }

    public int getVersionCode() {
        // Stays 0 if the package lookup throws, because the exception is swallowed.
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    private void deleteUserInfo() {
        // Reassigns the inherited pref field to the "zscsc" file before editing it.
        pref = getSharedPreferences("zscsc",
                MODE_PRIVATE);
        String tel = pref.getString("tel", "");
        String version = pref.getString("version", "");
        // Everything is cleared except "tel" and "version", which are read first and written back;
        // commit() writes synchronously.
        pref.edit().clear().putString("tel", tel).putString("version", version).commit();
    }

}
