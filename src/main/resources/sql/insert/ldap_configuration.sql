INSERT INTO ldap_configuration (id, name, connection, mapping)
VALUES (:id, :name, :connection, :mapping);
