INSERT INTO deployment_id (deployment_id)
VALUES (:deploymentId);
