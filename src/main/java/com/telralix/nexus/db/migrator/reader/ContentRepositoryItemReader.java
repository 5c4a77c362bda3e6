/*
 * Reuses the parser and mapper of ComponentItemReader but returns only ContentRepositoryRecord
 * items, skipping every other record.
 */
package com.telralix.nexus.db.migrator.reader;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.item.record.RecordItem;
import com.telralix.nexus.db.migrator.item.record.content.ContentRepositoryRecord;

/**
 * Reads only the buckets of the component file; the component reader counts them.
 */
public class ContentRepositoryItemReader extends ComponentItemReader {

  public ContentRepositoryItemReader(ObjectMapper mapper) {
    super(mapper);
  }

  @Override
  public RecordItem read() throws Exception {
    // Each record is read in full before the next token is taken; a null parser or the end of
    // input ends the reading with null.
    while (parser != null && parser.nextToken() != null) {
      RecordItem item = mapper.readValue(parser, RecordItem.class);
      if (item instanceof ContentRepositoryRecord) {
        return item;
      }
    }
    return null;
  }
}
