/*
 * Reacts to a download-complete broadcast: when the finished download's id matches the one saved
 * under DOWNLOAD_APK_ID_PREFS, it asks DownloadManager for the file's content Uri and opens the
 * package installer on it. installApk is static and public, so callers can also use it directly
 * with a known download id.
 */
package com.pelrorix.module_utils.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

// 安装包下载完成后打开系统安装界面
public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // -1 means "no id" both as the extra's default and as the stored default. The id != -1
            // check stops a broadcast with no id from matching an unset preference.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // SPUtil.get returns a Long because the default is a Long, and the cast depends on
            // that.
            long apkId = (long) SPUtil.get(context, BaseConfig.UploadApp.DOWNLOAD_APK_ID_PREFS, (long) -1);
            if (id != -1 && id == apkId) {
                installApk(context, id);
            }
        }
    }

    public static void installApk(Context context, long downloadId) {
        DownloadManager manager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri apk = manager.getUriForDownloadedFile(downloadId);
        // No Uri means the download failed or was removed, so nothing opens.
        if (apk == null) {
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(apk, "application/vnd.android.package-archive");
        // A receiver's context is not an activity, so NEW_TASK is required. The read grant lets
        // the installer open the content Uri.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
