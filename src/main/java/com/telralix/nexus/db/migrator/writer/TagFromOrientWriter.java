/*
 * Writes a chunk of tag entities in one JDBC batch, then, for each tag in chunk order, looks up
 * its component-tag relations through ComponentIdUtils and hands them to a second writer. Tags are
 * written before their relations, and a tag with no relations found is skipped.
 */
package com.telralix.nexus.db.migrator.writer;

import com.telralix.nexus.db.migrator.entity.ComponentTagEntity;
import com.telralix.nexus.db.migrator.entity.Entity;
import com.telralix.nexus.db.migrator.entity.TagFromOrientEntity;
import com.telralix.nexus.db.migrator.utils.ComponentIdUtils;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.batch.item.ItemWriter;
import org.springframework.batch.item.database.JdbcBatchItemWriter;

/**
 * Writes the tags and then the component-tag relations of each written tag.
 */
@AllArgsConstructor
public class TagFromOrientWriter implements ItemWriter<Entity> {

    private final JdbcBatchItemWriter<Entity> tagJdbcWriter;

    private final ItemWriter<Entity> componentTagWriter;


    @Override
    public void write(List<? extends Entity> items) throws Exception {

        tagJdbcWriter.write(items);
        // Items must be TagFromOrientEntity instances; their ids drive the relation lookups below.
        List<Integer> tagIds = items.stream()
            .map(TagFromOrientEntity.class::cast)
            .map(TagFromOrientEntity::getId)
            .collect(Collectors.toList());

        for (int tagId : tagIds) {
            writeComponentTags(tagId);
        }
    }

    private void writeComponentTags(int tagId) throws Exception {
        List<ComponentTagEntity> componentTagEntities = ComponentIdUtils.getComponentTagEntities(tagId);
        // A null result means no relations for this tag, so nothing is written for it.
        if (componentTagEntities != null) {
            componentTagWriter.write(componentTagEntities);
        }
    }

}
