/*
 * Handles WebView download requests. Once the activity is alive and the optional callback allows
 * it, media types are also handed to a viewer app. Every request is then queued with the system
 * DownloadManager into the public Downloads folder under a timestamped name, carrying the
 * WebView's cookies for the URL. callback.onDetach runs only for non-media types, and any failure
 * while building or queuing the request shows a short toast instead of propagating.
 */
package app.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import app.browser.ChooserCallback;

public final class FileDownloadListener implements DownloadListener {

    public ChooserCallback callback;
    public Activity activity;

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if(activity == null || activity.isFinishing()) {return;}

        // A true result from requestStoragePermission ends the call before onAttach, so nothing is
        // downloaded this time.
        if(callback != null && callback.requestStoragePermission()) {return;}
        if(callback != null) {callback.onAttach();}
        if(callback != null) {callback.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);}

        boolean streaming = false;
        // Audio, video and HLS playlist types count as streamable and are opened in another app;
        // they are still queued for download below as well.
        if (!TextUtils.isEmpty(mimeType) && (mimeType.startsWith("audio") ||
                mimeType.startsWith("video") || mimeType.contains("x-mpegurl") || mimeType.contains("vnd.apple.mpegurl"))) {
            streaming = true;
        } else {
            if(callback != null) {callback.onDetach();}
        }

        if(streaming) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), mimeType);
            activity.startActivityForResult(intent, 3000, null);
        }

        try {
            // 파일명 중복을 피하기 위해 확장자 앞에 현재 시각을 붙인다
            String filename = Uri.decode(URLUtil.guessFileName(url, contentDisposition, mimeType));
            // Decoding can bring back path separators; only the last segment names the file
            filename = filename.substring(filename.lastIndexOf('/') + 1);
            // lastIndexOf > 0 keeps a leading-dot name such as .htaccess whole. Example:
            // report.pdf with currentTimeMillis 12345 becomes report-12345.pdf, and readme becomes
            // readme-12345.
            if(filename.lastIndexOf(".") > 0) {
                filename = filename.substring(0, filename.lastIndexOf(".")) + "-" + System.currentTimeMillis() + filename.substring(filename.lastIndexOf("."));
            } else {
                filename = filename + "-" + System.currentTimeMillis();
            }

            // Limited to Wi-Fi, so on mobile data the download waits in the queue until Wi-Fi is
            // available.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url)).setTitle(filename)
                    .setDescription("Downloading from " + url)
                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
                    .setMimeType(mimeType)
                    .setVisibleInDownloadsUi(true)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // The sync manager is created on every release because startSync and stopSync below
            // use it. Lollipop and later persist cookies with CookieManager.flush, while older
            // releases use sync.
            final CookieSyncManager cookie_sync_mgr = CookieSyncManager.createInstance(activity);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                CookieManager.getInstance().flush();
            else
                cookie_sync_mgr.sync();

            cookie_sync_mgr.startSync();

            // The WebView's cookies for this URL go into the request header, so DownloadManager
            // sends the same session as the page.
            final String cookies = CookieManager.getInstance().getCookie(url);

            cookie_sync_mgr.stopSync();

            request.addRequestHeader("Cookie", cookies);
            DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(request);
        } catch (Exception e) {
            LockUtil.synchronizeLock();
            Toast.makeText(activity, "접속이 불안정하여 다운로드에 실패하였습니다.", Toast.LENGTH_SHORT).show();
        }
    }
}
