package a.b.d;

/**
 * Stand-in for the OAuth token under its shortened name: scribe's Token.
 */
public class h extends org.scribe.model.Token {

    public h(String token, String secret) {
        super(token, secret);
    }
}
