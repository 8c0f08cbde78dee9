package a.b.e;

import org.scribe.oauth.OAuthService;

/**
 * Stand-in for the OAuth service under its shortened name, handed on to scribe's OAuthService:
 * a(token, request) signs the request.
 */
public class b {

    private final OAuthService service;

    public b(OAuthService service) {
        this.service = service;
    }

    public void a(a.b.d.h token, a.b.d.b request) {
        service.signRequest(token, request);
    }
}
