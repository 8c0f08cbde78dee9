package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Stand-in for the support library's DialogFragment: a(FragmentManager, String) adds it to the
 * activity, c(Bundle) creates its Dialog, which shows while the fragment is started and removes
 * the fragment when it is dismissed.
 */
public class d extends Fragment implements DialogInterface.OnDismissListener {

    private Dialog dialog;

    public void a(FragmentManager manager, String tag) {
        manager.platform.beginTransaction().add(this, tag).commit();
    }

    public Dialog c(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dialog = c(savedInstanceState);
        dialog.setOnDismissListener(this);
    }

    @Override
    public void c() {
        super.c();
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dismissed) {
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }
}
