INSERT INTO tag (id, name, attributes, first_created, last_updated)
VALUES (:id, :name, :attributes, :firstCreated, :lastUpdated);
