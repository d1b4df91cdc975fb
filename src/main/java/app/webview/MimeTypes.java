/*
 * Maps lowercase file extensions to the MIME types MediaIntentHandler sends with view intents.
 */
package app.webview;

import java.util.HashMap;

public final class MimeTypes extends HashMap<String, String> {
    public MimeTypes() {
        this.put("mp4", "video/mp4");
        this.put("mp3", "audio/mp3");
        this.put("m3u8", "application/vnd.apple.mpegurl");
    }
}
