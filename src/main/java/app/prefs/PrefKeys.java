/*
 * The constants are instance fields, not static ones, so callers need a PrefKeys instance to read
 * them. The preference names are the keys the app's stored state lives under.
 */
package app.prefs;

/**
 * Preference file and key names, the storage permission request code, and the app's fixed
 * addresses. introUrl comes from the system property cnbc.intro.url, so a run can point it at the
 * intro server on this machine.
 */
public final class PrefKeys {

    public final String prefsName = "shared-pref-app-state";
    public final String darkModeKey = "dark-mode";
    public final String INTRO_DONE_KEY = "intro-done";
    public final String keyPushPromptPending = "push-prompt-pending";
    public final String keyFirstRun = "first-run";
    public final String keyGuideShown = "guide-shown";

    /** Request code of the WRITE_EXTERNAL_STORAGE request, checked again in the results. */
    public final int PERMISSION_REQUEST_CODE = 2000;

    /**
     * introUrl is the only field that is not final, so it can be reassigned after construction.
     * The property is read once for each new instance, and the default applies when the property
     * is unset.
     */
    public String introUrl = System.getProperty("cnbc.intro.url", "https://portal.example/app/intro.json");
    public final String COOKIE_URL = "https://portal.example/";
    public final String VALUE_APP_UA = "sbscnbcApp";
    public final String REMOVED_CHANNEL_ID = "default_channel";
}
