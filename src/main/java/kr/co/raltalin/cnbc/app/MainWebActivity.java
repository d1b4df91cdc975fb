package kr.co.raltalin.cnbc.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import app.nav.ActionRunnable;

import callback.ActivityResultHandler;

import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyCloseAd;
import com.google.android.material.tabs.TabLayout;

import kr.co.raltalin.cnbc.model.IntroModel;
import kr.co.raltalin.cnbc.model.MainTabUrls;

import app.nav.AppWebClient;
import app.nav.StartupFlow.TabUrls;
import app.nav.UrlRouter;

import app.util.UrlKind;

import app.webview.BrowserController;

public final class MainWebActivity extends WebActivity {

    /**
     * Registered in onCreate with ActivityResultHandler; openSubWebView launches through it, so it
     * is usable only after onCreate.
     */
    public ActivityResultLauncher<Intent> subLauncher;

    public TabLayout mainMenuBar;
    public RelativeLayout mainMenuBarColor;
    public View mainMenuBarLineColor;
    public CaulyCloseAd caulyAd;
    /**
     * When non-empty, replaces the today URL on selecting position 1 and any tab's URL on
     * reselect; both listener paths set it back to null after loading.
     */
    public String pendingUrl;
    public final TabSelectionListener tabListener = new TabSelectionListener(this);

    @Override
    public final void setUpWebHelper() {
        super.setUpWebHelper();
        Intent intent = getIntent();
        IntroModel introModel = UrlRouter.introModel;
        String todayUrl;
        // Falls back to the site root both when introModel or its tab URLs are missing and when
        // the today entry itself is null; the result becomes the launch intent's data as a webview
        // URI.
        if ((introModel != null ? introModel.getMainTabUrls() : null) != null) {
            todayUrl = introModel.getMainTabUrls().getToday();
            if (todayUrl == null) {
                todayUrl = "https://news.example/";
            }
        } else {
            todayUrl = "https://news.example/";
        }
        intent.setData(Uri.parse(UrlRouter.buildWebviewUri(todayUrl, true)));
    }

    @Override
    public final void releaseHelper() {
        super.releaseHelper();
        // Drops posted work on UrlRouter.mainHandler and clears the shared intro model, so tab
        // listeners afterwards use their hard-coded fallback URLs.
        UrlRouter.mainHandler.removeCallbacksAndMessages(null);
        UrlRouter.introModel = null;
    }

    @Override
    public final void onSetupComplete() {
        super.onSetupComplete();
        CaulyCloseAd closeAd = new CaulyCloseAd();
        CaulyAdInfoBuilder adInfoBuilder = new CaulyAdInfoBuilder("CAULY_APP_CODE");
        closeAd.setAdInfo(adInfoBuilder.build());
        caulyAd = closeAd;
        // The loop visits indexes 0 through tabCount inclusive; getTabAt returns null past the
        // last tab, so the final pass changes nothing. With 3 tabs, i runs 0, 1, 2, 3 and index 3
        // is skipped.
        int tabCount = mainMenuBar.getTabCount();
        if (tabCount >= 0) {
            int i = 0;

            // Remove the bottom margin of each tab's first child view.
            do {
                TabLayout.Tab tab = mainMenuBar.getTabAt(i);
                ViewGroup tabView;
                View childAt;
                if (tab != null && (tabView = tab.view) != null) {
                    childAt = tabView.getChildAt(0);
                } else {
                    childAt = null;
                }
                // The cast assumes the tab's first child sits in a LinearLayout; any other params
                // type throws ClassCastException.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) (childAt != null
                        ? childAt.getLayoutParams() : null);
                if (params != null) {
                    params.bottomMargin = 0;
                }
                if (childAt != null) {
                    // Reassigning the params is what makes the view pick up the zeroed margin.
                    childAt.setLayoutParams(params);
                }
                if (i == tabCount) {
                    break;
                }

                ++i;
            } while (true);
        }

        // Attached only after the ad and margins are set; finish removes it again.
        mainMenuBar.addOnTabSelectedListener(tabListener);
    }

    @Override
    public final void setDarkMode(boolean enable) {
        // Repaints the web view, tab bar background and divider line for the requested mode, then
        // posts ActionRunnable code 3 only when the mode changes.
        super.setDarkMode(enable);
        int bgColorResId;
        if (enable) {
            bgColorResId = kr.co.raltalin.cnbc.R.color.backgroundColorDark;
        } else {
            bgColorResId = kr.co.raltalin.cnbc.R.color.backgroundColorLight;
        }

        int lineColorResId;
        if (enable) {
            lineColorResId = kr.co.raltalin.cnbc.R.color.lineColorDark;
        } else {
            lineColorResId = kr.co.raltalin.cnbc.R.color.lineColorLight;
        }

        Integer bgColor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bgColor = this.getColor(bgColorResId);
        } else {
            bgColor = this.getResources().getColor(bgColorResId);
        }

        if (bgColor != null) {
            int backgroundColor = bgColor.intValue();
            Integer lineColorValue;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                lineColorValue = this.getColor(lineColorResId);
            } else {
                lineColorValue = this.getResources().getColor(lineColorResId);
            }

            if (lineColorValue != null) {
                int lineColor = lineColorValue.intValue();

                // Any exception while reaching the web helper or its view is swallowed, so the tab
                // bar colors below are still applied.
                try {
                    BrowserController webHelper = this.getWebHelper();
                    if (webHelper != null) {
                        View webView = webHelper.webView;
                        if (webView != null) {
                            webView.setBackgroundColor(backgroundColor);
                        }
                    }
                } catch (Exception e) {
                }

                mainMenuBarColor.setBackgroundColor(backgroundColor);
                mainMenuBarLineColor.setBackgroundColor(lineColor);
                // Colors are reapplied on every call, but the flag update and the post happen only
                // on a change. onCreate seeds darkModeEnabled from UrlRouter.isDarkMode, so a call
                // with the stored mode, such as true after true, only repaints.
                if (darkModeEnabled == enable) {
                    return;
                }

                darkModeEnabled = enable;
                Looper mainLooper = Looper.getMainLooper();
                Handler handler = new Handler(mainLooper);
                // A zero delay still defers the runnable until the main looper finishes the
                // current message.
                handler.postDelayed(new ActionRunnable(this, 3), 0L);
            }
        }
    }

    public final void handleIntentExtras(Intent intent) {
        // Acts only when both the type and url extras are non-empty; type serves only as a gate.
        // Extras are cast to String, so a non-String value under either key throws
        // ClassCastException.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String type = (String) extras.get("type");
                String urlStr = (String) extras.get("url");
                boolean isEmpty;
                if (type != null && type.length() != 0) {
                    isEmpty = false;
                } else {
                    isEmpty = true;
                }

                if (isEmpty) {
                    return;
                }

                if (urlStr != null && urlStr.length() != 0) {
                    isEmpty = false;
                } else {
                    isEmpty = true;
                }

                if (isEmpty) {
                    return;
                }

                AppWebClient webHelper = this.getWebHelper();
                if (webHelper != null) {
                    if (urlStr != null && urlStr.length() != 0) {
                        isEmpty = false;
                    } else {
                        isEmpty = true;
                    }

                    if (!isEmpty) {
                        Uri uri = Uri.parse(urlStr);
                        int kind = webHelper.classifyUrl(Uri.parse(urlStr));
                        // Routing runs only when the helper's activity is a MainWebActivity. Kinds
                        // 0 and 5 select a matching tab, 1 and 2 open a sub screen, 3 goes to
                        // openInBrowser and 4 to handleExternalScheme. Any other code does
                        // nothing.
                        if (webHelper.getActivity() instanceof MainWebActivity) {
                            switch (UrlKind.fromCode(kind)) {
                                case 0:
                                case 5:
                                    this.selectTabForUrl(urlStr);
                                    break;
                                case 1:
                                case 2:
                                    this.openSubWebView(urlStr);
                                    break;
                                case 3:
                                    AppWebClient.Companion.openInBrowser(this, uri);
                                    break;
                                case 4:
                                    AppWebClient.Companion.handleExternalScheme(this, uri);
                            }
                        }
                    }
                }
            }
        }

    }

    public final boolean openSubWebView(String url) {
        boolean isEmpty;
        // Returns false for a null or empty URL. Otherwise it launches SubWebActivity through
        // subLauncher, with the webview URI built from the URL as its data, and returns true.
        if (url != null && url.length() != 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }

        if (isEmpty) {
            return false;
        }

        Intent intent;
        if (url != null && url.length() != 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }

        if (isEmpty) {
            intent = null;
        } else {
            intent = new Intent(this, SubWebActivity.class);
            String webviewUri = UrlRouter.buildWebviewUri(url, true);
            intent.setData(Uri.parse(webviewUri));
        }

        if (intent == null) {
            return false;
        }

        subLauncher.launch(intent);
        return true;
    }

    /** Selects the tab with the 1-based {@code tabNumber}; unless forced, skips it when already selected. */
    public final void selectTab(int tabNumber, boolean forced) {
        // Converts the 1-based number to an index, so selectTab(2, false) targets index 1. A
        // number outside 1..tabCount makes getTabAt return null, and the call does nothing.
        TabLayout.Tab tab = mainMenuBar.getTabAt(tabNumber - 1);
        TabLayout target;
        if (tab == null) {
            return;
        } else {
            if (forced) {
                target = mainMenuBar;
            } else {
                int selectedPosition = mainMenuBar.getSelectedTabPosition();
                if (selectedPosition == tabNumber - 1) {
                    return;
                }

                target = mainMenuBar;
            }

            // On the forced path, TabLayout reports an already-selected tab as reselected, so
            // TabSelectionListener.onTabReselected handles it instead of onTabSelected.
            target.selectTab(tab, true);
        }
    }

    @Override
    public final void finish() {
        super.finish();
        mainMenuBar.removeOnTabSelectedListener(tabListener);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so setDarkMode, whenever it is first called, compares against
        // the stored mode.
        darkModeEnabled = UrlRouter.isDarkMode(this);
        super.onCreate(savedInstanceState);
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        ActivityResultHandler resultHandler = new ActivityResultHandler(this, 6);

        subLauncher = registerForActivityResult(contract, resultHandler);
        // Picks the second tab without forcing, which does nothing when index 1 is already
        // selected. Extras are handled afterwards, so a URL from them can switch the tab again.
        this.selectTab(2, false);
        this.handleIntentExtras(this.getIntent());
    }

    @Override
    public final void onAfterSetup() {
        this.overridePendingTransition(kr.co.raltalin.cnbc.R.anim.fade_in, kr.co.raltalin.cnbc.R.anim.fade_out);
    }

    @Override
    public final void onExit() {
        this.overridePendingTransition(kr.co.raltalin.cnbc.R.anim.fade_in, kr.co.raltalin.cnbc.R.anim.fade_out);
    }

    @Override
    public final void inflateLayout() {
        // super.inflateLayout runs first so the layout exists before the lookups; each cast fails
        // if the id names a view of another type.
        super.inflateLayout();
        View view = this.findViewById(kr.co.raltalin.cnbc.R.id.mainMenuBar);
        mainMenuBar = (TabLayout) view;
        view = this.findViewById(kr.co.raltalin.cnbc.R.id.mainMenuBarColor);
        mainMenuBarColor = (RelativeLayout) view;
        view = this.findViewById(kr.co.raltalin.cnbc.R.id.mainMenuBarLineColor);
        mainMenuBarLineColor = view;
    }

    @Override
    public final void setToolbarVisibility(int visibility) {
        // Shows or hides the tab bar and its background together; the divider line view keeps its
        // visibility.
        RelativeLayout menuBarColor = mainMenuBarColor;
        menuBarColor.setVisibility(visibility);
        TabLayout menuBar = mainMenuBar;
        menuBar.setVisibility(visibility);
    }

    public final void selectTabForUrl(String url) {
        boolean isEmpty;
        if (url != null && url.length() != 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }

        if (!isEmpty) {
            int tabNumber;
            if (url.equals(TabUrls.getSectionUrl())) {
                tabNumber = 1;
            } else if (url.equals(TabUrls.getBizTvUrl())) {
                tabNumber = 3;
            } else if (!url.equals(TabUrls.getTodayUrl())
                    && !(url + "/").equals(TabUrls.getTodayUrl())) {
                tabNumber = 0;
            } else {
                tabNumber = 2;
            }

            if (tabNumber != 0) {
                this.selectTab(tabNumber, true);
            }
        }

    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras of an intent delivered to the running activity are routed the same way as those
        // at creation.
        this.handleIntentExtras(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // caulyAd stays null until onSetupComplete, so the resume is skipped before then.
        CaulyCloseAd closeAd = caulyAd;
        if (closeAd != null) {
            closeAd.resume(this);
        }

    }

    @Override
    public final int getLayoutResId() {
        return kr.co.raltalin.cnbc.R.layout.activity_main_web;
    }

    /**
     * Turns tab positions into page loads: 0 is section, 1 is today and 2 is biz TV, matching
     * selectTab numbers 1, 2 and 3.
     */
    public static final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
        private final MainWebActivity webActivity;

        TabSelectionListener(MainWebActivity webActivity) {
            this.webActivity = webActivity;
        }

        @Override
        public final void onTabSelected(TabLayout.Tab tab) {
            if (tab != null) {
                // Position 1 prefers a non-empty pendingUrl; otherwise each position uses its
                // intro-model URL or a fixed page under the site root. Any other position yields
                // an empty string, which is still passed to loadUrl. pendingUrl is cleared after
                // every selection, even on tabs that ignore it.
                int pos = tab.getPosition();
                String url = "https://news.example/";
                IntroModel introModel;
                MainTabUrls mainTabUrls;
                String tabUrl;
                if (pos == 1) {
                    CharSequence pending = webActivity.pendingUrl;
                    if (pending == null || pending.length() == 0) {
                        introModel = UrlRouter.introModel;
                        if (introModel != null && (mainTabUrls = introModel.getMainTabUrls()) != null
                                && (tabUrl = mainTabUrls.getToday()) != null) {
                            url = tabUrl;
                        }
                    } else {
                        url = webActivity.pendingUrl;
                    }
                } else if (pos == 0) {
                    introModel = UrlRouter.introModel;
                    if (introModel == null || (mainTabUrls = introModel.getMainTabUrls()) == null
                            || (tabUrl = mainTabUrls.getSection()) == null) {
                        tabUrl = "https://news.example/" + "sectionList.html";
                    }
                    url = tabUrl;
                } else if (pos != 2) {
                    url = "";
                } else {
                    introModel = UrlRouter.introModel;
                    if (introModel == null || (mainTabUrls = introModel.getMainTabUrls()) == null
                            || (tabUrl = mainTabUrls.getBiztv()) == null) {
                        tabUrl = "https://news.example/" + "programList.html";
                    }
                    url = tabUrl;
                }

                if (url == null) {
                    return;
                }

                WebView webView = webActivity.getWebView();
                if (webView != null) {
                    webView.loadUrl(url);
                }

                webActivity.pendingUrl = null;
            }

        }

        @Override
        public final void onTabReselected(TabLayout.Tab tab) {
            if (tab != null) {
                int pos = tab.getPosition();
                IntroModel introModel;
                MainTabUrls mainTabUrls;
                String url;
                if (pos == 1) {
                    introModel = UrlRouter.introModel;
                    if (introModel == null || (mainTabUrls = introModel.getMainTabUrls()) == null
                            || (url = mainTabUrls.getToday()) == null) {
                        url = "https://news.example/";
                    }
                } else if (pos == 0) {
                    introModel = UrlRouter.introModel;
                    if (introModel == null || (mainTabUrls = introModel.getMainTabUrls()) == null
                            || (url = mainTabUrls.getSection()) == null) {
                        url = "https://news.example/sectionList.html";
                    }
                } else if (pos == 2) {
                    introModel = UrlRouter.introModel;
                    if (introModel == null || (mainTabUrls = introModel.getMainTabUrls()) == null
                            || (url = mainTabUrls.getBiztv()) == null) {
                        url = "https://news.example/programList.html";
                    }
                } else {
                    url = "";
                }

                // Unlike selection, a non-empty pendingUrl overrides the URL for every position
                // here.
                CharSequence pending = webActivity.pendingUrl;
                if (pending != null && pending.length() != 0) {
                    url = webActivity.pendingUrl;
                }

                if (url == null) {
                    return;
                }

                // If the web view already shows the target it reloads, otherwise it loads;
                // reselecting section while sectionList.html is showing reloads that page.
                if (url.equals(webActivity.getWebView().getUrl())) {
                    webActivity.getWebView().reload();
                } else {
                    webActivity.getWebView().loadUrl(url);
                }

                webActivity.pendingUrl = null;
            }
        }

        @Override
        public final void onTabUnselected(TabLayout.Tab tab) {
        }
    }
}
