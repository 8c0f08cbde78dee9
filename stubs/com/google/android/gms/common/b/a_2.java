package com.google.android.gms.common.b;

import android.os.Bundle;

/**
 * Stand-in for Play services' connection callbacks: a(Bundle) on connecting, e() on losing the
 * connection.
 */
public interface a_2 {

    void a(Bundle connectionHint);

    void e();
}
