/*
 * Shows the app's about screen, with its version, links to the introduction and agreement pages, a
 * language picker and an update check. Clicking the update row asks Core for the latest version,
 * and versionHandler passes the result to initData, which compares it with the installed version
 * using compareVersion. If the server version is newer, the user confirms a download.
 * downloadApkThread then streams the APK to external storage and reports to mHandler on the main
 * thread through the shared progress and apkFile fields. installApk opens the file only if its
 * package name and signatures match this app.
 */
package com.fenrinor.youyou.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrinor.youyou.BaseActivity;
import com.fenrinor.youyou.R;
import com.fenrinor.youyou.dialog.LanguageDialog;
import com.fenrinor.youyou.http.Core;
import com.fenrinor.youyou.model.UserAccount;
import com.fenrinor.youyou.model.VerSionModel;
import com.fenrinor.youyou.utils.LocaleUtil;
import com.fenrinor.youyou.utils.SpUtil;
import com.fenrinor.youyou.utils.util;
import com.fenrinor.youyou.view.CustomDialog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class AboutActivity extends BaseActivity {
    private Core mCore;
    private ImageView mBackImg;
    /**
     * The rows below are views from activity_about, assigned in initViews and used as click
     * targets that onClick matches by identity.
     */
    private LinearLayout mIntroduceLayout;//产品介绍
    private LinearLayout mUpdateLayout;//检测更新
    private TextView mVersionTv;//版本

    private LinearLayout mAgreementLayout;//用户协议
    private UserAccount userAccount;
    private LinearLayout mlanguageLayout;
    private TextView mlanguageTv;
    /**
     * Language code passed to LocaleUtil: -1 follows the system, 0 selects the zh string and 1
     * selects English. It starts at -1 and only the dialog callbacks change it.
     */
    private int currentLanguage=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        setListener();
        String v = util.getVersionName();
        // The current version label is built once here from util.getVersionName, the same value
        // that initData compares against the server's version_no.
        mVersionTv.setText(util.getText(this,R.string.current_version)+"："+v);

    }

    private void setListener() {
        mBackImg.setOnClickListener(this);
        mIntroduceLayout.setOnClickListener(this);
        mAgreementLayout.setOnClickListener(this);
        mlanguageLayout.setOnClickListener(this);
        mUpdateLayout.setOnClickListener(this);
    }

    private void initViews() {
        mCore = Core.getInstance();
        TextView tv = (TextView) findViewById(R.id.title_tv);
        tv.setText(util.getText(this,R.string.set_about));
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        mIntroduceLayout = (LinearLayout) findViewById(R.id.about_introduce_layout);
        mUpdateLayout = (LinearLayout) findViewById(R.id.about_update_layout);
        mVersionTv = (TextView) findViewById(R.id.about_version_tv);

        mAgreementLayout = (LinearLayout) findViewById(R.id.about_agreemment_layout);

        mlanguageLayout=(LinearLayout)findViewById(R.id.about_language_layout);
        mlanguageTv=(TextView)findViewById(R.id.about_language_tv);
        // The saved "currentLanguage" preference picks the label. Any value other than 0 or 1,
        // including the -1 default when nothing is stored, shows the system string.
        switch ( SpUtil.getInstance().getInt("currentLanguage",currentLanguage)){
            case 0:
                mlanguageTv.setText(util.getText(this,R.string.zh));
                break;
            case 1:
                mlanguageTv.setText("English");
                break;
                default:
                    mlanguageTv.setText(util.getText(this,R.string.system));
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == mBackImg) {
            finish();
        } else if (view == mIntroduceLayout) {
            Intent in = new Intent(this, WebViewActivity.class);
            // WebViewActivity gets "2" for the introduction row and "1" for the agreement row
            // below.
            in.putExtra("tag","2");
            startActivity(in);
        } else if (view == mUpdateLayout) {
            util.showProgress();
            // Disabling the row stops repeated version requests while one is pending;
            // versionHandler re-enables it when its reply arrives.
            mUpdateLayout.setEnabled(false);
            mCore.getVersion(new versionHandler(this));
        }else if (view == mAgreementLayout) {
            Intent in = new Intent(this, WebViewActivity.class);
            in.putExtra("tag","1");
            startActivity(in);
        }else if (view == mlanguageLayout) {
            //语言管理
            final LanguageDialog dialog = new LanguageDialog(this);
            TextView tvSystem = dialog.getSystemTv();
            TextView zhTv=dialog.getZhTv();
            TextView englishTv=dialog.getenglishTv();
            TextView tvCancel = dialog.getCancelTv();
            //设置dialog可见
            dialog.show();
            dialog.setFullScreenWidth();
            // Each option stores its code in currentLanguage, applies it through LocaleUtil,
            // updates the row label to match the branches in initViews, and closes the dialog.
            tvSystem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentLanguage=-1;
                    LocaleUtil.changeAppLanguage(AboutActivity.this,currentLanguage);
                    mlanguageTv.setText(util.getText(AboutActivity.this,R.string.system));
                    dialog.dismiss();
                }
            });
            zhTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentLanguage=0;
                    LocaleUtil.changeAppLanguage(AboutActivity.this,currentLanguage);
                    mlanguageTv.setText(util.getText(AboutActivity.this,R.string.zh));
                    dialog.dismiss();
                }
            });
            englishTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentLanguage=1;
                    LocaleUtil.changeAppLanguage(AboutActivity.this,currentLanguage);
                    mlanguageTv.setText("English");
                    dialog.dismiss();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

        }
    }

    public void initData(VerSionModel model){
        // A null model is ignored without any message to the user.
        if (model!=null){
            int response = compareVersion(model.version_no, util.getVersionName());
            // Only a strictly newer server version (result 1) offers an update. Equal or older
            // versions both show the newest-version toast.
            if(response == 1){
                showNoticeDialog(util.getText(this,R.string.update_version), model.desc, model.path);
            }else {
                util.showToast(util.getText(this,R.string.newest_version));
            }
        }



    }
    /**
     * Compares dot-separated numeric versions and returns 1 if one is newer, -1 if two is newer,
     * and 0 if they are equivalent. A part that is not an integer makes Integer.parseInt throw
     * NumberFormatException, except when both strings are identical.
     */
    public static int compareVersion(String one, String two){
        //首先判断版本号是否一样，一样不用比了，也不用说哪个版本比较新了
        if(one.equals(two)){
            return 0;
        }
        String[] versionArr1=one.split("\\.");
        String[] versionArr2=two.split("\\.");
        // Only the parts both versions have are compared here. For "1.10" vs "1.9", 10-9 gives
        // comNum 1, so the result is 1.
        int maxLen = Math.min(versionArr1.length, versionArr2.length);
        //先判断共有部分
        int comNum = 0;
        for(int i = 0;i<maxLen; i++){
            int num1 = Integer.parseInt(versionArr1[i]);
            int num2 = Integer.parseInt(versionArr2[i]);
            if(num1 != num2){
                comNum = num1 - num2;
                break;
            }
        }
        //共有部分判断后
        if(comNum == 0){
            //共有部分相同时，看较长的版本号剩余部分是否有大于0的位
            for(int j = maxLen; j < versionArr1.length; j++){
                if( Integer.parseInt(versionArr1[j]) > 0)
                    return 1;
            }
            for(int k = maxLen; k < versionArr2.length; k++){
                if( Integer.parseInt(versionArr2[k]) > 0)
                    return -1;
            }
            return 0;
        }
        else{
            return comNum > 0 ? 1 : -1;
        }
    }

    /**
     * 显示提示更新对话框
     */
    private void showNoticeDialog(String title, String sub, final String path) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(sub);
        builder.setShowXX(false);
        builder.setPositiveButton(util.getText(this,R.string.update_version), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The notice dialog is closed before the download dialog opens, so the two are
                // never shown together.
                dialog.dismiss();
                showDownloadDialog(path);
            }
        });
        // A null listener on "later" just closes the dialog and starts no download.
        builder.setNegativeButton(util.getText(this,R.string.later_update), null);
        builder.create().show();
    }
    private CustomDialog mDownloadDialog;
    private ProgressBar mProgress;
    private TextView mTextViewProgress;
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    /**
     * Created during activity construction on the main thread, so it runs there. It reads the
     * progress field written by the download thread and refreshes the bar and percentage text.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    mProgress.setProgress(progress);
                    mTextViewProgress.setText(progress + "%");
                    break;
                case DOWNLOAD_FINISH:
                    // DOWNLOAD_FINISH is sent once the stream has no more data, which hands the
                    // finished apkFile to installApk.
                    installApk();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * 显示下载进度框
     *
     * @param url
     */
    private void showDownloadDialog(String url) {
        // 构造软件下载对话框
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(util.getText(this,R.string.updateing));
        // 给下载对话框增加进度条
        builder.setCancelable(false);
        final LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_download_progress,
                null);
        // mProgress and mTextViewProgress must be set before downloadApk starts, because mHandler
        // dereferences them on the first DOWNLOAD message.
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        mTextViewProgress = (TextView) v.findViewById(R.id.textview_progress);
        builder.setContentView(v);

        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        // 开始下载
        downloadApk(url);
    }
    private void downloadApk(String path) {
        downloadApkThread dt = new downloadApkThread(path);
        dt.start();
    }
    private File apkFile;
    public int progress;
    /**
     * 下载Apk到外部存储的download目录，完成后安装
     */

    private class downloadApkThread extends Thread {
        String downLoadUrl = null;

        public downloadApkThread(String downLoadUrl) {
            this.downLoadUrl = downLoadUrl;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                String sdCard = Environment.getExternalStorageState();
                // If external storage is not mounted, nothing is downloaded and no finish message
                // is sent. Only the dialog is dismissed at the end.
                if (sdCard.equals(Environment.MEDIA_MOUNTED)) {
                    String sdPath = Environment.getExternalStorageDirectory()
                            + "/";
                    String myPath = sdPath + "download";
                    URL url = new URL(downLoadUrl);
                    conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    is = conn.getInputStream();

                    File file1 = new File(myPath);
                    if (!file1.exists()) {
                        file1.mkdir();
                    }
                    // A millisecond timestamp in the name gives each download its own file.
                    // apkFile is kept in a field because installApk reads it later on the main
                    // thread.
                    apkFile = new File(myPath, "superlink_"+System.currentTimeMillis() + ".apk");
                    fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte buf[] = new byte[1024];
                    do {
                        int numread = is.read(buf);
                        count += numread;
                        // Percentage of the reported content length. For example, 1024 of 2048
                        // bytes gives (1024/2048)*100 = 50.
                        progress = (int) (((float) count / length) * 100);
                        mHandler.sendEmptyMessage(DOWNLOAD);// 更新
                        // read returns -1 at end of stream. That value is added to count just
                        // before this check, so the final progress figure is computed before the
                        // loop stops.
                        if (numread <= 0) {
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);// 下载完成了
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (true);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Streams and the connection are released on every path, including I/O errors,
                // which are only printed.
                closeQuietly(fos);
                closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Reached after success, failure or unmounted storage, so the progress dialog always
            // closes once the thread ends.
            mDownloadDialog.dismiss();
        }
    }
    /**
     * Closes c if it is not null and discards any IOException, so the cleanup in run continues to
     * the next resource.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
    /**
     * Does nothing if no file was downloaded. A file that fails the signature check is deleted
     * instead of opened.
     */
    private void installApk() {
        if (apkFile != null && apkFile.exists()) {
            if (!isSignedLikeThisApp(apkFile)) {
                apkFile.delete();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From Android N on, a FileProvider content URI with read permission is passed to the
            // installer. Older versions use a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(this, "com.fenrinor.youyou.fileprovider", apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            startActivity(intent);
            // The app process is killed right after the installer is launched.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Returns true only if the archive can be parsed, declares this app's package name, and has a
     * signature array that is element-wise equal, in the same order, to the installed app's.
     * Unparseable archives, missing signatures and lookup failures all return false.
     */
    private boolean isSignedLikeThisApp(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo current = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || current.signatures == null) {
                return false;
            }
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, current.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }



 /**
  * Receives the version request result. It holds the activity through a WeakReference, so a
  * pending reply does not keep a finished screen alive.
  */
 static class versionHandler extends Handler {
     private WeakReference<AboutActivity> yiref ;
      public versionHandler(AboutActivity activity) {
          yiref = new WeakReference<>(activity);
     }

     @Override
     public void handleMessage(Message msg) {
         AboutActivity activity = yiref.get();
         // The progress indicator is dismissed before the null check, so it closes even when the
         // activity is gone.
         util.dismissProgress();
         if(activity == null){
             return;
         }
         activity.mUpdateLayout.setEnabled(true);
         // For what 10012 the "data" bundle entry is treated as a VerSionModel and passed to
         // initData. Any other reply shows the newest-version toast and ignores msg.obj.
         if (msg.what == 10012){
             VerSionModel model =(VerSionModel) msg.getData().get("data");
             activity.initData(model);

         }else{
             //获取失败
             String msgStr=(String) msg.obj;
             util.showToast(util.getText(activity,R.string.newest_version));

         }
         super.handleMessage(msg);
     }
 }
}
