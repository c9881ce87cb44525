package com.alrario.base;

/**
 * For pages that can reload their content and report whether the network is available.
 */
public interface ContentRefresher {
  void reload();

  boolean isNetworkAvailable();
}
