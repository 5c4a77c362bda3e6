/*
 * Writes the whole chunk to the base trigger writer first. It then splits the chunk by trigger
 * type: CRON triggers go to the cron writer and all others to the simple writer. Every item must
 * be a QuartzTriggerEntity.
 */
package com.telralix.nexus.db.migrator.writer;

import com.telralix.nexus.db.migrator.entity.Entity;
import com.telralix.nexus.db.migrator.entity.QuartzTriggerEntity;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.batch.item.ItemWriter;

/**
 * Writes the trigger rows, then the simple or cron row of each trigger.
 */
@AllArgsConstructor
public class CompositeQuartzTriggerWriter implements ItemWriter<Entity> {

  private static final String CRON = "CRON";

  private final ItemWriter<Entity> triggerWriter;

  private final ItemWriter<Entity> simpleTriggerWriter;

  private final ItemWriter<Entity> cronTriggerWriter;

  @Override
  public void write(List<? extends Entity> items) throws Exception {
    // Base rows go first because the cron and simple trigger rows belong to a base trigger row
    // that must already exist.
    triggerWriter.write(items);
    cronTriggerWriter.write(ofType(items, true));
    simpleTriggerWriter.write(ofType(items, false));
  }

  /**
   * Matches "CRON" exactly; any other type, including null, counts as simple. An empty sublist is
   * still passed to its writer.
   */
  private static List<Entity> ofType(List<? extends Entity> items, boolean cron) {
    return items.stream()
        .filter(item -> CRON.equals(((QuartzTriggerEntity) item).getTriggerType()) == cron)
        .collect(Collectors.toList());
  }
}
