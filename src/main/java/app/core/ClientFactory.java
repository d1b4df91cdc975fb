package app.core;

import android.content.Context;

import events.EventPublisher;

import inject.ValueProvider;

import storage.SettingsStore;

public final class ClientFactory implements ValueProvider {
  public final AppContextHolder registry;

  public final Context context;

  public ClientFactory(AppContextHolder phenotypeFlagRegistry, Context context) {
    this.registry = phenotypeFlagRegistry;
    this.context = context;
  }

  @Override
  public final Object get() {
    AppContextHolder phenotypeFlagRegistry = this.registry;
    String key = phenotypeFlagRegistry.getStorageKey();
    EventPublisher publisher = (EventPublisher) phenotypeFlagRegistry.components.get(EventPublisher.class);
    Context context = this.context;
    // Each call builds a new SettingsStore from the registry's storage key and its EventPublisher
    // component; nothing is cached.
    return new SettingsStore(context, key, publisher);
  }
}
