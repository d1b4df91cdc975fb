/*
 * Hosts a secondary web screen under a four-tab bottom menu (back, home, refresh, settings) and
 * switches the menu and web view between light and dark colors. inflateLayout binds the bar views,
 * onSetupComplete attaches the shared TabSelectListener, and finish detaches it again; every tab
 * tap or re-tap goes through handleSubMenuTab. Back and home close the activity with a result code
 * for the caller, refresh reloads the visible page, and settings opens SettingActivity on top.
 * onNewIntent lets a later intent with host "webview" load a new http or https page into the same
 * web view.
 */
package kr.co.raltalin.cnbc.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import app.nav.AppWebClient;
import app.nav.StatusBarUtils;
import app.ui.WebFragment;
import app.webview.BrowserController;

import kr.co.raltalin.cnbc.R;

import java.util.List;

public final class SubWebActivity extends WebActivity {
    public TabLayout subMenuBar;
    public RelativeLayout subMenuBarColorView;
    public View subMenuBarLineView;
    /**
     * One listener instance is kept so finish removes the same object that onSetupComplete added.
     */
    public final TabSelectListener tabSelectListener = new TabSelectListener();

    /**
     * Tab positions are fixed: 0 back, 1 home, 2 refresh, 3 settings; any other position does
     * nothing. Only the back and home branches reach setResult and finish below; refresh and
     * settings return early and leave the activity open.
     */
    public static final void handleSubMenuTab(SubWebActivity activity, int position) {
        int result;
        if (position == 0) {
            // The activity's own back handling gets the first chance; if it consumed the press,
            // the web history is not touched.
            if (activity.handleBack(false)) {
                return;
            }
            boolean hasGoBack = false;
            AppWebClient webClient = activity.getWebHelper();
            if (webClient != null) {
                hasGoBack = webClient.goBack();
            }
            // If the web client stepped back a page the activity stays; only an exhausted history
            // falls through to finishing with 1001.
            if (hasGoBack) {
                return;
            }
            // Back tab: nothing left to go back to in the page
            result = 1001;
        } else if (position == 1) {
            // Home tab
            result = 1000;
        } else if (position == 2) {
            FragmentManager fm = activity.getSupportFragmentManager();
            // With no fragments on the back stack the activity's own web view is the visible page,
            // so that one is reloaded.
            if (fm.getBackStackEntryCount() == 0) {
                WebView webView = activity.getWebView();
                if (webView != null) {
                    webView.reload();
                }
            } else {
                // Reload the page of the topmost fragment
                List<Fragment> fragments = fm.getFragments();
                // The last entry of getFragments is taken as the topmost fragment; an empty list
                // gives null and nothing is reloaded.
                WebFragment fragment = (WebFragment) (fragments.isEmpty() ? null : fragments.get(fragments.size() - 1));
                if (fragment != null) {
                    BrowserController webHelper = fragment.webHelper;
                    WebView webView = null;
                    if (webHelper != null) {
                        webView = webHelper.webView;
                    }
                    if (webView != null) {
                        webView.reload();
                    }
                }
            }
            return;
        } else {
            if (position == 3) {
                Intent intent = new Intent(activity, SettingActivity.class);
                activity.startActivity(intent);
            }
            return;
        }
        // The caller receives 1001 when back ran out of history or 1000 for home, then this
        // activity closes.
        activity.setResult(result);
        activity.finish();
    }

    @Override
    public final int getLayoutResId() {
        return kr.co.raltalin.cnbc.R.layout.activity_sub_web;
    }

    @Override
    public final void inflateLayout() {
        // super.inflateLayout runs first so the layout is in place before the sub-menu views are
        // looked up by id.
        super.inflateLayout();
        View subMenuBarView = this.findViewById(kr.co.raltalin.cnbc.R.id.subMenuBar);
        this.subMenuBar = (TabLayout) subMenuBarView;
        View colorView = this.findViewById(kr.co.raltalin.cnbc.R.id.subMenuBarColor);
        this.subMenuBarColorView = (RelativeLayout) colorView;
        View lineView = this.findViewById(kr.co.raltalin.cnbc.R.id.subMenuBarLineColor);
        this.subMenuBarLineView = lineView;
    }

    @Override
    public final void onSetupComplete() {
        super.onSetupComplete();
        // Relies on inflateLayout having already assigned subMenuBar; a null bar here would throw.
        subMenuBar.addOnTabSelectedListener(this.tabSelectListener);
    }

    @Override
    public final void setDarkMode(boolean isDarkMode) {
        StatusBarUtils.Appearance.setLightStatusBar(this, isDarkMode);
        int backgroundColorId = isDarkMode ? kr.co.raltalin.cnbc.R.color.backgroundColorDark : kr.co.raltalin.cnbc.R.color.backgroundColorLight;
        int lineColorId = isDarkMode ? kr.co.raltalin.cnbc.R.color.lineColorDark : kr.co.raltalin.cnbc.R.color.lineColorLight;
        // Context.getColor exists from API 23 (M); older devices fall back to the
        // Resources.getColor form.
        int sdkInt = Build.VERSION.SDK_INT;
        Integer backgroundColorValue = sdkInt >= Build.VERSION_CODES.M ? getColor(backgroundColorId) : getResources().getColor(backgroundColorId);
        if (backgroundColorValue != null) {
            int backgroundColor = backgroundColorValue;
            Integer lineColorValue = sdkInt >= Build.VERSION_CODES.M ? getColor(lineColorId) : getResources().getColor(lineColorId);
            if (lineColorValue != null) {
                int lineColor = lineColorValue;
                // A failure while recoloring the web view is swallowed so the bar colors and tab
                // icons below are still applied.
                try {
                    BrowserController webHelper = this.getWebHelper();
                    if (webHelper != null) {
                        View webView = webHelper.webView;
                        if (webView != null) {
                            webView.setBackgroundColor(backgroundColor);
                        }
                    }
                } catch (Exception e) {
                    // ignored
                }

                subMenuBarColorView.setBackgroundColor(backgroundColor);
                subMenuBarLineView.setBackgroundColor(lineColor);

                // Each of the four tabs gets a white icon on the dark background or a black one on
                // the light background; a tab missing at an index is skipped.
                if (isDarkMode) {
                    TabLayout.Tab backTab = subMenuBar.getTabAt(0);
                    if (backTab != null) {
                        backTab.setIcon(kr.co.raltalin.cnbc.R.drawable.ic_arrow_white);
                    }
                    TabLayout.Tab homeTab = subMenuBar.getTabAt(1);
                    if (homeTab != null) {
                        homeTab.setIcon(kr.co.raltalin.cnbc.R.drawable.ic_home_white);
                    }
                    TabLayout.Tab refreshTab = subMenuBar.getTabAt(2);
                    if (refreshTab != null) {
                        refreshTab.setIcon(kr.co.raltalin.cnbc.R.drawable.ic_refresh_white);
                    }
                    TabLayout.Tab settingsTab = subMenuBar.getTabAt(3);
                    if (settingsTab != null) {
                        settingsTab.setIcon(kr.co.raltalin.cnbc.R.drawable.ic_settings_white);
                    }
                } else {
                    TabLayout.Tab backTab = subMenuBar.getTabAt(0);
                    if (backTab != null) {
                        backTab.setIcon(kr.co.raltalin.cnbc.R.drawable.ic_arrow_black);
                    }
                    TabLayout.Tab homeTab = subMenuBar.getTabAt(1);
                    if (homeTab != null) {
                        homeTab.setIcon(kr.co.raltalin.cnbc.R.drawable.ic_home_black);
                    }
                    TabLayout.Tab refreshTab = subMenuBar.getTabAt(2);
                    if (refreshTab != null) {
                        refreshTab.setIcon(kr.co.raltalin.cnbc.R.drawable.ic_refresh_black);
                    }
                    TabLayout.Tab settingsTab = subMenuBar.getTabAt(3);
                    if (settingsTab != null) {
                        settingsTab.setIcon(kr.co.raltalin.cnbc.R.drawable.ic_settings_black);
                    }
                }
            }
        }
    }

    @Override
    public final void setToolbarVisibility(int visibility) {
        // Only the colored container and the tab bar change visibility; the divider line view
        // keeps its current visibility.
        subMenuBarColorView.setVisibility(visibility);
        subMenuBar.setVisibility(visibility);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                String host = data.getHost();
                String url = data.getQueryParameter("url");
                // A page is loaded only when the host is exactly "webview" and the url query
                // parameter has an http or https scheme; for example a parameter with scheme https
                // loads, while one with scheme javascript or file, or a missing or empty
                // parameter, is ignored.
                if (host != null && host.length() != 0
                        && url != null && url.length() != 0
                        && "webview".equals(host)
                        && isWebUrl(url)) {
                    WebView webView = this.getWebView();
                    if (webView != null) {
                        webView.loadUrl(url);
                    }
                }
            }
        }
    }

    private static boolean isWebUrl(String url) {
        // Surrounding whitespace is trimmed before parsing; a string with no scheme yields null,
        // which matches neither comparison and returns false. Scheme case is ignored, so HTTPS
        // also passes.
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public final void finish() {
        super.finish();
        // The listener is detached after super.finish so this activity stops receiving tab events
        // as it closes.
        subMenuBar.removeOnTabSelectedListener(this.tabSelectListener);
    }

    private final class TabSelectListener implements TabLayout.OnTabSelectedListener {

        @Override
        public final void onTabSelected(TabLayout.Tab tab) {
            if (tab == null) {
                return;
            }

            int position = tab.getPosition();
            SubWebActivity.handleSubMenuTab(SubWebActivity.this, position);
        }

        @Override
        public final void onTabUnselected(TabLayout.Tab tab) {
        }

        /**
         * A tap on the already-selected tab arrives here rather than in onTabSelected, so it runs
         * the same action again; without this, pressing refresh twice in a row would reload only
         * once.
         */
        @Override
        public final void onTabReselected(TabLayout.Tab tab) {
            if (tab == null) {
                return;
            }

            int position = tab.getPosition();
            SubWebActivity.handleSubMenuTab(SubWebActivity.this, position);
        }
    }
}
