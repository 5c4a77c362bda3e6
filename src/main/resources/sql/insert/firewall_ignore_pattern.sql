INSERT INTO firewall_ignore_patterns (repository_name, pattern)
VALUES (:repositoryName, :pattern);
