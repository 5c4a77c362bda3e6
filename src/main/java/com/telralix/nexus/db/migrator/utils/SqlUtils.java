/*
 * Reads a SQL script from the classpath as UTF-8 text and closes the stream in every case. Any
 * read failure, such as a missing resource, becomes a ProcessingException that names the path.
 */
package com.telralix.nexus.db.migrator.utils;

import com.telralix.nexus.db.migrator.exception.ProcessingException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;

public class SqlUtils {

  private SqlUtils() {
  }

  public static String readSqlFromFile(String classpathPath) {
    try (InputStream inputStream = new ClassPathResource(classpathPath).getInputStream()) {
      return StreamUtils.copyToString(inputStream, StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new ProcessingException("Unable to read the SQL script " + classpathPath + ": " + e.getMessage());
    }
  }
}
