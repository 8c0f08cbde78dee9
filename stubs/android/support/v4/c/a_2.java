package android.support.v4.c;

/**
 * Stand-in for the support library's map class whose class object g locks on while it touches its
 * shared array caches; no member of it is called.
 */
class a_2 {
}
