/*
 * Logs Spring Batch step progress after each chunk, once the step's read count reaches a multiple
 * of ten chunks.
 */
package com.telralix.nexus.db.migrator.listener;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.ChunkListener;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;

@PropertySource("classpath:application.properties")
@Slf4j
public class ProcessChunkListener implements ChunkListener {

  /**
   * Defaults to 10 when chunk.size is unset, making the logging interval 100 reads.
   */
  @Value("${chunk.size:10}")
  private int chunkSize;

  @Override
  public void beforeChunk(ChunkContext context) {
  }

  @Override
  public void afterChunk(ChunkContext context) {
    int count = context.getStepContext().getStepExecution().getReadCount();
    int loggingInterval = chunkSize * 10;
    // Counts between intervals, such as 205 with interval 100, log nothing.
    if (count % loggingInterval == 0) {
      log.info("Step progress: {} records processed", count);
    }
  }

  @Override
  public void afterChunkError(ChunkContext context) {
  }
}
