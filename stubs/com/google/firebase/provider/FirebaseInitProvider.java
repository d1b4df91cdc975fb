// Stand-in for the Firebase core SDK's FirebaseInitProvider. The served Firebase Cloud Messaging
// SDK needs Google's push servers for every token and topic call, which no run or test of this
// app can reach, so it is replaced; this provider is what starts the default FirebaseApp when the
// application starts. The app's manifest registers it, as the SDK's merged manifest would.
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.firebase.FirebaseApp;

/**
 * Initializes the default {@link FirebaseApp} at application start. It serves no data.
 */
public class FirebaseInitProvider extends ContentProvider {

    /**
     * The SDK's provider also checks its authority in attachInfo and throws on the bare default
     * one; this stub does no such check.
     */
    @Override
    public boolean onCreate() {
        FirebaseApp.initializeApp(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
