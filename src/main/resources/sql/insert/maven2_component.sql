INSERT INTO maven2_component (component_id, repository_id, namespace, name, kind, version, base_version, attributes,
  created, last_updated)
VALUES (:componentId, :repositoryId, :namespace, :name, :kind, :version, :baseVersion, :attributes,
  :created, :lastUpdated);
