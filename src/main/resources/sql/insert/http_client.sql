INSERT INTO http_client_configuration (connection, proxy, authentication)
VALUES (:connection, :proxy, :authentication);
