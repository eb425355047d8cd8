package icepick;

import android.os.Bundle;

/**
 * Stand-in for Icepick (not served by any registry here). Icepick saves and restores the fields
 * that carry its @State annotation; no field in this app carries it, so both methods keep
 * nothing.
 */
public final class Icepick {

    private Icepick() {
    }

    public static void saveInstanceState(Object target, Bundle state) {
    }

    public static void restoreInstanceState(Object target, Bundle state) {
    }
}
