/*
 * Static helpers for converting between representations used in the migration: epoch milliseconds
 * to UTC date-times, objects to and from Java serialization bytes, and Spring Batch job parameters
 * to a plain map.
 */
package com.telralix.nexus.db.migrator.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.JobParameters;

public class ConvertUtils {

  private ConvertUtils() {
  }

  public static OffsetDateTime convertLongToOffsetDateTime(long time) {
    // Interprets the value as milliseconds since the epoch at offset UTC. For example, 0 becomes
    // 1970-01-01T00:00Z.
    return Instant.ofEpochMilli(time).atZone(ZoneOffset.UTC).toOffsetDateTime();
  }

  public static byte[] convertObjectToBytes(Object object) throws IOException {
    try (ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
      // Uses standard Java serialization, so the object graph must be Serializable or writeObject
      // throws.
      ObjectOutputStream objects = new ObjectOutputStream(bytes);
      objects.writeObject(object);
      // Flushing pushes buffered data into the byte stream before toByteArray reads it; without it
      // the result could be incomplete.
      objects.flush();
      return bytes.toByteArray();
    }
  }

  public static Object convertBytesToObject(byte[] bytes) throws IOException, ClassNotFoundException {
    try (
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        ObjectInput objectInput = new ObjectInputStream(inputStream)
    ) {
      return objectInput.readObject();
    }
  }

  public static Map<String, JobParameter> convertJobParametersToMap(JobParameters jobParameters) {
    // Removes the first hyphen in each key, so "-format" becomes "format". A hyphen elsewhere is
    // removed too: "a-b" becomes "ab". If two keys collapse to the same name, for example "-x" and
    // "x", Collectors.toMap throws IllegalStateException.
    return jobParameters.getParameters().entrySet().stream().collect(Collectors.toMap(entry -> entry.getKey().replaceFirst("-", ""), Map.Entry::getValue));
  }

}
