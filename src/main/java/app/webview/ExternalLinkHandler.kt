/*
 * Supplies the URL-loading callback for a web view client. Each link is classified by the
 * activity's web helper, then either opened through UrlRouter or handled by the helper.
 */
package app.webview

import android.app.Activity
import android.net.Uri
import android.view.View
import android.webkit.WebView
import app.nav.UrlRouter
import kr.co.raltalin.cnbc.app.WebActivity

/*
Routes URLs loaded in the web view of a WebActivity.
*/
class ExternalLinkHandler : UrlLoadingWebViewClient.UrlCallback {
	/**
	 * Must hold a WebActivity before any loads arrive; otherwise every URL is ignored.
	 */
	var activity: Activity? = null
	override fun onUrlLoading(view: WebView?, href: String?, referer: String?) {
		if (href == null) return    //예외처리

		val act = activity
		if (act != null && act is WebActivity) {
			val webHelper = act.getWebHelper() ?: return

			// Parse URL
			val url = Uri.parse(href) ?: return //주소 파싱

			when (webHelper.classifyUrl(url)) {
				3 -> { // External link
					UrlRouter.openUrl(act, href, false)
					if (act is WebActivity)
						act.setToolbarVisibility(View.GONE)
				}
				else -> {
					// A true result means the helper handled the URL, so it is not routed further.
					if (webHelper.handleUrlLoading(act, view, url))
						return

					UrlRouter.openUrl(act, href, true)
				}
			}
		}
	}
}
