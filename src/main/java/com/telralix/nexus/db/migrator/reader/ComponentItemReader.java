/*
 * Streams component records from a JSON file whose path is read from the job execution context,
 * for a Spring Batch step. beforeStep opens the file and positions the shared parser just past the
 * "records" field name, so it must run before read. read then deserializes one RecordItem per call
 * and skips ContentRepositoryRecord entries. afterStep closes the parser and adds the number of
 * items it saw to the job-wide record total.
 */
package com.telralix.nexus.db.migrator.reader;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.config.Constants;
import com.telralix.nexus.db.migrator.item.record.RecordItem;
import com.telralix.nexus.db.migrator.item.record.content.ContentRepositoryRecord;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemReader;

@Slf4j
public class ComponentItemReader implements ItemReader<RecordItem>, StepExecutionListener  {

  /**
   * Used both to build the streaming parser and to bind each record object read from it.
   */
  protected ObjectMapper mapper;

  /**
   * Stays null until beforeStep opens the file; read returns null while it is null.
   */
  protected JsonParser parser;

  /**
   * Counts every deserialized item, including the skipped ContentRepositoryRecord ones.
   */
  private int processedComponentsCount = 0;

  public ComponentItemReader(ObjectMapper mapper) {
    this.mapper = mapper;
  }

  @Override
  public RecordItem read() throws Exception {
    // Loops so that a skipped content record moves straight on to the next one instead of ending
    // the read.
    while (parser != null && parser.nextToken() != null) {
      RecordItem item = mapper.readValue(parser, RecordItem.class);
      if (item != null) {
        if (!(item instanceof ContentRepositoryRecord)) {
          processedComponentsCount++;
          return item;
        }
        processedComponentsCount++;
      }
    }
    return null;
  }

  @Override
  public void beforeStep(StepExecution stepExecution) {
    ExecutionContext executionContext = stepExecution.getJobExecution().getExecutionContext();
    String componentFilePath = executionContext.getString(Constants.CONTEXT_PARAMETER_COMPONENT_FILE_PROPERTY_NAME);
    moveTokenToRecordsList(componentFilePath);
  }

  @Override
  @SneakyThrows
  public ExitStatus afterStep(StepExecution stepExecution) {
    if (parser != null) {
      parser.close();
    }
    ExecutionContext executionContext = stepExecution.getJobExecution().getExecutionContext();
    int processedCount = executionContext.getInt(Constants.NUMBER_OF_RECORDS_TO_PROCESS);
    // Adds to the existing total rather than overwriting it, e.g. 10 already recorded plus 3 read
    // here stores 13.
    executionContext.put(Constants.NUMBER_OF_RECORDS_TO_PROCESS, processedCount + processedComponentsCount);
    return ExitStatus.COMPLETED;
  }

  private void moveTokenToRecordsList(String componentFilePath) {
    try {
      parser = mapper.getFactory().createParser(new File(componentFilePath));
      String currentName;
      // Matches the first "records" name at any nesting depth, and throws if the file ends before
      // one appears.
      do {
        if (parser.nextToken() == null) {
          throw new EOFException("No records in " + componentFilePath);
        }
        currentName = parser.getCurrentName();
      } while (!"records".equals(currentName));
      // Steps past the field name onto its value, so the token read() first advances from is that
      // value.
      parser.nextToken();
    } catch (IOException e) {
      log.error("Unable to parse a component file. {}", e.getMessage());
      throw new UncheckedIOException(e);
    }
  }

}
