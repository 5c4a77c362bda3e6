/*
 * Turns a stored date value into an OffsetDateTime. It tries a number, then a Date, then two
 * ISO-8601 text parsers, and falls back to the current UTC time.
 */
package com.telralix.nexus.db.migrator.utils;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Date;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DateParserUtil {

  private DateParserUtil() {
  }

  /**
   * Reads a date kept as epoch milliseconds, a {@link Date} or an ISO-8601 text; anything else gives the current time.
   */
  public static OffsetDateTime parseDateOrNow(Object value) {
    // Any Number goes through longValue, so a fractional value such as 1.9 becomes 1.
    if (value instanceof Number) {
      return ConvertUtils.convertLongToOffsetDateTime(((Number) value).longValue());
    }
    if (value instanceof Date) {
      return ((Date) value).toInstant().atOffset(ZoneOffset.UTC);
    }
    if (value instanceof String) {
      try {
        // This parser needs an offset, as in "2021-03-04T05:06:07+02:00". Text without an offset
        // or zone, such as "2021-03-04T05:06:07", fails both parsers and gives now.
        return OffsetDateTime.parse((String) value);
      }
      catch (DateTimeParseException e) {
        try {
          return Instant.parse((String) value).atOffset(ZoneOffset.UTC);
        }
        catch (DateTimeParseException ignored) {
          log.debug("Unparseable date '{}'", value);
        }
      }
    }
    // Null and values of any other type also end here.
    return OffsetDateTime.now(ZoneOffset.UTC);
  }
}
