CREATE TABLE deployment_id (
  deployment_id VARCHAR(200) NOT NULL,
  PRIMARY KEY (deployment_id)
);

CREATE TABLE capability_storage_item (
  id UUID NOT NULL,
  type VARCHAR(200) NOT NULL,
  enabled BOOLEAN NOT NULL,
  notes VARCHAR,
  properties ${json},
  PRIMARY KEY (id)
);

CREATE TABLE ldap_configuration (
  id UUID NOT NULL,
  name VARCHAR(200) NOT NULL,
  connection ${json},
  mapping ${json},
  PRIMARY KEY (id)
);

CREATE TABLE saml_configuration (
  entity_id VARCHAR(200) NOT NULL,
  idp_metadata VARCHAR,
  attributes ${json},
  PRIMARY KEY (entity_id)
);

CREATE TABLE saml_user (
  id VARCHAR(200) NOT NULL,
  first_name VARCHAR(200),
  last_name VARCHAR(200),
  email VARCHAR(200),
  status VARCHAR(200),
  PRIMARY KEY (id)
);

CREATE TABLE security_user (
  id VARCHAR(200) NOT NULL,
  first_name VARCHAR(200),
  last_name VARCHAR(200),
  email VARCHAR(200),
  status VARCHAR(200),
  password VARCHAR,
  PRIMARY KEY (id)
);

CREATE TABLE routing_rule (
  id UUID NOT NULL,
  name VARCHAR(200) NOT NULL,
  description VARCHAR,
  mode VARCHAR(200),
  matchers ${json},
  PRIMARY KEY (id)
);

CREATE TABLE repository (
  id UUID NOT NULL,
  name VARCHAR(200) NOT NULL,
  recipe_name VARCHAR(200) NOT NULL,
  online BOOLEAN NOT NULL,
  routing_rule_id UUID,
  attributes ${json},
  PRIMARY KEY (id)
);

CREATE TABLE blob_store_configuration (
  name VARCHAR(200) NOT NULL,
  type VARCHAR(200) NOT NULL,
  attributes ${json},
  PRIMARY KEY (name)
);

CREATE TABLE realm_configuration (
  realm_name VARCHAR(200) NOT NULL,
  position INT NOT NULL,
  PRIMARY KEY (realm_name)
);

CREATE TABLE role (
  id VARCHAR(200) NOT NULL,
  name VARCHAR(200) NOT NULL,
  description VARCHAR,
  privileges ${json},
  roles ${json},
  read_only BOOLEAN NOT NULL,
  PRIMARY KEY (id)
);

CREATE TABLE user_role_mapping (
  user_id VARCHAR(200) NOT NULL,
  source VARCHAR(200) NOT NULL,
  roles ${json},
  PRIMARY KEY (user_id, source)
);

CREATE TABLE email_configuration (
  enabled BOOLEAN NOT NULL,
  host VARCHAR(200),
  port INT NOT NULL,
  username VARCHAR(200),
  password VARCHAR,
  from_address VARCHAR(200),
  subject_prefix VARCHAR(200),
  start_tls_enabled BOOLEAN NOT NULL,
  start_tls_required BOOLEAN NOT NULL,
  ssl_on_connect_enabled BOOLEAN NOT NULL,
  ssl_check_server_identity_enabled BOOLEAN NOT NULL,
  nexus_trust_store_enabled BOOLEAN NOT NULL
);

CREATE TABLE cleanup_policy (
  name VARCHAR(200) NOT NULL,
  notes VARCHAR,
  format VARCHAR(200),
  mode VARCHAR(200),
  criteria ${json},
  PRIMARY KEY (name)
);

CREATE TABLE firewall_ignore_patterns (
  repository_name VARCHAR(200) NOT NULL,
  pattern VARCHAR(200) NOT NULL,
  PRIMARY KEY (repository_name, pattern)
);

CREATE TABLE privilege (
  id VARCHAR(200) NOT NULL,
  name VARCHAR(200) NOT NULL,
  description VARCHAR,
  type VARCHAR(200) NOT NULL,
  properties ${json},
  read_only BOOLEAN NOT NULL,
  PRIMARY KEY (id)
);

CREATE TABLE http_client_configuration (
  connection ${json},
  proxy ${json},
  authentication ${json}
);

CREATE TABLE selector_selector (
  name VARCHAR(200) NOT NULL,
  type VARCHAR(200) NOT NULL,
  description VARCHAR,
  attributes ${json},
  PRIMARY KEY (name)
);

CREATE TABLE script (
  name VARCHAR(200) NOT NULL,
  type VARCHAR(200) NOT NULL,
  content VARCHAR,
  PRIMARY KEY (name)
);

CREATE TABLE anonymous_configuration (
  enabled BOOLEAN NOT NULL,
  user_id VARCHAR(200) NOT NULL,
  realm_name VARCHAR(200) NOT NULL
);

CREATE TABLE key_store_data (
  name VARCHAR(200) NOT NULL,
  bytes BYTEA,
  PRIMARY KEY (name)
);

CREATE TABLE api_key (
  domain VARCHAR(200) NOT NULL,
  primary_principal VARCHAR(200) NOT NULL,
  principals BYTEA,
  token VARCHAR(200) NOT NULL,
  PRIMARY KEY (domain, primary_principal)
);

CREATE TABLE user_token (
  primary_principal VARCHAR(200) NOT NULL,
  principals BYTEA,
  token VARCHAR(200) NOT NULL,
  PRIMARY KEY (primary_principal)
);

CREATE TABLE health_check_config (
  repository_name VARCHAR(200) NOT NULL,
  enabled BOOLEAN NOT NULL,
  PRIMARY KEY (repository_name)
);

CREATE TABLE replication_connection (
  id VARCHAR(200) NOT NULL,
  name VARCHAR(200) NOT NULL,
  source_repository_name VARCHAR(200),
  destination_repository_name VARCHAR(200),
  PRIMARY KEY (id)
);

CREATE TABLE change_repo_blobstore (
  repository_name VARCHAR(200) NOT NULL,
  source_blob_store_name VARCHAR(200),
  target_blob_store_name VARCHAR(200),
  PRIMARY KEY (repository_name)
);
