package com.telralix.nexus.db.migrator.config;

import com.telralix.nexus.db.migrator.MigratorApplication;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Repository formats the migrator knows. A normal run migrates the early access formats, a dev run all of them.
 */
public enum Format {
  MAVEN2(true), NUGET(true), RAW(true), NPM(false), DOCKER(false);

  private final boolean earlyAccess;

  Format(boolean earlyAccess) {
    this.earlyAccess = earlyAccess;
  }

  public static final List<String> SUPPORTED_FORMAT_NAMES = Arrays.stream(values())
      .filter(format -> format.earlyAccess || MigratorApplication.isDevMigration())
      .map(format -> format.name().toLowerCase())
      .collect(Collectors.toList());

  public static boolean isNotSupportedFormat(String format) {
    return format == null || !SUPPORTED_FORMAT_NAMES.contains(format.toLowerCase());
  }
}
