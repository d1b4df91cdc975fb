/*
 * Opens media links outside the WebView: an extension found in MimeTypes gets either a registered
 * callback or an ACTION_VIEW intent carrying the URL and its MIME type. Extensions flagged true in
 * handlerEnabled are declined, so the page loads them itself.
 */
package app.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.util.HashMap;

import weblistener.IntentCallback;
import weblistener.UrlHandler;

public final class MediaIntentHandler implements UrlHandler {
    public final MimeTypes mimeTypes = new MimeTypes();
    public final HashMap<String, IntentCallback> handlers = new HashMap<>();
    public final HashMap<String, Boolean> handlerEnabled = new HashMap<>();
    public final Context context;

    public MediaIntentHandler(Context context) {
        this.context = context;
        // mp3 starts flagged true, so mp3 links are declined and stay in the WebView.
        this.handlerEnabled.remove("mp3");
        this.handlerEnabled.put("mp3", true);
    }

    /**
     * Returns the lowercased part of the last path segment after the last dot. Without one,
     * the whole segment is returned, and a missing segment gives an empty string.
     */
    public static String getExtension(Uri uri) {
        String segment = uri.getLastPathSegment();
        // For example, /media/Song.MP3 gives mp3; a segment with no dot has lastIndexOf -1, so the
        // substring starts at 0.
        return segment == null ? "" : uri.getLastPathSegment().substring(segment.lastIndexOf('.') + 1, segment.length()).toLowerCase();
    }

    @Override
    public final boolean handleUrl(WebView view, Uri url) {
        // Any exception, such as no activity able to show the intent, returns false so the link
        // falls through to the next handler.
        try {
            String extension = getExtension(url);
            String mimeType = mimeTypes.get(extension);
            if (mimeType == null) {
                return false;
            } else {
                Boolean enabled = this.handlerEnabled.get(extension);
                if (enabled != null && enabled) {
                    return false;
                } else {
                    IntentCallback callback = this.handlers.get(extension);
                    if (callback != null) {
                        // A registered callback's result is returned as is, and no default intent
                        // is started.
                        return callback.handle();
                    }

                    Intent mediaIntent;
                    mediaIntent = new Intent(Intent.ACTION_VIEW);
                    mediaIntent.setDataAndType(url, mimeType);

                    this.context.startActivity(mediaIntent);

                    return true;
                }
            }
        } catch (Exception e) {
            LockUtil.synchronizeLock();
            return false;
        }
    }


}
