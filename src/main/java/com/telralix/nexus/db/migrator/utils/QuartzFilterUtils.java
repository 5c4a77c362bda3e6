/*
 * Decides which Quartz jobs and triggers the migration skips. Job names are registered in a shared
 * static set and checked by name. Repository filtering splits the job's repositoryName value and
 * hands the list to RepositoryUtils.isEachRepositoryFiltered. Each check has one overload for a
 * plain string map and one for a Quartz JobDataMap, with the same logic in both.
 */
package com.telralix.nexus.db.migrator.utils;

import com.telralix.nexus.db.migrator.config.Format;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.quartz.JobDataMap;

public class QuartzFilterUtils {

  /**
   * The key includes the leading dot, so it must match the job data key exactly.
   */
  private static final String TYPE_ID_ATTRIBUTE = ".typeId";
  private static final String SCHEDULE_TYPE_ATTRIBUTE = "schedule.type";
  private static final String SCHEDULE_TYPE_ATTRIBUTE_NOW = "now";
  private static final String REPOSITORY_NAME_ATTRIBUTE = "repositoryName";
  private static final String REPOSITORY_TASK_TYPE = "repository";
  private static final String MOVE_NAME_ATTRIBUTE = "move";
  private static final String TRIGGER_STATE_BLOCKED = "BLOCKED";
  private static final String TRIGGER_STATE_WAITING = "WAITING";

  /**
   * Shared for the whole process; names added here stay filtered for all later calls.
   */
  private static final Set<String> filteredJobNames = new HashSet<>();

  private QuartzFilterUtils() {
  }

  public static void addFilteredJobName(String jobName) {
    filteredJobNames.add(jobName);
  }

  public static boolean isJobFiltered(String jobName) {
    return filteredJobNames.contains(jobName);
  }

  public static boolean containsFilteredRepository(Map<String, String> jobData) {
    if (jobData.containsKey(REPOSITORY_NAME_ATTRIBUTE)) {
      // Splits on commas without trimming, so "a, b" yields "a" and " b".
      String[] repositoryNames = jobData.get(REPOSITORY_NAME_ATTRIBUTE).split(",");
      return RepositoryUtils.isEachRepositoryFiltered(Arrays.asList(repositoryNames));
    }
    return false;
  }

  public static boolean containsFilteredRepository(JobDataMap jobData) {
    if (jobData.containsKey(REPOSITORY_NAME_ATTRIBUTE)) {
      String[] repositoryNames = jobData.getString(REPOSITORY_NAME_ATTRIBUTE).split(",");
      return RepositoryUtils.isEachRepositoryFiltered(Arrays.asList(repositoryNames));
    }
    return false;
  }

  public static boolean shouldTaskBeSkipped(Map<String, String> jobData, boolean contentMigration) {
    if (jobData.containsKey(TYPE_ID_ATTRIBUTE)) {
      // The dot-split type id is used for the decision. For example, "repository.maven.hosted"
      // becomes ["repository", "maven", "hosted"].
      String[] typeIdItems = jobData.get(TYPE_ID_ATTRIBUTE).split("\\.");
      return shouldTaskBeSkipped(typeIdItems, contentMigration);
    }
    return false;
  }

  public static boolean shouldTaskBeSkipped(JobDataMap jobData, boolean contentMigration) {
    if (jobData.containsKey(TYPE_ID_ATTRIBUTE)) {
      String[] typeIdItems = jobData.getString(TYPE_ID_ATTRIBUTE).split("\\.");
      return shouldTaskBeSkipped(typeIdItems, contentMigration);
    }
    return false;
  }

  private static boolean shouldTaskBeSkipped(String[] typeIdItems, boolean contentMigration) {
    // first item is the task type, second one the format or action
    if (typeIdItems.length < 2) {
      return false;
    }
    // Only the first two items matter. "repository.move" is excluded from repository tasks, and
    // any type id with fewer than two items was already kept above.
    boolean isRepositoryTask = REPOSITORY_TASK_TYPE.equals(typeIdItems[0]) && !MOVE_NAME_ATTRIBUTE.equals(typeIdItems[1]);
    // Maps the literal "maven" to the MAVEN2 enum name. Every other value passes through unchanged
    // and case-sensitive.
    String format = typeIdItems[1].equals("maven") ? Format.MAVEN2.name() : typeIdItems[1];
    // Without content migration every repository task is skipped. With it, only those whose format
    // Format.isNotSupportedFormat reports are skipped.
    return isRepositoryTask && (!contentMigration || Format.isNotSupportedFormat(format));
  }

  public static boolean shouldTriggerBeSkipped(String triggerState, Map<String, String> jobDataMap) {
    // Skips a trigger only when its state is WAITING or BLOCKED and its schedule.type is exactly
    // "now". Any other state or schedule type keeps the trigger.
    return isWaitingOrBlockedStatus(triggerState) && jobDataMap.containsKey(SCHEDULE_TYPE_ATTRIBUTE) && SCHEDULE_TYPE_ATTRIBUTE_NOW.equals(jobDataMap.get(SCHEDULE_TYPE_ATTRIBUTE));
  }

  public static boolean shouldTriggerBeSkipped(String triggerState, JobDataMap jobDataMap) {
    return isWaitingOrBlockedStatus(triggerState) && jobDataMap.containsKey(SCHEDULE_TYPE_ATTRIBUTE) && SCHEDULE_TYPE_ATTRIBUTE_NOW.equals(jobDataMap.getString(SCHEDULE_TYPE_ATTRIBUTE));
  }

  private static boolean isWaitingOrBlockedStatus(String triggerState) {
    return TRIGGER_STATE_BLOCKED.equals(triggerState) || TRIGGER_STATE_WAITING.equals(triggerState);
  }

}
