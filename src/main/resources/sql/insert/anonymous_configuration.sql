INSERT INTO anonymous_configuration (enabled, user_id, realm_name)
VALUES (:enabled, :userId, :realmName);
