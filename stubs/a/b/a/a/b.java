package a.b.a.a;

import org.scribe.model.Token;

/**
 * Stand-in for the OAuth 1.0a API base under its shortened name, over scribe's DefaultApi10a. The
 * searches it serves are signed with a token the app already holds, so it names no token
 * endpoints.
 */
public class b extends org.scribe.builder.api.DefaultApi10a {

    @Override
    public String getRequestTokenEndpoint() {
        return null;
    }

    @Override
    public String getAccessTokenEndpoint() {
        return null;
    }

    @Override
    public String getAuthorizationUrl(Token requestToken) {
        return null;
    }
}
