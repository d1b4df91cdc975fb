/*
 * Decides where each URL loaded in the in-app web view should go, and hooks app behaviour into the
 * shared browser base class. When the client is constructed it reads four pattern lists from
 * UrlRouter.introModel. classifyUrl matches a URL against those lists to get a kind code, and
 * handleUrlLoading turns that code into an action: switching or opening a tab, closing a sub
 * screen with a result, opening an external browser, or passing the URL to handleExternalScheme.
 * The lifecycle overrides manage back navigation and fullscreen callbacks, and they release the
 * activity references when the client is destroyed.
 */
package app.nav

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import app.ui.CloseAdListener
import app.ui.DismissDialogClickListener
import app.ui.FinishOnClickListener
import app.util.UrlKind
import app.webview.ExternalLinkHandler
import app.webview.BrowserController
import app.webview.BrowserController.WebViewEventListener
import app.webview.FileChooserHandler
import app.webview.FileDownloadListener
import kr.co.raltalin.cnbc.R
import kr.co.raltalin.cnbc.app.MainWebActivity
import kr.co.raltalin.cnbc.app.SettingActivity
import kr.co.raltalin.cnbc.app.SubWebActivity
import kr.co.raltalin.cnbc.app.WebActivity
import kr.co.raltalin.library.web.IAWebView
import logging.ErrorLogger
import java.net.URISyntaxException

class AppWebClient : BrowserController() {
    /**
     * These lists are read once, when the client is constructed. If introModel is still null at
     * that point, all four stay null, matchesAnyPattern returns false for every URL, and every
     * http(s) URL is classified as 4.
     */
    val allowedDomainPatterns: ArrayList<String>? = UrlRouter.introModel?.allowedDomainPatterns
    val mainUrlPatterns: ArrayList<String>? = UrlRouter.introModel?.mainUrlPatterns
    val subUrlPatterns: ArrayList<String>? = UrlRouter.introModel?.subUrlPatterns
    val newWindowUrlPatterns: ArrayList<String>? = UrlRouter.introModel?.newWindowUrlPatterns
    val activityHolder: ExternalLinkHandler = ExternalLinkHandler()

    /**
     * Gets onCancel when a custom (fullscreen) view is shown and onComplete when fullscreen exits.
     * destroy sets it to null.
     */
    var fullscreenController: CompletionListener? = null
    var downloadEnabled = true
    var refreshEnabled = true

    override fun configureWebView(
        view: IAWebView?,
        listener: WebViewEventListener?
    ): Boolean {
        // The base configuration runs first, so the settings and handlers assigned below replace
        // whatever it installed.
        val configured = super.configureWebView(view, listener)

        // 미디어 재생 시 사용자 제스처 필요
        val settings: WebSettings? = view?.settings
        settings?.mediaPlaybackRequiresUserGesture = true

        // 팝업 창의 URL 처리
        popupUrlCallback = activityHolder

        // 파일 다운로드
        (downloadHandler as? FileDownloadListener)?.callback = PermissionGate(this)

        if (view != null) {
            // Page JavaScript can reach JsBridge's @JavascriptInterface methods through the name
            // "inapp".
            view.addJavascriptInterface(JsBridge(activity), "inapp")
        }

        return configured
    }

    override fun destroy() {
        this.fullscreenController = null
        // Breaks the reference from the file chooser back to this client, which createFileChooser
        // set up.
        if (this.fileChooserDelegate is FileChooserWebClient) {
            val currentHandler = this.fileChooserDelegate as FileChooserWebClient
            currentHandler.chooser = null
        }
        (activityHolder.activity as WebActivity?)?.let {
            // The toolbar is made visible again only when no fragment is left on the back stack.
            if (it.supportFragmentManager.backStackEntryCount == 0) {
                it.setToolbarVisibility(View.VISIBLE)
            }
        }
        activityHolder.activity = null

        super.destroy()
    }

    override fun createFileChooser(): FileChooserHandler? {
        return FileChooserWebClient().apply {
            chooser = this@AppWebClient
        }
    }

    override fun onResume() {
        super.onResume()

        // Marks the page for reload each time the screen resumes while this client is active.
        if (active && !needsReload) {
            needsReload = true
        }
    }

    override fun showCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        super.showCustomView(view, callback)
        if (this.fullscreenController != null) {
            this.fullscreenController!!.onCancel()
        }
    }

    override fun exitFullscreen() {
        super.exitFullscreen()

        if (this.fullscreenController != null) {
            this.fullscreenController!!.onComplete()
        }
    }

    override fun goBack(): Boolean {
        // Each step ends back handling as soon as it consumes the event: close the open menu, then
        // the activity's handleBack, then the main-tab rules, and only then the web history in
        // super.goBack. The method returns false when there is no activity, the activity is
        // finishing, or it is not a WebActivity.
        activity?.let {
            if (!it.isFinishing) {
                if (it is WebActivity) {
                    if (it.menuOpened) {
                        it.closeGnbMenu()
                        return true
                    }
                    if (it.handleBack(false)) {
                        return true
                    }

                    // Main Tab Back-key
                    if (it is MainWebActivity) {
                        val webView = it.webView
                        val currentUrl = webView?.url

                        // When the current page is not one of the three tab URLs and not empty,
                        // nothing happens here, and control falls through to super.goBack so the
                        // web history is used.
                        if (webView != null && currentUrl != null &&
                            currentUrl != StartupFlow.TabUrls.getTodayUrl() &&
                            currentUrl != StartupFlow.TabUrls.getSectionUrl() &&
                            currentUrl != StartupFlow.TabUrls.getBizTvUrl() &&
                            currentUrl != ""
                        ) {
                            // 상위 클래스의 뒤로가기 처리
                        } else if (it.webView?.url ?: "" == UrlRouter.introModel?.mainTabUrls?.today ?: "https://portal.example/") {
                            // 메인 Back key 이벤트
                            // 앱 종료이벤트
                            if (it is MainWebActivity) {
                                val caulyAd = it.caulyAd
                                // If the ad module is loaded, the ad is shown in place of the exit
                                // dialog. Otherwise a dialog asks for confirmation, and its
                                // positive button finishes the activity.
                                caulyAd?.setCloseAdListener(CloseAdListener(it))
                                if (caulyAd != null && caulyAd.isModuleLoaded) {
                                    caulyAd.show(it)
                                } else {
                                    val alertDialog = AlertDialog.Builder(it)
                                    alertDialog.setTitle(R.string.pop_title_notice)
                                    alertDialog.setMessage(R.string.str_exit_message)
                                    alertDialog.setPositiveButton(
                                        R.string.main_option_item_exit, FinishOnClickListener(it)
                                    )
                                    alertDialog.setNegativeButton(
                                        R.string.str_cancel, DismissDialogClickListener()
                                    )
                                    alertDialog.show()
                                }
                            }

                            return true
                        } else {
                            // Tab 메인으로 이동.
                            it.selectTab(2, false)

                            return true
                        }
                    }

                    if (super.goBack()) {
                        return true
                    }
                }
            }
        }

        return false
    }

    override fun setFileChooser(fileChooser: FileChooserHandler?) {
        this.fileChooserDelegate = fileChooser
    }

    fun handleUrlLoading(
        context: Activity?,
        view: WebView?,
        request: Uri?
    ): Boolean {
        // The kind code from classifyUrl is turned into a branch code by UrlKind.fromCode, and the
        // branch picks the action. Any branch not listed returns false, which leaves the load to
        // the WebView.
        val kind = classifyUrl(request)

        val result: Boolean

        val isMainWebActivity = activity is MainWebActivity
        val branch = UrlKind.fromCode(kind)

        // The choice depends on the activity attached to this client, not on the context argument.
        // That context is used only for tab selection and external schemes.
        if (isMainWebActivity) {
            result = when (branch) {
                // 메인 탭 전환
                0 -> {
                    context?.let { it as MainWebActivity? }?.selectTabForUrl(request.toString())
                    true
                }
                // 탭에서 열기
                1 -> {
                    val mainActivity = activity as MainWebActivity
                    mainActivity.openSubWebView(request.toString())
                }
                // 외부브라우저 열기
                3 -> {
                    openInBrowser(view?.context, request)
                    true
                }
                // 외부앱 열기
                4 -> handleExternalScheme(context, request)
                else -> false
            }
        } else {
            result = when (branch) {
                // 일반 - 팝업클로즈
                0 -> {
                    // In a sub screen, the URL is passed back as the result extra "bundle-key-url"
                    // with result code 1001, and the screen finishes. An empty URL is still
                    // reported as handled, but nothing is returned.
                    val subActivity = activity as SubWebActivity?
                    if (subActivity != null) {
                        val url = request.toString()
                        if (url.isNotEmpty()) {
                            val intent = Intent()
                            intent.putExtra("bundle-key-url", url)
                            subActivity.setResult(1001, intent)
                            subActivity.finish()
                        }
                        true
                    } else {
                        false
                    }
                }
                // 외부브라우저 열기
                3 -> {
                    openInBrowser(view?.context, request)
                    true
                }
                // 외부앱 열기
                4 -> handleExternalScheme(context, request)
                else -> false
            }
        }

        return result
    }

    // 1: main, 2: sub, 3: new window, 4: outside allowed domains,
    // 5: non-http scheme, 6: other allowed url, 7: no scheme
    fun classifyUrl(url: Uri?): Int {
        // Checks run from cheapest to most specific. For example, "tel:123" returns 5. An https
        // URL that matches no allowed-domain pattern but does match a new-window pattern returns
        // 3. An allowed URL that matches both the main and sub lists returns 1, because the main
        // list is checked first.
        if (url == null || url.scheme == null) {
            return 7
        }
        val scheme = url.scheme
        if (scheme != "http" && scheme != "https") {
            return 5
        }

        val urlString = url.toString()

        // 새창 열기
        return if (!matchesAnyPattern(urlString, this.allowedDomainPatterns)) {
            if (matchesAnyPattern(urlString, this.newWindowUrlPatterns)) {
                3
            } else {
                4
            }
        } else if ((matchesAnyPattern(urlString, this.mainUrlPatterns))) {
            1
        } else if (matchesAnyPattern(urlString, this.subUrlPatterns)) {
            2
        } else
            6
    }


    class JsBridge(val activity: Activity) {

        @JavascriptInterface
        fun setDarkMode(darkMode: Boolean) {
            // The cast to WebActivity further down requires that this bridge be built with a
            // WebActivity.
            val prefsContext: Context = activity // Activity as Context
            val preferenceKeys = UrlRouter.prefKeys

            val prefs: SharedPreferences =
                prefsContext.getSharedPreferences(preferenceKeys.prefsName, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = prefs.edit()
            try {
                // The value is saved with apply, so it is written asynchronously. Only exceptions
                // from the editor calls are logged.
                editor.putBoolean(preferenceKeys.darkModeKey, darkMode)
                editor.apply()
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }

            val broadcastContext = prefsContext as WebActivity
            broadcastContext.darkModeEnabled = darkMode

            val intent = Intent("kr.co.raltalin.cnbc.SET_DARK_MODE")
            intent.putExtra("key.dark.mode", darkMode)
            // After saving the preference and updating the activity flag, the change is broadcast
            // so that other receivers can update.
            broadcastContext.sendBroadcast(intent)
        }

        @JavascriptInterface
        fun showSharingSheet(string: String?, string2: String?) {
            // If the first string is null or empty, only the second is shared, and that may be
            // null. Otherwise the two are joined with a newline, so a null second value appears as
            // the text "null".
            val shareText: String? = if (string == null || string.isEmpty())
                string2
            else
                string + "\n" + string2

            val shareIntent: Intent = Intent()
            shareIntent.setAction(Intent.ACTION_SEND)
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
            shareIntent.setType("text/plain")

            val shareWrapper: Intent = Intent.createChooser(shareIntent, null)
            activity.startActivity(shareWrapper)
        }

        @JavascriptInterface
        fun setMainMenuStatus(item: String?) {
            // A null or empty status is ignored, so no broadcast is sent.
            if (item == null || item.isEmpty()) {
                return
            }

            val broadcastContext: Context = activity
            val intent = Intent("kr.co.raltalin.cnbc.SET_MENU_STATUS")
            intent.putExtra("key.menu.status", item)
            broadcastContext.sendBroadcast(intent)
        }
    }

    companion object {
        // 체크
        fun matchesAnyPattern(url: String, patterns: ArrayList<String>?): Boolean {
            // Each pattern is compiled as a regex and may match anywhere in the URL, because
            // containsMatchIn does not need the whole string to match. A null or empty list always
            // gives false. Patterns are compiled again on every call.
            patterns?.let {
                for (pattern in it) {
                    if (pattern.toRegex().containsMatchIn(url)) {
                        return true
                    }
                }
            }

            return false
        }

        fun handleExternalScheme(activity: Activity?, uri: Uri?): Boolean {
            if (activity == null) {
                return false
            }
            if (uri == null) {
                return false
            }

            // intent 스킴은 내부 data 를 사용
            val data: Uri = if (uri.scheme == "intent") {
                // If an intent: URI cannot be parsed, or has no data, the original URI is kept.
                val intent = try { Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME) } catch (e: URISyntaxException) { null }
                intent?.data ?: uri
            } else {
                uri
            }

            // Each special case below is handled only when the activity is a WebActivity that is
            // not finishing. In that case the method returns true even if handleIntent throws,
            // because the error is only logged.
            if (UrlRouter.isKakaoLink(data)) {
                if (!activity.isFinishing && activity is WebActivity) {
                    try {
                        activity.handleIntent(Intent().setData(data))
                    } catch (e: Exception) {
                        ErrorLogger.log(e)
                    }
                    return true
                }
                return false
            }

            val isMessagingScheme =
                uri.scheme == "sms" || uri.scheme == "mailto" || uri.scheme == "tel"
            // A URL whose last path segment ends in .mp3 is sent to the external-app deep link in
            // the same way as sms, mailto and tel links.
            val isMp3 = uri.lastPathSegment?.endsWith(".mp3") == true
            if (isMessagingScheme || isMp3) {
                if (!activity.isFinishing && activity is WebActivity) {
                    try {
                        val externalUri =
                            Uri.parse("sbscnbc://externalapp?url=" + Uri.encode(uri.toString()))
                        activity.handleIntent(Intent().setData(externalUri))
                    } catch (e: Exception) {
                        ErrorLogger.log(e)
                    }
                    return true
                }
                return false
            }

            if (data.host?.endsWith("youtube.com") == true) {
                if (!activity.isFinishing && activity is WebActivity) {
                    // If the v query parameter is missing or empty, the method returns false and
                    // nothing is opened.
                    val videoId = uri.getQueryParameter("v")
                    if (videoId == null || videoId.isEmpty()) {
                        return false
                    }
                    try {
                        val externalUri =
                            Uri.parse("sbscnbc://externalapp?url=" + Uri.encode("vnd.youtube:" + videoId))
                        activity.handleIntent(Intent().setData(externalUri))
                    } catch (e: Exception) {
                        ErrorLogger.log(e)
                    }
                    return true
                }
                return false
            }

            if (data.scheme?.startsWith("sbsbiz") == true && !activity.isFinishing
                && activity is WebActivity
            ) {
                val host = uri.host
                if (host == null || host.isEmpty()) {
                    return false
                }
                // Of the app's own scheme hosts, only "setting" is acted on, by opening
                // SettingActivity. Any other host falls through to false.
                if (host == "setting") {
                    val intent = Intent(activity, SettingActivity::class.java)
                    activity.startActivity(intent)
                    return true
                }
            }
            return false
        }

        fun openInBrowser(context: Context?, uri: Uri?) {
            if (context == null) {
                return
            }
            if (uri == null) {
                return
            }
            // ACTION_VIEW is sent without a chooser, so the system picks a handler. If no app can
            // handle the URI, startActivity throws.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(uri)
            context.startActivity(intent)
        }
    }
}
