/*
 * Builds content repository entities, skipping a repository when its format is unsupported or when
 * RepositoryUtils marks its name as filtered. The format is looked up by repository name, the key
 * RepositoryProcessor registers formats under. The repository id comes from ComponentIdUtils,
 * using the format and record id. configRepositoryId is the same name-based UUID that
 * RepositoryProcessor gives the repository entity, which links the two rows.
 */
package com.telralix.nexus.db.migrator.processor.content;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.config.Format;
import com.telralix.nexus.db.migrator.entity.ContentRepositoryEntity;
import com.telralix.nexus.db.migrator.item.record.content.ContentRepositoryRecord;
import com.telralix.nexus.db.migrator.processor.AbstractItemProcessor;
import com.telralix.nexus.db.migrator.utils.ComponentIdUtils;
import com.telralix.nexus.db.migrator.utils.RepositoryUtils;

import java.io.IOException;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ContentRepositoryProcessor extends AbstractItemProcessor<ContentRepositoryRecord, ContentRepositoryEntity> {
    public ContentRepositoryProcessor(ObjectMapper objectMapper) {
        super(objectMapper);
    }

    @Override
    public ContentRepositoryEntity process(ContentRepositoryRecord item) throws IOException {
        log.info("Processing: {}", item);

        var repositoryName = item.getRepositoryName();
        var format = RepositoryUtils.getFormatByRepositoryName(repositoryName);

        // Either condition alone filters the record, and the null return tells Spring Batch to
        // drop it.
        if (Format.isNotSupportedFormat(format) || RepositoryUtils.isRepositoryFiltered(repositoryName)) {
            log.info("Filtered {} ContentRepository record {}, Reason - Unsupported format or already filtered repository", repositoryName, item);
            return null;
        }

        var repositoryId = ComponentIdUtils.generateRepositoryId(format, item.getRid());

        return ContentRepositoryEntity.builder()
                .repositoryId(repositoryId)
                .format(format)
                .configRepositoryId(UUID.nameUUIDFromBytes(repositoryName.getBytes()))
                .attributes(convertObjectToString(item.getAttributes()))
                .build();
    }
}
