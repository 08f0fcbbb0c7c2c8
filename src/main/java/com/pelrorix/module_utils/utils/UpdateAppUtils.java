/*
 * Reads the app's installed version name and downloads an APK through Android's DownloadManager,
 * reusing an earlier download when one has finished. downloadApk normalizes the link and builds
 * the request, then checks the download id stored through SPUtil. If checkHaveDownload finds that
 * this id finished for the same link, InstallReceiver.installApk gets the stored id; otherwise a
 * new download is enqueued and its id replaces the stored one. That stored id is the only state
 * kept between calls.
 */
package com.pelrorix.module_utils.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

public class UpdateAppUtils {
    private static String TAG="UpdateAppUtils";
    // 获取咱们应用版本信息
    public static String getAppVersionName(Context context) {
        // Stays "" if the package lookup throws before the assignment, so callers get "" both for
        // an error and for a missing name.
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            int versioncode = pi.versionCode;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }else {
                Log.e("test version",versionName+"===="+versioncode);
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);

        }
        return versionName;
    }

    public static void downloadApk(final Context context,String appUrl,String description,String infoName,String storeApk) {

        // DownloadManager is only used on API >= 18
        if(!isDownloadManagerAvailable()){
            return;
        }

        // check
        if(appUrl==null||appUrl.isEmpty()){
            Log.e(TAG,"请填写\"App下载地址\"");
            return;
        }

        appUrl=appUrl.trim();
        if(!appUrl.startsWith("http")){
            appUrl="https://"+appUrl;
        }
        Log.e(TAG,"appUrl: "+appUrl);

        // send request
        DownloadManager.Request request=null;
        try{
            // Uri.parse accepts almost any text; the Request constructor is what throws on a
            // scheme other than http or https, and the method then returns without starting a
            // download.
            request = new DownloadManager.Request(Uri.parse(appUrl));
        }catch(Exception e){
            e.printStackTrace();
            return;
        }

        request.setTitle(infoName);
        request.setDescription(description);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, storeApk);

        // get download service and enqueue file
        final DownloadManager manager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // Read before the check so that the install path uses the same id that checkHaveDownload
        // looks up; it is -1 when nothing has been stored yet.
        long downloadId= (long) SPUtil.get(context,BaseConfig.UploadApp.DOWNLOAD_APK_ID_PREFS,(long)-1);
        if(checkHaveDownload(context,manager,appUrl)){
            InstallReceiver.installApk(context,downloadId);
        }else {
            // Overwrites the stored id, so later calls check and install only the most recent
            // download.
            downloadId = manager.enqueue(request);
            SPUtil.put(context,BaseConfig.UploadApp.DOWNLOAD_APK_ID_PREFS,downloadId);
        }

    }

    /**
     * check if the Downloader available
     *
     * @return
     */
    private static boolean isDownloadManagerAvailable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        }
        return false;
    }

    // Only a finished download of this same link is installed again; a running or failed one, or
    // one of another link, is downloaded anew.
    private static boolean checkHaveDownload(Context context, DownloadManager downloadManager, String appUrl) {
        // With the default id of -1 the query finds no row, so the first call returns false and a
        // download starts.
        DownloadManager.Query query = new DownloadManager.Query();//查询
        long id= (long) SPUtil.get(context,BaseConfig.UploadApp.DOWNLOAD_APK_ID_PREFS,(long)-1);
        query.setFilterById(id);//通过id查询条件。

        Cursor cursor = downloadManager.query(query);//查询
        if (!cursor.moveToFirst()
                || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL
                || !appUrl.equals(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)))) {//当没有查到已下载完的同一链接时
            // The cursor is closed on both branches before returning, so it is released whatever
            // the outcome.
            cursor.close();
            return false;
        }else{
            cursor.close();
            return true;
        }
    }

}
