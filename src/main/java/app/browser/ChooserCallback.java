/*
 * Attach and detach hooks plus the download start, whose parameters match those a web view
 * download reports.
 */
package app.browser;

/**
 * Asked by FileDownloadListener around a download: requestStoragePermission() returns true while
 * the download must wait for the storage permission.
 */
public interface ChooserCallback {
    void onDetach();

    void onAttach();

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);

    boolean requestStoragePermission();
}
