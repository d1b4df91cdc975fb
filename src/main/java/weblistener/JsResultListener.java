package weblistener;

/**
 * Present while the page's JavaScript dialogs are left to the web view.
 */
public interface JsResultListener {
}
