INSERT INTO health_check_config (repository_name, enabled)
VALUES (:repositoryName, :enabled);
