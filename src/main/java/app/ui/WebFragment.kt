/*
 * Hosts a web page in a fragment that starts with pull-to-refresh and downloads disabled, shows a
 * title bar with a close button, and keeps that bar's title and host in step with page loads.
 * onCreate hands the activity, this fragment and a completion listener to the AppWebClient helper,
 * which also decides URL overrides; that listener, set as the helper's fullscreenController,
 * restores system UI and toggles the toolbar and title bar. Page starts that UrlRouter flags as
 * Kakao links stop loading and are forwarded as an intent to the hosting WebActivity. The user
 * agent is dropped when the uri_information argument carries useragent=false.
 */
package app.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.nav.AppWebClient
import app.nav.CompletionListener
import app.nav.UrlRouter
import app.webview.BaseWebFragment
import app.webview.BrowserController
import app.webview.UserAgentUtil
import kr.co.raltalin.cnbc.R
import kr.co.raltalin.cnbc.app.WebActivity
import kr.co.raltalin.cnbc.view.WebTitleLayout
import logging.ErrorLogger

class WebFragment : BaseWebFragment() {

    /** If false, don't show title layout. If true, set visibility according to whatever it decides. */
    @JvmField var showTitle = true

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        when (requestCode) {
            // Only a denied storage-write result as the first entry turns downloads off and shows
            // a toast; a granted result or any other first permission leaves the helper as it is.
            UrlRouter.prefKeys.PERMISSION_REQUEST_CODE -> if (permissions.isNotEmpty() && grantResults.isNotEmpty() && permissions[0] == "android.permission.WRITE_EXTERNAL_STORAGE" && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (webHelper != null) {
                    getWebHelper()!!.downloadEnabled = false
                }
                Toast.makeText(activity, "다운로드에 필요한 권한이 설정되지 않았습니다.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun setUpLayout(view: View) {
        // The refresh layout is looked up through this.view rather than the passed view, so it is
        // found only if the fragment's view is already set when this runs.
        val swipeRefresh = this.view?.findViewById<View?>(R.id.web_content_refresh) as SwipeRefreshLayout?
        swipeRefresh?.setEnabled(false)
        val titleLayout = view.findViewById<WebTitleLayout>(R.id.web_title)
        if (titleLayout != null) {
            if (!showTitle) {
                titleLayout.visibility = View.GONE
            } else {
                // activity!! throws if the fragment is no longer attached when close is tapped.
                titleLayout.setupClose { activity!!.finish() }
            }
        }
    }

    override fun setUpToolbar() {}

    override fun setUpCustomViews() {}

    override fun setUpWebView() {}

    fun setUpListeners() {}

    /**
     * Both flags start false here, and the permission handler only ever sets downloadEnabled back
     * to false.
     */
    override fun createWebHelper(): BrowserController = AppWebClient().apply {
        downloadEnabled = false
        refreshEnabled = false
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?): View? =
        inflater?.inflate(R.layout.fragment_web, container, false)

    /**
     * Returns false, letting the WebView load the URL itself, when the helper is missing or is not
     * an AppWebClient.
     */
    override fun shouldOverrideUrl(view: WebView?, uri: Uri?): Boolean = getWebHelper()?.handleUrlLoading(activity, view, uri) ?: false

    override fun getUserAgent(): String {
        val userAgent: String = UserAgentUtil.getMobileUserAgent(webHelper?.webView, UrlRouter.prefKeys.VALUE_APP_UA)
        // A missing argument, a parse failure or useragent=false all return an empty string, and
        // only the remaining cases get the mobile user agent; for example, a value ending in
        // ?useragent=false returns an empty string.
        val info = arguments?.getString("uri_information") ?: return ""
        val uri: Uri = try {
            Uri.parse(info)
        } catch (ex: Exception) {
            ErrorLogger.log(ex)
            return ""
        }
        // The comparison is case-sensitive, so a value of FALSE keeps the user agent.
        if ("false" == uri.getQueryParameter("useragent")) {
            return ""
        }
        return userAgent
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        updateTitle(view, url, false)
    }

    override fun onPageStarted(view: WebView?, url: String?) {
        updateTitle(view, url, true)
        // A failed parse is logged and yields null instead of aborting the page start.
        val uri = try {
            Uri.parse(url)
        } catch (ex: Exception) {
            ErrorLogger.log(ex)
            null
        }
        if (UrlRouter.isKakaoLink(uri)) {
            view?.stopLoading()
            val currentActivity = activity
            // Only a running WebActivity receives the link; otherwise loading is still stopped and
            // the link is not forwarded.
            if (currentActivity != null && !currentActivity.isFinishing && currentActivity is WebActivity) {
                val intent = Intent().setData(uri)
                currentActivity.handleIntent(intent)
            }
        }
    }

    fun getWebHelper(): AppWebClient? = webHelper as? AppWebClient

    /**
     * Passes the activity, this fragment and the fullscreen listener to the web helper.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate builds the web helper first. A webHelper that is null or not an
        // AppWebClient skips these assignments.
        super.onCreate(savedInstanceState)
        if (webHelper != null) {
            val webClient = webHelper as? AppWebClient
            if (webClient != null) {
                val activityHolder = webClient.activityHolder
                activityHolder.activity = activity
            }
        }

        if (webHelper != null) {
            val helper = webHelper as? AppWebClient
            if (helper != null) {
                helper.fileChooserDelegate.fragment = this
            }
        }

        // The listener property is initialized when the fragment is constructed, so it is already
        // non-null by the time onCreate runs.
        val currentHelper = getWebHelper()
        currentHelper?.fullscreenController = chromeListener
    }

    private val chromeListener = object : CompletionListener {
        override fun onComplete() {
            // A non-null activity that is not a WebActivity ends the callback early, while a null
            // activity continues with webActivity null, so only the title bar is updated.
            val webActivity = if (activity == null || activity is WebActivity) activity as WebActivity? else return
            val contentView = view?.findViewById<View>(R.id.web_content_custom)
            webActivity?.showSystemUi(contentView)
            // The toolbar comes back only when the back stack is empty.
            if (webActivity != null && webActivity.supportFragmentManager.backStackEntryCount == 0) {
                webActivity.setToolbarVisibility(View.VISIBLE)
            }
            if (showTitle) {
                val titleView = view?.findViewById<WebTitleLayout>(R.id.web_title)
                if (titleView != null && titleView.visibility != View.VISIBLE) {
                    titleView.visibility = View.VISIBLE
                }
            }
        }

        override fun onCancel() {
            val webActivity = if (activity == null || activity is WebActivity) activity as WebActivity? else return
            var webContentCustom: View? = view?.findViewById(R.id.web_content_custom)
            webActivity?.showSystemUi(webContentCustom)
            // Unlike onComplete, cancel hides the toolbar whatever the back stack holds, and it
            // hides a visible title bar.
            webActivity?.setToolbarVisibility(View.GONE)
            if (showTitle) {
                val webTitle = view?.findViewById<WebTitleLayout>(R.id.web_title)
                if (webTitle != null && webTitle.visibility == View.VISIBLE) {
                    webTitle.visibility = View.GONE
                }
            }
        }
    }

    fun updateTitle(current: WebView?, url: String?, loading: Boolean) {
        if (!showTitle) {
            return
        }
        // Returns quietly when the fragment has no view or the layout has no title bar.
        val webTitle = view?.findViewById<WebTitleLayout>(R.id.web_title) ?: return
        val title = when {
            // While loading, the title is the loading label; once the page finishes it is the
            // WebView's page title, which may be null.
            loading -> getString(R.string.label_loading)
            else -> current?.getTitle()
        }
        // If parsing throws, the host falls back to the untitled label, while a parsed URL with no
        // host gives a null host.
        val host = try {
            val uri = Uri.parse(url)
            uri.host
        } catch (ex: Exception) {
            ErrorLogger.log(ex)
            getString(R.string.label_untitled)
        }
        webTitle.setTitles(title, host)
    }

    companion object {
        const val DEFAULT_REQUEST_CODE = 0
    }
}
