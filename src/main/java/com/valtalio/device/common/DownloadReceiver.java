/*
 * Reacts to a download-complete broadcast by finding the finished download, resolving its local
 * file path and checking the archive's signers. If they exactly match the running app's signers,
 * the file is passed to InstallUtil.installApk. On Android O and later it first checks that the
 * app may request package installs. If it may not, it opens the system screen for unknown sources
 * and installs nothing. Failures while querying or installing are logged, and the cursor is closed
 * on every path.
 */
package com.valtalio.device.common;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;

import com.valtalio.device.util.InstallUtil;
import com.valtalio.device.util.LogUtil;

import java.util.Arrays;
import java.util.HashSet;

/**
 * 下载完成后安装
 */
public class DownloadReceiver extends BroadcastReceiver {

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openUnknownSourcesSettings(Context ctx) {
        // Called from a broadcast receiver context, so NEW_TASK is required for startActivity to
        // work outside an activity.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Compares the signer lists as HashSets, so order does not matter but the sets must be equal.
     * An unreadable archive, an empty signer list or an unknown own package all return false,
     * which blocks installation.
     */
    private static boolean hasSameSignature(Context ctx, String filePath) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo own = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            if (own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onReceive(Context ctx, final Intent intent) {
        DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        LogUtil.d("TTTT", "download:" + intent.getAction());
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            DownloadManager.Query query = new DownloadManager.Query();
            // A missing extra defaults to 0, which matches no download, so moveToFirst finds
            // nothing and no install is attempted.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            query.setFilterById(downloadId);
            if (dm == null) {
                return;
            }
            Cursor c = null;
            try {
                c = dm.query(query);
                if (c.moveToFirst()) {
                    String filePath = null;
                    String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (uriString != null) {
                            filePath = Uri.parse(uriString).getPath();
                        }
                    } else {
                        filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    }
                    if (filePath != null && hasSameSignature(ctx, filePath)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (!ctx.getPackageManager().canRequestPackageInstalls()) {
                                // Closed here because the early return skips the close after the
                                // if block.
                                c.close();
                                openUnknownSourcesSettings(ctx);
                                return;
                            }
                        }
                        InstallUtil.installApk(ctx, filePath);
                    }
                }
                c.close();
            } catch (Exception e) {
                LogUtil.error("TTTT", "install failed:" + e);
                if (c != null) {
                    c.close();
                }
            }
        }
    }
}
