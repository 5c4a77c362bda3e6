package com.telralix.nexus.db.migrator.writer;

import com.telralix.nexus.db.migrator.exception.ProcessingException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.step.skip.SkipPolicy;
import org.springframework.dao.DataIntegrityViolationException;

/**
 * Skips an item whose write hit a data error (a duplicate, a value the column refuses); never a
 * {@link ProcessingException}.
 */
@Slf4j
public class WriterSkipPolicy implements SkipPolicy {

  @Override
  public boolean shouldSkip(Throwable t, int skipCount) {
    if (t instanceof DataIntegrityViolationException) {
      log.warn("Skipped a record: {}", t.getMessage());
      return true;
    }
    return false;
  }
}
