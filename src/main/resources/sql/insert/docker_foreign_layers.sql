INSERT INTO docker_foreign_layers (digest, url)
VALUES (:digest, :url);
