/*
 * Runs the app's startup sequence and reports its outcome to a ProgressListener. When
 * UrlRouter.introModel is absent, runStartupFlow subscribes to a config request and returns. Once
 * the model is present, it compares the installed versionName with the server's Android version
 * and may show an update dialog. It then reads shared preferences (first run, guide shown, push
 * prompt pending) and reports a result code, shows the push notice dialog, or starts a worker
 * thread. The handler, subscriptions, pending call and worker thread are fields, so cancelAll,
 * stopWorker and cancelRequest can tear them down. TabUrls reads the main tab URLs from the same
 * intro model, with fixed fallbacks.
 */
package app.nav;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;


import app.config.UpdateChecker;
import app.config.UpdateDeclineListener;
import app.core.AppHelpers;
import app.files.EventFileDir;
import app.logging.Logger;
import app.prefs.PrefKeys;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import listener.ProgressListener;
import logging.ErrorLogger;
import kr.co.raltalin.cnbc.R;
import kr.co.raltalin.cnbc.model.IntroModel;
import kr.co.raltalin.cnbc.model.MainTabUrls;
import kr.co.raltalin.cnbc.model.VersionModel;
import kr.co.raltalin.cnbc.model.VersionsModel;
import retrofit2.Call;
import app.files.DeleteTempFilesRunnable;

public final class StartupFlow {

    // region Fields
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the startup subscriptions; cancelAll disposes them all, and the set stays usable for
     * later requests.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Its schemes list is matched against the launch intent's URI scheme to detect a deep link.
     */
    public final Logger deepLinkConfig;

    /**
     * Subscription of the latest config request; an older one is removed from disposables before
     * a new request starts, so only one is referenced here.
     */
    public Disposable pendingSubscription;
    /**
     * cancelRequest cancels this call if it is not already canceled, and clears the field in
     * either case.
     */
    public Call<String> pendingCall;
    /**
     * Worker started at the end of a later, non-first run; stopWorker interrupts it and clears the
     * field.
     */
    public Thread workerThread;

    /**
     * Update-check state kept across calls: the skip flag, the custom dialog view and the dialog
     * currently shown.
     */
    public final UpdateChecker updateState;
    // endregion

    public StartupFlow() {
        // Both values are captured once, so a later reassignment of UrlRouter.logger does not
        // reach this instance.
        deepLinkConfig = UrlRouter.logger;
        updateState = new UpdateChecker();
    }

    // region Public API
    public static void clearPushPromptFlag(final Context aContext) {
        // Writes false to the push-prompt-pending key. apply saves asynchronously. Once the key is
        // false, later non-first runs skip the push notice dialog.
        final PrefKeys keys = UrlRouter.prefKeys;
        final SharedPreferences prefs = aContext.getSharedPreferences(keys.prefsName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        try {
            editor.putBoolean(keys.keyPushPromptPending, false);
            editor.apply();
        } catch (final Exception ignored) {
            ErrorLogger.error(ignored);
        }
    }

    public void cancelAll() {
        // Drops every callback posted to the main-thread handler before the worker and the
        // subscriptions are torn down.
        mainHandler.removeCallbacksAndMessages(null);
        stopWorker();

        // The subscriptions are cleared only when the set holds at least one entry.
        if (disposables.size() > 0) {
            disposables.clear();
        }
    }

    public void runStartupFlow(
            final Activity activity,
            final long durationMs,
            final ProgressListener listener
    ) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        final IntroModel intro = UrlRouter.introModel;
        if (intro == null) {
            if (activity.isFinishing()) {
                return;
            }

            // An earlier subscription is removed from disposables unless it is already disposed;
            // an exception there is logged and the new request still starts.
            if (pendingSubscription != null) {
                final Disposable existing = pendingSubscription;
                if (!existing.isDisposed()) {
                    try {
                        // In RxJava 2, remove also disposes the removed subscription, so the
                        // earlier request's observer stops receiving events.
                        disposables.remove(existing);
                    } catch (final Exception ignored) {
                        ErrorLogger.error(ignored);
                    }
                }
                pendingSubscription = null;
            }

            // fetchConfig serves as the ObservableOnSubscribe. No scheduler is set here, so it
            // starts on the calling thread during subscribe. Result, error and completion each go
            // to a consumer that wraps the listener.
            final Observable<Object> source = Observable.create(new ConfigRequester(durationMs, activity, listener, this)::fetchConfig);
            final Disposable observer = source.subscribe(
                    new IntroResultConsumer(listener, 3),
                    new IntroErrorConsumer(listener, 3),
                    new IntroCompleteAction(listener, 7)
            );
            // Kept so the next call can remove and dispose this subscription before starting
            // another.
            pendingSubscription = observer;

            // The observer joins the set; a composite already disposed disposes it right away.
            disposables.add(observer);
            return;
        }

        // region Version Checking Logic
        final VersionsModel versions = intro.getVersions();
        final VersionModel android = versions != null ? versions.getAndroid() : null;
        final String rawServerVersion = android != null ? android.getVersion() : null;

        final IntroModel latestIntro = UrlRouter.introModel;
        final VersionsModel latestVersions = latestIntro != null ? latestIntro.getVersions() : null;
        final VersionModel latestAndroid = latestVersions != null ? latestVersions.getAndroid() : null;
        final String storeUrl = latestAndroid != null ? latestAndroid.getStoreUrl() : null;

        final int updateResult;
        // Set on every call, so the inflated popup layout becomes the dialog body whenever it
        // inflates.
        updateState.useCustomView = true;

        final RetryClickListener retryListener = new RetryClickListener(durationMs, activity, listener, this);

        // The comparison needs both a server version and a store URL from the intro model; if
        // either is empty, updateResult is 0 and the flow goes straight on.
        final boolean needsVersionCheck = !TextUtils.isEmpty(rawServerVersion)
                && !TextUtils.isEmpty(storeUrl);

        if (!needsVersionCheck) {
            updateResult = 0;
        } else {
            final Context appContext = activity.getApplicationContext();

            // skipCheck bypasses the comparison with result 0, which lets the flow continue to the
            // preference checks.
            if (appContext == null || updateState.skipCheck || TextUtils.isEmpty(rawServerVersion)) {
                updateResult = 0;
            } else {
                ErrorLogger.debug(">> checkUpdate()");
                ErrorLogger.debug("++ serverVersion = [%s]", rawServerVersion);

                String currentVersion;
                try {
                    currentVersion = appContext.getPackageManager()
                            .getPackageInfo(appContext.getPackageName(), 0)
                            .versionName;
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    currentVersion = "";
                } catch (final Exception e) {
                    e.printStackTrace();
                    currentVersion = null;
                }

                ErrorLogger.debug("++ currentVersion = [%s]", currentVersion);

                // A failed package lookup leaves the version empty or null, which gives -1: no
                // dialog is shown and the flow continues.
                if (TextUtils.isEmpty(currentVersion)) {
                    updateResult = -1;
                } else {
                    final String[] currentParts = currentVersion.split("\\.");
                    ErrorLogger.debug("++ currentVersion = [%s]", currentVersion);
                    ErrorLogger.debug("++ appVersion = [%s]", currentParts);

                    if (currentParts == null || TextUtils.isEmpty(rawServerVersion)) {
                        updateResult = 1;
                    } else {
                        // Missing current parts count as 0, so a current version of 2.3 compares
                        // as 2.3.0.
                        final int currentPatch = currentParts.length > 2 ? AppHelpers.parseIntOrZero(currentParts[2]) : 0;
                        final int currentMinor = currentParts.length > 1 ? AppHelpers.parseIntOrZero(currentParts[1]) : 0;
                        final int currentMajor = currentParts.length > 0 ? AppHelpers.parseIntOrZero(currentParts[0]) : 0;

                        // Codes are 1 for a major update, 2 for minor, 3 for patch and 0 when up
                        // to date. Example: current 1.9.5 against server 1.9.7 gives 3; against
                        // server 1.10 the two-part branch gives 2, since 9 < 10.
                        final String[] serverParts = rawServerVersion.split("\\.");
                        if (serverParts == null) {
                            updateResult = -1;
                        } else if (serverParts.length == 3) {
                            final int serverMajor = AppHelpers.parseIntOrZero(serverParts[0]);
                            final int serverMinor = AppHelpers.parseIntOrZero(serverParts[1]);
                            final int serverPatch = AppHelpers.parseIntOrZero(serverParts[2]);

                            if (currentMajor < serverMajor) {
                                updateResult = 1;
                            } else if (currentMajor == serverMajor && currentMinor < serverMinor) {
                                updateResult = 2;
                            } else if (currentMajor == serverMajor && currentMinor == serverMinor && currentPatch < serverPatch) {
                                updateResult = 3;
                            } else {
                                updateResult = 0;
                            }
                        } else if (serverParts.length == 2) {
                            final int serverMajor = AppHelpers.parseIntOrZero(serverParts[0]);
                            final int serverMinor = AppHelpers.parseIntOrZero(serverParts[1]);

                            if (currentMajor < serverMajor) {
                                updateResult = 1;
                            } else if (currentMajor == serverMajor && currentMinor < serverMinor) {
                                updateResult = 2;
                            } else {
                                updateResult = 0;
                            }
                        } else if (serverParts.length == 1) {
                            // A one-part server version compares majors only: current 2.x against
                            // server 3 gives 1.
                            updateResult = currentMajor < AppHelpers.parseIntOrZero(serverParts[0]) ? 1 : 0;
                        } else if (serverParts.length == 0) {
                            updateResult = -1;
                        } else {
                            // Server versions with more than three parts never ask for an update.
                            updateResult = 0;
                        }
                    }
                }
            }
        }

        // Handle update prompt
        if (updateResult != -2 && updateResult != -1 && updateResult != 0) {
            // Only codes 1 to 3 reach this point. The inflated layout's title and message are
            // filled in: a patch update (3) gets the extra-update text, while 1 and 2 get the
            // major-update text.
            if (updateState.useCustomView) {
                final View updateView = View.inflate(activity, R.layout.layout_popup_update, null);
                updateState.customView = updateView;

                if (updateView != null) {
                    final boolean isPatchUpdate = (updateResult == 3);
                    final int messageResId = isPatchUpdate
                            ? R.string.label_message_update_info_extra
                            : R.string.label_message_update_info_major;

                    final TextView title = updateView.findViewById(R.id.text1);
                    final TextView message = updateView.findViewById(com.fsn.cauly.R.id.text2);

                    title.setText(R.string.label_message_update_title);
                    message.setText(messageResId);
                }
            }

            if (!activity.isFinishing()) {
                // A dialog left from an earlier call is dismissed and dropped, so only one update
                // dialog is shown; the new dialog is stored at the end.
                if (updateState.dialog != null) {
                    if (updateState.dialog.isShowing()) {
                        try {
                            updateState.dialog.dismiss();
                        } catch (final Exception e) {
                            ErrorLogger.error(e);
                        }
                    }
                    updateState.dialog = null;
                }

                if (updateResult != -2 && updateResult != -1 && updateResult != 0) {
                    final Context appContext = activity.getApplicationContext();
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

                    final boolean isPatchUpdate = (updateResult == 3);
                    final View customView = updateState.customView;

                    // When the layout inflated, it becomes the dialog body; otherwise a message
                    // resource chosen by the update kind is used.
                    if (customView != null) {
                        dialogBuilder.setView(customView);
                    } else {
                        final int messageResId = isPatchUpdate
                                ? R.string.popup_extra_update_content
                                : R.string.label_update_message;

                        if (TextUtils.isEmpty(null)) {
                            dialogBuilder.setMessage(messageResId);
                        } else {
                            dialogBuilder.setMessage(null);
                        }
                    }

                    final int positiveButtonResId = isPatchUpdate
                            ? R.string.label_btn_yes
                            : R.string.str_ok;

                    // The positive button hands the store URL to ActionClickListener; cancelling
                    // the dialog goes to DialogCancelWrapper with 1.
                    dialogBuilder
                            .setTitle(R.string.title_update_notice)
                            .setPositiveButton(positiveButtonResId, new ActionClickListener(storeUrl, appContext, activity))
                            .setOnCancelListener(new DialogCancelWrapper(activity, 1));

                    // Only a patch update can be declined. The No button gets the result code and
                    // the retry listener, which holds the same duration, activity and listener as
                    // this call.
                    if (isPatchUpdate) {
                        dialogBuilder.setNegativeButton(R.string.label_btn_no,
                                new UpdateDeclineListener(updateResult, retryListener));
                    }

                    updateState.dialog = dialogBuilder.show();
                }
            }
        }

        // A required update stops the flow and clears the cached intro model, so the next
        // runStartupFlow call fetches the config again before checking versions.
        if (!updateState.skipCheck && (updateResult == 1 || updateResult == 2 || updateResult == 3)) {
            UrlRouter.introModel = null;
            return;
        }

        final Context appContext = activity.getApplicationContext();
        final PrefKeys keys = UrlRouter.prefKeys;
        final SharedPreferences prefs = appContext.getSharedPreferences(keys.prefsName, Context.MODE_PRIVATE);

        // First run is assumed when the key is absent. On a first run, the first call only marks
        // the guide as shown and reports 104. The next call clears the first-run key and falls
        // through to the push notice dialog.
        if (prefs.getBoolean(keys.keyFirstRun, true)) {
            final SharedPreferences guideReadPrefs = appContext.getSharedPreferences(keys.prefsName, Context.MODE_PRIVATE);

            if (!guideReadPrefs.getBoolean(keys.keyGuideShown, false)) {
                final Context guideAppContext = activity.getApplicationContext();
                final SharedPreferences guideWritePrefs = guideAppContext.getSharedPreferences(keys.prefsName, Context.MODE_PRIVATE);
                final SharedPreferences.Editor guideEditor = guideWritePrefs.edit();

                try {
                    guideEditor.putBoolean(keys.keyGuideShown, true);
                    guideEditor.apply();
                } catch (final Exception e) {
                    ErrorLogger.error(e);
                }

                if (listener != null) {
                    listener.onResult(104);
                }
                return;
            }

            final SharedPreferences firstRunPrefs = appContext.getSharedPreferences(keys.prefsName, Context.MODE_PRIVATE);
            final SharedPreferences.Editor firstRunEditor = firstRunPrefs.edit();

            try {
                firstRunEditor.putBoolean(keys.keyFirstRun, false);
                firstRunEditor.apply();
            } catch (final Exception e) {
                ErrorLogger.error(e);
            }
        } else {
            final SharedPreferences pushPrefs = appContext.getSharedPreferences(keys.prefsName, Context.MODE_PRIVATE);

            // This key also defaults to true, so the push notice dialog keeps being offered until
            // clearPushPromptFlag has stored false.
            if (!pushPrefs.getBoolean(keys.keyPushPromptPending, true)) {
                final EventFileDir eventFileDir = new EventFileDir(appContext);

                // Temporary files are deleted on their own thread, off the caller's thread.
                new Thread(new DeleteTempFilesRunnable(1, appContext, eventFileDir)).start();

                boolean shouldCheckDeepLink = false;

                if (!activity.isFinishing()) {
                    final Intent intent = activity.getIntent();
                    final Uri data = intent != null ? intent.getData() : null;
                    final String scheme = data != null ? data.getScheme() : null;

                    for (final String deepScheme : deepLinkConfig.schemes) {
                        final boolean isDeepLink = scheme != null && scheme.equals(deepScheme);
                        if (isDeepLink) {
                            shouldCheckDeepLink = true;
                            break;
                        }
                    }
                }

                // A launch URI whose scheme equals a configured scheme reports 102. Otherwise, an
                // intent carrying a push message id reports 105, and any other launch reports 103.
                if (shouldCheckDeepLink) {
                    if (listener != null) {
                        listener.onResult(102);
                    }
                } else {
                    final Intent intent = activity.getIntent();
                    boolean hasPushMessage = false;
                    final Bundle extras;

                    if (intent != null && (extras = intent.getExtras()) != null) {
                        // google.message_id is the extra that Firebase Cloud Messaging puts on a
                        // notification's launch intent; an empty or missing id counts as no push.
                        final String messageId = (String) extras.get("google.message_id");
                        final boolean isMessageIdEmpty = TextUtils.isEmpty(messageId);

                        hasPushMessage = !isMessageIdEmpty;
                    }

                    if (hasPushMessage) {
                        if (listener != null) {
                            listener.onResult(105);
                        }
                    } else {
                        if (listener != null) {
                            listener.onResult(103);
                        }
                    }
                }

                // stopWorker leaves workerThread null, so a new Thread is built each time; a
                // Thread can be started only once. The worker runs ActionRunnable with the
                // listener and 4, wrapped in DelayedRunnable.
                stopWorker();
                ActionRunnable workerRunnable = new ActionRunnable(listener, 4);

                if (workerThread == null) {
                    final Thread thread = new Thread(new DelayedRunnable(workerRunnable));
                    workerThread = thread;
                }

                workerThread.start();
                return;
            }
        }

        // Reached on a first run after the guide, or on a later run while the push prompt is
        // pending. The flag is cleared before the dialog opens, so the prompt is not offered on
        // the next start.
        clearPushPromptFlag(appContext);
        showPushNoticeDialog(activity, listener);
    }

    // endregion

    // region Helpers
    public void showPushNoticeDialog(final Activity activity, final ProgressListener<Integer> listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        final Context appContext = activity.getApplicationContext();

        final androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(activity);

        builder.setTitle(R.string.pop_title_notice);
        builder.setMessage(R.string.pop_msg_startpush);

        // Yes, No and cancel each get their own listener. All three hold this flow, the listener
        // and the activity, and the Yes listener also gets the application context.
        builder.setPositiveButton(android.R.string.yes,
                new TopicSubscribeClickListener(this, appContext, listener, activity));

        builder.setNegativeButton(android.R.string.no,
                new ConfirmClickListener(activity, listener, this));

        builder.setOnCancelListener(new ConfirmCancelListener(activity, listener, this));
        builder.show();
    }

    public void stopWorker() {
        try {
            // A thread that is already interrupted is not interrupted again, but workerThread is
            // cleared in every case.
            final boolean needsStop = workerThread != null && !workerThread.isInterrupted();
            if (needsStop) {
                if (workerThread != null) {
                    workerThread.interrupt();
                }
            }
            workerThread = null;
        } catch (final Exception ignored) {
            ErrorLogger.error(ignored);
        }
    }

    public void cancelRequest() {
        if (pendingCall == null) {
            return;
        }

        // A call that is already canceled is only forgotten. Otherwise it is canceled, with any
        // exception logged, and then cleared.
        final boolean alreadyCanceled = pendingCall != null && pendingCall.isCanceled();
        if (alreadyCanceled) {
            pendingCall = null;
            return;
        }

        try {
            if (pendingCall != null) {
                pendingCall.cancel();
            }
        } catch (final Exception ignored) {
            ErrorLogger.error(ignored);
        }

        pendingCall = null;
    }
    // endregion

      // region Nested Types
    public static final class TabUrls {
        // region Public API
        public static String getTodayUrl() {
            // Each getter falls back to a fixed portal address when the intro model, its tab URLs
            // or the requested value is null, so callers always get a non-null URL.
            final IntroModel model = UrlRouter.introModel;
            if (model == null) {
                return "https://portal.example/";
            }

            final MainTabUrls urls = model.getMainTabUrls();
            if (urls == null) {
                return "https://portal.example/";
            }

            final String url = urls.getToday();
            return url != null ? url : "https://portal.example/";
        }

        public static String getSectionUrl() {
            // Same fallback chain as getTodayUrl, for the section list page.
            final IntroModel model = UrlRouter.introModel;
            if (model == null) {
                return "https://portal.example/sectionList.html";
            }

            final MainTabUrls urls = model.getMainTabUrls();
            if (urls == null) {
                return "https://portal.example/sectionList.html";
            }

            final String url = urls.getSection();
            return url != null ? url : "https://portal.example/sectionList.html";
        }

        public static String getBizTvUrl() {
            // Same fallback chain again, for the program list page.
            final IntroModel model = UrlRouter.introModel;
            if (model == null) {
                return "https://portal.example/programList.html";
            }

            final MainTabUrls urls = model.getMainTabUrls();
            if (urls == null) {
                return "https://portal.example/programList.html";
            }

            final String url = urls.getBiztv();
            return url != null ? url : "https://portal.example/programList.html";
        }
        // endregion
    }
// endregion
}
