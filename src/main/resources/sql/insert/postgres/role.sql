INSERT INTO role (id, name, description, privileges, roles, read_only)
VALUES (:id, :name, :description, CAST(:privileges AS JSONB), CAST(:roles AS JSONB), :readOnly);
