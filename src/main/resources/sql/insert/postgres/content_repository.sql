INSERT INTO ${format}_content_repository (repository_id, config_repository_id, attributes)
VALUES (:repositoryId, :configRepositoryId, CAST(:attributes AS JSONB));
