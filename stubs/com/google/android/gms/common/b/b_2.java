package com.google.android.gms.common.b;

/**
 * Stand-in for Play services' connection failure listener.
 */
public interface b_2 {

    void a(com.google.android.gms.common.a_2 result);
}
