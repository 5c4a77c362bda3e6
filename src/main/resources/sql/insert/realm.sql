INSERT INTO realm_configuration (realm_name, position)
VALUES (:realmName, :position);
