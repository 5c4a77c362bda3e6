INSERT INTO user_token (primary_principal, principals, token)
VALUES (:primaryPrincipal, :principals, :token);
