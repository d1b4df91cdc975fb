// Stand-in for the Firebase core SDK's FirebaseApp, as far as the app's push messaging needs it.
// The served Firebase Cloud Messaging SDK needs Google's push servers for every token and topic
// call, which no run or test of this app can reach, so the messaging client is replaced and this
// is the app handle it hangs on.
package com.google.firebase;

import android.content.Context;

/**
 * The default Firebase app: a handle on the application context. It is made by
 * {@link #initializeApp(Context)}, which FirebaseInitProvider calls when the application starts.
 */
public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Makes the default app for the context's application and returns it. A second call for the
     * same application returns the app already made; a call for another application (a new
     * application object, as each Robolectric test has) makes a new default app in its place.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = context;
        }
        // The Firebase SDK keeps any existing default app and returns null when no options are
        // found in resources; this stub reads no options and replaces the app for a new
        // application context.
        if (defaultApp == null || defaultApp.applicationContext != applicationContext) {
            defaultApp = new FirebaseApp(applicationContext);
        }
        return defaultApp;
    }

    /**
     * Returns the default app.
     *
     * @throws IllegalStateException if {@link #initializeApp(Context)} has not run in this process
     */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException(
                    "Default FirebaseApp is not initialized in this process. "
                            + "Call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
