INSERT INTO ldap_configuration (id, name, connection, mapping)
VALUES (:id, :name, CAST(:connection AS JSONB), CAST(:mapping AS JSONB));
