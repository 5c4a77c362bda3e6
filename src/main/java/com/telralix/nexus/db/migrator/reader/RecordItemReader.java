/*
 * Replays, one at a time, a record list that an earlier step put into the job execution context.
 */
package com.telralix.nexus.db.migrator.reader;

import com.telralix.nexus.db.migrator.config.Constants;
import com.telralix.nexus.db.migrator.item.record.RecordItem;

import java.util.ArrayList;
import java.util.List;

import lombok.NoArgsConstructor;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.item.ItemReader;

@NoArgsConstructor
public class RecordItemReader implements ItemReader<RecordItem> {

  private List<RecordItem> records = new ArrayList<>();


  @Override
  public RecordItem read() {
    // Takes items from the front, so they come out in list order; null tells Spring Batch that the
    // input has ended.
    return !records.isEmpty() ? records.remove(0) : null;
  }


  @BeforeStep
  public void initRecords(final StepExecution stepExecution) {
    // Replaces the empty default list, so read returns nothing until this hook has run.
    records = (List<RecordItem>) stepExecution.getJobExecution().getExecutionContext().get(Constants.PROPAGATED_RECORDS_PROPERTY_NAME);
  }

}
