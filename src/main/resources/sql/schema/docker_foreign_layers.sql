CREATE TABLE docker_foreign_layers (
  digest VARCHAR(255) PRIMARY KEY,
  url VARCHAR(2048) NOT NULL
);
