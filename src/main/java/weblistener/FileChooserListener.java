package weblistener;

/**
 * Receives file chooser requests of a web view (FileChooserHandler).
 */
public interface FileChooserListener {
}
