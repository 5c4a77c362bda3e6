package com.telralix.nexus.db.migrator.utils;

import java.util.Map;

public class ProcessingUtils {

  private ProcessingUtils() {
  }

  /**
   * Gives the kind kept under the format's attributes, e.g. attributes.maven2.asset_kind, or an empty kind.
   */
  public static String getKind(Map<String, Object> attributes, String format, String key) {
    Object formatAttributes = attributes == null ? null : attributes.get(format);
    if (formatAttributes instanceof Map && ((Map<?, ?>) formatAttributes).get(key) != null) {
      return ((Map<?, ?>) formatAttributes).get(key).toString();
    }
    return "";
  }
}
