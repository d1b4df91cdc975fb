package kr.co.raltalin.cnbc.app

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.nav.AppWebClient
import app.nav.CompletionListener
import app.nav.StatusBarUtils
import app.nav.UrlRouter
import kr.co.raltalin.cnbc.R
import kr.co.raltalin.cnbc.view.WebTitleLayout
import logging.ErrorLogger
import app.ui.WebFragment
import app.webview.BaseWebActivity
import app.webview.BrowserController
import app.webview.UserAgentUtil

/**
 * Sets up all web components
 */
open class WebActivity : BaseWebActivity() {

    /**
     * Set by StatusReceiver broadcasts and cleared by closeGnbMenu.
     */
    var menuOpened = false
    @JvmField var darkModeEnabled = false
    /**
     * Registered in onCreate and unregistered in finish and at destroy.
     */
    private val statusReceiver = StatusReceiver(this)
    // Login state for comparison
    private var loginState: Int = LOGIN_STATE_UNKNOWN

    /**
     * Fullscreen callback. onComplete clears the fullscreen flags and shows the toolbar. onCancel
     * sets the flags and hides the toolbar.
     */
    private val customViewCallback = object : CompletionListener {
        override fun onComplete() {
            findViewById<View>(R.id.web_content_custom)?.also {
                hideSystemUi(it)
            }
            setToolbarVisibility(View.VISIBLE)
        }

        override fun onCancel() {
            findViewById<View>(R.id.web_content_custom)?.also {
                showSystemUi(it)
            }
            setToolbarVisibility(View.GONE)
        }
    }

    // Responsible for handling status bar state
    private val darkModeHelper = StatusBarUtils()

    /**
     * These base setup steps do nothing here, and being final, subclasses cannot restore them.
     */
    final override fun setUpWebView() {
    }

    final override fun setUpToolbar() {
    }

    override fun onSetupComplete() {
        // Give the web helper a reference to this activity
        (webHelper as? AppWebClient)?.activityHolder?.activity = this

        findViewById<WebTitleLayout>(R.id.web_title)?.also {
            // The title bar shows on every page except MainWebActivity and its subclasses.
            // Visibility is written only when it changes.
            val showsTitle = this !is MainWebActivity
            val visibility = if (showsTitle) View.VISIBLE else View.GONE
            if (it.visibility != visibility) {
                it.visibility = visibility
            }
        }

        findViewById<SwipeRefreshLayout>(R.id.web_content_refresh)?.also {
            it.isEnabled = false
        }
    
        getWebHelper()?.also {
            it.fullscreenController = customViewCallback
        }

        // The helper starts neither needing a reload nor active.
        webHelper.needsReload = false
        webHelper.active = false
    }

    override fun onAfterSetup() {
        // Animate child page
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out_partial)
    }

    final override fun setUpCustomViews() {
    }

    final override fun setUpLayout() {
    }

    override fun onExit() {
        overridePendingTransition(R.anim.activity_right_in_partial, R.anim.activity_right_out)
    }

    /**
     * overridePendingTransition must follow finish() to replace the default exit animation.
     */
    override fun finish() {
        super.finish()
        onExit()
        // Unregistering a receiver that was never registered, for example because registration
        // failed in onCreate, throws IllegalArgumentException. That exception is swallowed here.
        try {
            unregisterReceiver(statusReceiver)
        } catch (e: Exception) {
            // No-op
        }
    }

    /**
     * Runs at destroy, so the receiver also goes when the system destroys the activity without
     * finish. After finish it is already gone, and that exception is swallowed as well.
     */
    override fun releaseHelper() {
        super.releaseHelper()
        try {
            unregisterReceiver(statusReceiver)
        } catch (e: Exception) {
            // No-op
        }
    }

    /**
     * Called when activity is created
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the stored dark mode once. Later changes arrive through the SET_DARK_MODE
        // broadcast.
        setDarkMode(UrlRouter.isDarkMode(this))
        // Register receivers
        try {
            val intentFilter = IntentFilter()
            intentFilter.addAction("kr.co.raltalin.cnbc.SET_DARK_MODE")
            intentFilter.addAction("kr.co.raltalin.cnbc.SET_MENU_STATUS")
            registerReceiver(statusReceiver, intentFilter)
        } catch (e: Exception) {
            // No-op
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // SubWebActivity ignores new intents, including those re-dispatched from onPageStarted.
        if (this !is SubWebActivity) {
            handleIntent(intent)
        }
    }

    fun handleIntent(intent: Intent?) {
        UrlRouter.handleResult(this, UrlRouter.analytics.parse(applicationContext, intent))
    }

    final override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Handle permission denial
        if (requestCode == UrlRouter.prefKeys.PERMISSION_REQUEST_CODE && // Permissions prompt
            permissions.isNotEmpty() && grantResults.isNotEmpty() &&
            permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && // Permission type
            grantResults[0] != PackageManager.PERMISSION_GRANTED
        ) { // Permission denied
            // Only the first requested permission is checked. On denial the page is not reloaded
            // and a short toast is shown.
            webHelper?.let { it.needsReload = false }
            // Notify user
            Toast.makeText(
                this,
                "\ub2e4\uc6b4\ub85c\ub4dc\uc5d0 \ud544\uc694\ud55c \uad8c\ud55c\uc774 \uc124\uc815\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads only when the login state changes between resumes. The first resume from UNKNOWN
        // just records the state. Example: UNKNOWN to logged in, no reload; later logged in to
        // logged out, reload.
        (CookieManager.getInstance().getCookie(UrlRouter.prefKeys.COOKIE_URL) ?: "").also { cookies ->
            for (cookie in cookies.split(";".toRegex()).toTypedArray()) {
                // Cookies after the first follow "; ", hence the trim. The "=" in the prefix keeps
                // longer cookie names from matching.
                if (cookie.trim().startsWith(LOGIN_JWT)) {
                    if (loginState == LOGIN_STATE_LOGGED_IN) {
                        // User is in the same login state, no need to reload
                        return
                    } else if (loginState == LOGIN_STATE_LOGGED_OUT) {
                        // User logged in, refresh the page now
                        webView?.reload()
                    }
                    loginState = LOGIN_STATE_LOGGED_IN
                    return
                }
            }

            // No LOGIN_JWT cookie was found, so the user counts as logged out.
            if (loginState == LOGIN_STATE_LOGGED_OUT) {
                return
            } else if (loginState == LOGIN_STATE_LOGGED_IN) {
                // User has logged out, refresh the page now
                webView?.reload()
            }
            loginState = LOGIN_STATE_LOGGED_OUT
        }
    }

    /**
     * Returns the user agent for the web view, or an empty one if the intent asks for none
     */
    final override fun getUserAgent(): String? {
        val name = UserAgentUtil.getMobileUserAgent(webView, UrlRouter.prefKeys.VALUE_APP_UA)
        val intent = intent ?: return name
        val data = intent.data ?: return name
        // Only the exact value "false" blanks the user agent. A missing intent, missing data or
        // any other value returns the normal one.
        if (data.getQueryParameter("useragent") == "false") {
            return ""
        }
        return name
    }

    /**
     * Returns the WebHelper for this page, or null if the helper is of another type
     */
    fun getWebHelper(): AppWebClient? {
        // A missing helper fails the cast
        return if (webHelper is AppWebClient?) webHelper as AppWebClient else null
    }

    /**
     * Returns a new instance of AppWebClient
     */
    final override fun createWebHelper(): BrowserController {
        // Returning AppWebClient keeps getWebHelper from returning null.
        return AppWebClient()
    }

    /**
     * When no helper is present, false lets the WebView load the URL itself.
     */
    final override fun shouldOverrideUrl(view: WebView?, uri: Uri?): Boolean {
        // Let helper handle urls
        return getWebHelper()?.handleUrlLoading(this, view, uri) ?: false
    }

    final override fun onPageStarted(view: WebView?, url: String?) {
        updateTitle(view, url, true)
        // Hand URLs taken over by the router to onNewIntent
        val uri = try { Uri.parse(url) } catch (e: Exception) { ErrorLogger.log(e); null }
        // A URL that fails to parse is logged and checked as null. A matching URL stops loading
        // and is re-dispatched as a new intent.
        if (UrlRouter.isKakaoLink(uri)) {
            view?.stopLoading()
            onNewIntent(Intent().setData(uri))
        }
    }

    final override fun onPageFinished(view: WebView?, url: String?) {
        updateTitle(view, url, false)
        // The GNB menu is closed after every finished page load.
        closeGnbMenu()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_main_web
    }


    // Helper methods

    /**
     * Calls back to GNB js to close its menu
     */
    fun closeGnbMenu() {
        val manager = supportFragmentManager
        val stackCount = manager.backStackEntryCount
        menuOpened = false
        // With an empty back stack the script goes to the activity's own web view. Otherwise it
        // goes to the last fragment's web view, when that fragment is a WebFragment.
        if (stackCount == 0) {
            webView?.loadUrl("javascript:gnbContainer.snbClose();")
        } else {
            val currentFragment = manager.fragments.lastOrNull() as? WebFragment
            currentFragment?.webHelper?.webView?.apply {
                loadUrl("javascript:gnbContainer.snbClose();")
            }
        }
    }

    /**
     * Handles back navigation
     */
    fun handleBack(closeFragment: Boolean): Boolean {
        // Get the web helper
        val helper = getWebHelper()
        // Returning false means back was not handled here.
        if (helper == null || isFinishing) {
            return false
        }
        // Check fragment stack
        val manager = supportFragmentManager
        val stackCount = manager.backStackEntryCount
        
        // Any non-empty stack consumes back and returns true, even if the top entry has no name or
        // no fragment matches it.
        if (stackCount >= 1) {
            // Get the current fragment
            val currentName: String? = manager.getBackStackEntryAt(stackCount - 1).name
            if (!TextUtils.isEmpty(currentName)) {
                val currentFragment = manager.findFragmentByTag(currentName!!)
                if (currentFragment != null) {
                    // closeFragment true closes the fragment directly. A WebFragment goes back in
                    // its history first. Any other fragment stays open.
                    var shouldCloseFragment = closeFragment
                    if (shouldCloseFragment) {
                        // Close without going back in the web view
                    } else if (currentFragment is WebFragment) {
                        // Go back in the web view if possible, otherwise close the fragment
                        val backFragment: WebFragment = currentFragment
                        val currentHelper = backFragment.webHelper
                        val currentWebView = if (currentHelper != null) currentHelper.webView else null
                        val canGoBack = currentWebView != null && currentWebView.canGoBack()
                        if (canGoBack) currentWebView!!.goBack()
                        // Close fragment if web view cannot go back
                        shouldCloseFragment = !canGoBack
                    } else {
                        // Not a web fragment, keep it open
                        shouldCloseFragment = false
                    }
                    // Loading is stopped and every child of the web view's parent is removed
                    // before the entry is popped.
                    if (shouldCloseFragment) {
                        val webFragment = currentFragment as? WebFragment
                        // Prepare view before closing
                        val webView = webFragment?.getWebHelper()?.webView
                        // Stop web view
                        webView?.stopLoading()
                        // Remove web view
                        val parent = webView?.parent as ViewGroup?
                        val childCount = parent?.childCount ?: 0
                        if (childCount > 0) {
                            parent?.apply {
                                removeAllViews()
                            }
                        }
                        // Remove fragment from manager
                        manager.popBackStackImmediate()
                    }
                    // stackCount was read before the pop. So this runs whenever the last entry was
                    // handled, whether or not it was closed.
                    if (stackCount == 1) {
                        // Back on the root page
                        helper.needsReload = false
                        helper.onResume()
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * Updates the title for web toolbar
     */
    fun updateTitle(view: WebView?, url: String?, loading: Boolean) {
        val webTitle = findViewById<WebTitleLayout>(R.id.web_title) ?: return
        // While loading, the title is the loading label; afterwards it is the page title. A null
        // URL makes Uri.parse throw, and the untitled label is used as the host.
        val title: String? = if (loading) getString(R.string.label_loading) else view?.title
        val host: String? = try {
            val uri = Uri.parse(url)
            uri.host
        } catch (e: Exception) {
            ErrorLogger.log(e)
            getString(R.string.label_untitled)
        }

        webTitle.setTitles(title, host)
    }

    /**
     * Changes the status bar appearance for dark mode
     */
    open fun setDarkMode(enabled: Boolean) {
        // Modify status bar
        StatusBarUtils.Appearance.setLightStatusBar(this, enabled)
    }

    /**
     * Handles toolbar visibility mode
     */
    open fun setToolbarVisibility(visibility: Int) {
        // Intended to be overridden by sub classes
    }

    /**
     * Toggles the fullscreen flags off if the view is in fullscreen mode
     */
    fun hideSystemUi(boundary: View?) {
        boundary?.let {
            // Views that are not visible are left untouched.
            if (it.visibility != View.VISIBLE) return

            var flags = it.systemUiVisibility
            // xor flips each flag and runs only while FULLSCREEN is set. Example: FULLSCREEN |
            // HIDE_NAVIGATION | IMMERSIVE_STICKY becomes 0.
            if (flags and View.SYSTEM_UI_FLAG_FULLSCREEN != 0) {
                flags = flags xor View.SYSTEM_UI_FLAG_FULLSCREEN
                flags = flags xor View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                flags = flags xor View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                it.systemUiVisibility = flags
            }
        }
    }

    /**
     * Sets the fullscreen flags on the view
     */
    fun showSystemUi(boundary: View?) {
        boundary?.let {
            if (it.visibility != View.VISIBLE) return
    
            var flags = it.systemUiVisibility
            // OR sets the flags whatever their current state, so repeating the call changes
            // nothing.
            flags = flags or View.SYSTEM_UI_FLAG_FULLSCREEN
            flags = flags or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            flags = flags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            it.systemUiVisibility = flags
        }
    }
    
    /**
     * Helper class for observing status changes
     */
    class StatusReceiver(private val activity: WebActivity) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or an unknown action is ignored.
            intent ?: return
    
            when (intent.action) {
                "kr.co.raltalin.cnbc.SET_DARK_MODE" -> {
                    activity.setDarkMode(intent.getBooleanExtra("key.dark.mode", false))
                }
                "kr.co.raltalin.cnbc.SET_MENU_STATUS" -> {
                    // A missing extra becomes "", which matches neither case and leaves menuOpened
                    // unchanged.
                    when (intent.getStringExtra("key.menu.status") ?: "") {
                        "closed" -> activity.menuOpened = false
                        "opened" -> activity.menuOpened = true
                    }
                }
            }
        }
    }
    
    companion object {
        private const val LOGIN_JWT = "LOGIN_JWT="
        /**
         * UNKNOWN is the initial state and differs from both known states, so the first resume
         * never triggers a reload.
         */
        private const val LOGIN_STATE_UNKNOWN = 3
        private const val LOGIN_STATE_LOGGED_IN = 1
        private const val LOGIN_STATE_LOGGED_OUT = 2
        
        const val DEFAULT_FLAG = 0
    }
}
