package a.b.a;

/**
 * Stand-in for the OAuth service builder under its shortened names, handed on to scribe's
 * ServiceBuilder: a(Class) the API, a(String) the key, b(String) the secret, a() builds.
 */
public class a_2 {

    private final org.scribe.builder.ServiceBuilder builder = new org.scribe.builder.ServiceBuilder();

    public a_2 a(Class<? extends a.b.a.a.b> api) {
        builder.provider(api);
        return this;
    }

    public a_2 a(String apiKey) {
        builder.apiKey(apiKey);
        return this;
    }

    public a_2 b(String apiSecret) {
        builder.apiSecret(apiSecret);
        return this;
    }

    public a.b.e.b a() {
        return new a.b.e.b(builder.build());
    }
}
