package com.alrario.base;

/**
 * For pages that can reload their content and report whether it has loaded.
 */
public interface ContentRefresher {
  void reload();

  boolean isLoaded();
}
