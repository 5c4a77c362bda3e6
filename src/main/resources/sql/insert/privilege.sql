INSERT INTO privilege (id, name, description, type, properties, read_only)
VALUES (:id, :name, :description, :type, :properties, :readOnly);
