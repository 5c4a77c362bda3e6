INSERT INTO api_key (domain, primary_principal, principals, token)
VALUES (:domain, :primaryPrincipal, :principals, :token);
