/*
 * Pairs a mutable, type-keyed component map with a fixed storage key.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Components registered for the app, by type, under the app's storage key.
 */
public final class AppContextHolder {
  /**
   * One entry per Class; putting a type again replaces its entry. The map is not synchronized.
   */
  public final Map<Class<?>, Object> components = new HashMap<>();
  public final String storageKey;

  public AppContextHolder(String storageKey) {
    this.storageKey = storageKey;
  }

  public String getStorageKey() {
    return storageKey;
  }
}
