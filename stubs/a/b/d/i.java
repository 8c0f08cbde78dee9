package a.b.d;

/**
 * Stand-in for the HTTP verb under its shortened name; each maps onto scribe's Verb of the same
 * name.
 */
public enum i {
    GET
}
