DROP TABLE IF EXISTS docker_foreign_layers;
