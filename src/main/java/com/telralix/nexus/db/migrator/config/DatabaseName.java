/*
 * Three database names whose toString is lowercase, so CONFIG prints as config.
 */
package com.telralix.nexus.db.migrator.config;

public enum DatabaseName {
  COMPONENT, CONFIG, SECURITY;

  @Override
  public String toString() {
    return name().toLowerCase();
  }
}
