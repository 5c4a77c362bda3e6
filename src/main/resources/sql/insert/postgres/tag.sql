INSERT INTO tag (id, name, attributes, first_created, last_updated)
VALUES (:id, :name, CAST(:attributes AS JSONB), :firstCreated, :lastUpdated);
