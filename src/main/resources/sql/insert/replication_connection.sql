INSERT INTO replication_connection (id, name, source_repository_name, destination_repository_name)
VALUES (:id, :name, :sourceRepositoryName, :destinationRepositoryName);
