INSERT INTO role (id, name, description, privileges, roles, read_only)
VALUES (:id, :name, :description, :privileges, :roles, :readOnly);
