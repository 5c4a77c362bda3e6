/*
 * Groups a chunk of component entities by format and writes each group through one shared JDBC
 * writer. Its SQL is rebuilt from the template for every group, so the template itself is never
 * changed and each setSql must precede the write it serves.
 */
package com.telralix.nexus.db.migrator.writer;

import com.telralix.nexus.db.migrator.entity.ComponentEntity;
import com.telralix.nexus.db.migrator.entity.Entity;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.batch.item.ItemWriter;
import org.springframework.batch.item.database.JdbcBatchItemWriter;

/**
 * Writes components grouped by format, putting the format into the insert statement.
 */
@AllArgsConstructor
public class ComponentWriter implements ItemWriter<Entity> {

    private final JdbcBatchItemWriter<Entity> componentJdbcWriter;

    private final String insertSql;

    @Override
    public void write(List<? extends Entity> items) throws Exception {

        // Every item must be a ComponentEntity, or the cast throws; an empty chunk yields no
        // groups and no writes.
        Map<String, List<ComponentEntity>> components = items.stream().map(ComponentEntity.class::cast)
            .collect(Collectors.groupingBy(ComponentEntity::getFormat));

        for (Map.Entry<String, List<ComponentEntity>> entry : components.entrySet()) {
            writeByFormat(entry.getKey(), entry.getValue());
        }

    }

    private void writeByFormat(String format, List<ComponentEntity> items) throws Exception {

        // Each literal "${format}" in the template becomes this group's format, for example "npm".
        componentJdbcWriter.setSql(insertSql.replace("${format}", format));
        componentJdbcWriter.write(items);
    }

}
