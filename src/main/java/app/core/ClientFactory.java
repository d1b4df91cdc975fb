/*
 * Builds a new SettingsStore on each get call from the held Context, the holder's storage key and
 * the EventPublisher registered in its components.
 */
package app.core;

import android.content.Context;

import events.EventPublisher;

import inject.ValueProvider;

import storage.SettingsStore;

public final class ClientFactory implements ValueProvider {
  public final AppContextHolder registry;

  public final Context context;

  public ClientFactory(AppContextHolder registry, Context context) {
    this.registry = registry;
    this.context = context;
  }

  @Override
  public final Object get() {
    String key = registry.getStorageKey();
    EventPublisher publisher = (EventPublisher) registry.components.get(EventPublisher.class);
    return new SettingsStore(context, key, publisher);
  }
}
