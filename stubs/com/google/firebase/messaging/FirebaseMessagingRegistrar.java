// Stand-in for the Firebase Messaging component registrar (the SDK is replaced by the stand-ins
// beside this file); only unused code in app.core.AppHelpers calls its component factory, which
// gives the messaging instance.
package com.google.firebase.messaging;

import components.DependencyContainer;

public final class FirebaseMessagingRegistrar {

    public static Object _lambda$getComponents$0$FirebaseMessagingRegistrar(DependencyContainer container) {
        return FirebaseMessaging.getInstance();
    }
}
