/*
 * Singleton that, once init has stored the application context, either starts an installed app by
 * its package name or fetches the app's APK on a new background thread. The download path runs
 * download, verify and install in that order. The APK is written to the app's external Downloads
 * directory under the package name, and its MD5 hex digest is compared with the expected value.
 * Only a match, or an empty expected value, reaches the system installer. Any exception on that
 * thread ends as a logged stack trace and is not passed to the caller.
 */
package org.welridex.apk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.common.log.util.LogUtil;

import org.welridex.util.AppChecker;
import org.welridex.util.UuidUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Opens an advertised app, or downloads its APK, checks the MD5 and hands it to the installer.
 */
public class AppLauncher {
    private static final AppLauncher INSTANCE = new AppLauncher();

    /**
     * Application context, so the singleton keeps no activity alive; it stays null until init
     * runs, so init must come before launch.
     */
    private Context context;

    private AppLauncher() {
    }

    public static AppLauncher getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Opens the app appId when it is installed. Otherwise the APK at url is downloaded on a
     * background thread, checked against md5 (skipped when md5 is empty) and installed.
     */
    public void launch(String url, String md5, String appId) {
        // An installed package with no launch intent falls through to the download below.
        if (AppChecker.isAppInstalled(appId, context)) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(appId);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        }
        // Network and file work stay off the caller's thread; the thread is not kept, so two
        // launches for one appId write the same file at once.
        new Thread(() -> downloadAndInstall(url, md5, appId)).start();
    }

    void downloadAndInstall(String url, String md5, String appId) {
        try {
            // An empty appId gives "download.apk", so all such downloads replace one another.
            String name = TextUtils.isEmpty(appId) ? "download" : appId;
            File apk = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name + ".apk");
            download(url, apk);
            if (verify(apk, md5)) {
                install(apk);
            } else {
                LogUtil.error("apk md5 mismatch, deleted: " + url);
            }
        } catch (Exception e) {
            // Catches IOException from download and verify as well as runtime exceptions thrown by
            // install.
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
    }

    /**
     * Writes the body of url to target, replacing it.
     */
    void download(String url, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The 30 s read timeout limits each wait for data, not the whole download.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 is rejected before the target is opened, so an earlier
            // file there is left as it was.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } finally {
            // Runs on the non-200 path too.
            connection.disconnect();
        }
    }

    /**
     * True when md5 is empty or equals the file's MD5 (hex, any case). A mismatch deletes the
     * file.
     */
    boolean verify(File apk, String md5) throws IOException {
        if (TextUtils.isEmpty(md5)) {
            return true;
        }
        // trim and equalsIgnoreCase let an upper-case value with a trailing space match the
        // lower-case digest.
        if (md5Hex(apk).equalsIgnoreCase(md5.trim())) {
            return true;
        }
        // Removes the unverified APK so it cannot be installed later.
        apk.delete();
        return false;
    }

    static String md5Hex(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Wrapped so callers handle a single exception type.
            throw new IOException(e);
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // & 0xff turns byte -1 into 255 ("ff" instead of "ffffffff"), and %02x pads 10 to
            // "0a", so the digest is always 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Hands the APK to the system installer through a content Uri of the manifest's FileProvider.
     */
    void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a provider declared in the manifest whose paths cover the
        // Downloads directory; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".apk", apk);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required because the context is not an activity; the read grant lets the
        // installer open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
