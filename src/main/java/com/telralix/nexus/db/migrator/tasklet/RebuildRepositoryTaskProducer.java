/*
 * For each entry of TASKS, writes a Quartz job detail under a fresh UUID name, then a trigger with
 * the same name. Both use GROUP and carry the same serialized job data. The two writers are given
 * at construction, and the job detail always goes before its trigger. All triggers share one start
 * time taken when execute begins, and none repeats.
 */
package com.telralix.nexus.db.migrator.tasklet;

import com.telralix.nexus.db.migrator.entity.Entity;
import com.telralix.nexus.db.migrator.entity.QuartzJobDetailEntity;
import com.telralix.nexus.db.migrator.entity.QuartzTriggerEntity;
import com.telralix.nexus.db.migrator.utils.ConvertUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.ItemWriter;
import org.springframework.batch.repeat.RepeatStatus;

/**
 * Writes the 'Rebuild repository browse' and 'Rebuild repository search' tasks of all repositories, with a trigger
 * that fires them once when Nexus Repository next starts.
 */
@Slf4j
@RequiredArgsConstructor
public class RebuildRepositoryTaskProducer implements Tasklet {

  /**
   * Class name stored in each job detail; the scheduler loads this class to run the task.
   */
  private static final String TASK_JOB_CLASS = "org.sonatype.nexus.quartz.internal.task.QuartzTaskJob";

  private static final String GROUP = "nexus";

  /**
   * Keys are the task type ids, stored as '.typeId'. Values are the names, stored as the
   * description and as '.name'. Map.of gives no fixed iteration order, so the two tasks may be
   * created in either order.
   */
  private static final Map<String, String> TASKS = Map.of(
      "create.browse.nodes", "Rebuild repository browse",
      "repository.rebuild-index", "Rebuild repository search");

  private final ItemWriter<Entity> jobDetailWriter;

  private final ItemWriter<Entity> triggerWriter;

  @Override
  public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
    long now = System.currentTimeMillis();
    for (Map.Entry<String, String> task : TASKS.entrySet()) {
      // One UUID serves as job name, trigger name and '.id', which ties the three together.
      String jobName = UUID.randomUUID().toString();
      byte[] jobData = jobData(jobName, task.getKey(), task.getValue());
      jobDetailWriter.write(List.of(QuartzJobDetailEntity.builder()
          .jobName(jobName)
          .jobGroup(GROUP)
          .description(task.getValue())
          .jobClassName(TASK_JOB_CLASS)
          .durable(true)
          .jobData(jobData)
          .build()));
      // Written after the job detail so that the trigger's job name and group point to a row that
      // exists. nextFireTime and startTime equal now, and repeat count, interval and times
      // triggered are all zero, so the trigger is due at once and fires a single time. A
      // prevFireTime of -1 marks no previous firing.
      triggerWriter.write(List.of(QuartzTriggerEntity.builder()
          .triggerName(jobName)
          .triggerGroup(GROUP)
          .jobName(jobName)
          .jobGroup(GROUP)
          .description(task.getValue())
          .nextFireTime(now)
          .prevFireTime(-1L)
          .priority(5)
          .triggerState("WAITING")
          .triggerType("SIMPLE")
          .startTime(now)
          .endTime(0L)
          .misfireInstr(0)
          .jobData(jobData)
          .repeatCount(0L)
          .repeatInterval(0L)
          .timesTriggered(0L)
          .build()));
      log.info("Created the task '{}'", task.getValue());
    }
    return RepeatStatus.FINISHED;
  }

  /**
   * Builds the task's configuration map from its id, type id and name, with the task enabled, "*"
   * as repository name and a "now" schedule type. ConvertUtils turns the map into the stored
   * bytes.
   */
  private static byte[] jobData(String id, String typeId, String name) throws IOException {
    Map<String, String> jobData = new HashMap<>();
    jobData.put(".id", id);
    jobData.put(".typeId", typeId);
    jobData.put(".name", name);
    jobData.put(".enabled", "true");
    jobData.put("repositoryName", "*");
    jobData.put("schedule.type", "now");
    return ConvertUtils.convertObjectToBytes(jobData);
  }
}
