package a.b.d;

/**
 * Stand-in for the OAuth request under its shortened names, over scribe's OAuthRequest:
 * b(name, value) adds a query parameter, d() is the full URL, j() sends it.
 */
public class b extends org.scribe.model.OAuthRequest {

    public b(i verb, String url) {
        super(org.scribe.model.Verb.valueOf(verb.name()), url);
    }

    public void b(String name, String value) {
        addQuerystringParameter(name, value);
    }

    public String d() {
        return getCompleteUrl();
    }

    public c j() {
        return new c(send());
    }
}
