package a.b.d;

/**
 * Stand-in for the answer to an OAuth request, over scribe's Response: b() is the body.
 */
public class c {

    private final org.scribe.model.Response response;

    c(org.scribe.model.Response response) {
        this.response = response;
    }

    public String b() {
        return response.getBody();
    }
}
