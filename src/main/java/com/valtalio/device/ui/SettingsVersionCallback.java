/*
 * Answers the settings screen's version check. A missing reply, or one no newer than the installed
 * versionCode, ends in a toast, and a newer one fills a dialog with the version name and tips. The
 * callback is also that dialog's click listener, so onSuccess must have set dialog and version
 * before any click arrives. Either button closes the dialog.
 */
package com.valtalio.device.ui;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtalio.device.common.ApiException;
import com.valtalio.device.net.HandlerCallback;
import com.valtalio.device.net.VersionInfo;
import com.valtalio.device.util.DeviceInfo;
import com.valtalio.device.util.ToastUtil;
import com.stip.R;

/**
 * Offers a newer version in the dialog; its OK hands the download to DownloadManager, and
 * DownloadReceiver installs the file once it is complete.
 */
class SettingsVersionCallback extends HandlerCallback<VersionInfo> implements View.OnClickListener {
    final SettingsActivity activity;
    /**
     * Both fields are set in onSuccess and read in onClick; a later newer reply replaces them with
     * a fresh dialog.
     */
    Dialog dialog;
    VersionInfo.Item version;

    SettingsVersionCallback(SettingsActivity activity, Class cls) {
        super(cls);
        this.activity = activity;
    }

    @Override
    public void onSuccess(VersionInfo info) {
        version = info.getData();
        // With installed versionCode 12, a reply of 12 or less toasts, and 13 shows the dialog.
        if (version == null || version.versionCode <= DeviceInfo.getVersionCode()) {
            ToastUtil.show(activity, "已是最新版本");
            return;
        }
        dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_normal, null);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.dialog_title)).setText("发现新版本 v" + version.versionName);
        ((TextView) view.findViewById(R.id.dialog_content)).setText(version.tips);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_ok).setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onError(ApiException e) {
        ToastUtil.show(activity, e.getMessage());
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (view.getId() == R.id.dialog_ok) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(version.downloadUrl));
            // The file lands as update.apk in the app-specific external Downloads directory,
            // always under that one fixed name.
            request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "update.apk");
            // The system notification shows during the download and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        }
    }
}
