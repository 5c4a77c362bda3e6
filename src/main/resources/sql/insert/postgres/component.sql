INSERT INTO ${format}_component (component_id, repository_id, namespace, name, kind, version, attributes, created,
  last_updated)
VALUES (:componentId, :repositoryId, :namespace, :name, :kind, :version, CAST(:attributes AS JSONB), :created,
  :lastUpdated);
