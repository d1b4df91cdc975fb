// Stand-in for Firebase's data-collection settings store (not served here); only the unused
// app.core.ClientFactory builds it. It keeps what it is given.
package storage;

import android.content.Context;

import events.EventPublisher;

public final class SettingsStore {
    public final Context context;
    public final String key;
    public final EventPublisher publisher;

    public SettingsStore(Context context, String key, EventPublisher publisher) {
        this.context = context;
        this.key = key;
        this.publisher = publisher;
    }
}
