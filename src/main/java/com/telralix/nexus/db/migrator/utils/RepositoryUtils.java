/*
 * Holds static, process-wide lookups for the migration: repository name to format, and a set of
 * repository names to filter. Callers fill them with the add methods before querying them.
 */
package com.telralix.nexus.db.migrator.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RepositoryUtils {

  private RepositoryUtils() {
  }

  /**
   * Keys are matched exactly, so unlike filtered names the lookup is case-sensitive; an unknown
   * name yields null.
   */
  private static final Map<String, String> formatByRepositoryName = new HashMap<>();

  // stored in lower case
  private static final Set<String> filteredRepositoryNames = new HashSet<>();

  public static void addFormatByRepositoryName(String repositoryName, String format) {
    log.info("Adding repository name '{}' to format '{}'", repositoryName, format);
    formatByRepositoryName.put(repositoryName, format);
  }

  public static String getFormatByRepositoryName(String repositoryName) {
    String format = formatByRepositoryName.get(repositoryName);
    log.info("Getting format '{}' for repository name '{}'", format, repositoryName);
    return format;
  }

  /**
   * Keeps the text before the first hyphen, e.g. "maven2-hosted" gives "maven2"; a recipe with no
   * hyphen comes back whole.
   */
  public static String getFormatFromRecipe(String repositoryRecipe) {
    return repositoryRecipe.split("-")[0];
  }

  public static void addFilteredRepositoryName(String repositoryName) {
    log.info("Adding filtered repository name '{}'", repositoryName);
    filteredRepositoryNames.add(repositoryName.toLowerCase());
  }

  public static boolean isEachRepositoryFiltered(List<String> repositoryNames) {
    // True as soon as any one name is in the set, compared in lower case; an empty list gives
    // false.
    return repositoryNames.stream().map(String::toLowerCase).anyMatch(filteredRepositoryNames::contains);
  }

  public static boolean isRepositoryFiltered(String repositoryName) {
    return filteredRepositoryNames.contains(repositoryName.toLowerCase());
  }

}
