package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentManager: hands on to the platform's
 * android.app.FragmentManager.
 */
public class FragmentManager {

    final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public Fragment findFragmentById(int id) {
        return (Fragment) platform.findFragmentById(id);
    }
}
