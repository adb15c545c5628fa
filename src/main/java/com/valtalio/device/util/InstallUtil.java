/*
 * Hands a downloaded APK to the system package installer.
 */
package com.valtalio.device.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class InstallUtil {

    /**
     * Opens the package installer; the file is shared through the manifest's FileProvider, since
     * file:// URIs may not leave the app from Android 7 on.
     */
    public static void installApk(Context context, String path) {
        // The authority must match the manifest's provider, the package name plus .fileprovider,
        // and the path must lie in a directory that provider shares, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer; the read grant lets it open
        // the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
