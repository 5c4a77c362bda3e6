/*
 * Quartz calendar row: its name and the calendar kept as raw bytes.
 */
package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A quartz calendar.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class QuartzCalendarEntity implements Entity {

  private String calendarName;
  private byte[] calendar;
}
