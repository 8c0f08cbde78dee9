package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment under its shortened member names, built on the
 * platform's android.app.Fragment: a(Intent) starts an activity, g() and g(Bundle) get and set
 * the arguments, h() is the activity, a(int) a string, a(LayoutInflater, ViewGroup, Bundle)
 * creates the view and c() runs at start.
 */
public class Fragment extends android.app.Fragment {

    public void a(Intent intent) {
        startActivity(intent);
    }

    public final Bundle g() {
        return getArguments();
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    public final Activity h() {
        return getActivity();
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void c() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        c();
    }
}
