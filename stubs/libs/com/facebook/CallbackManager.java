// Stand-in for the Facebook SDK's CallbackManager (sign-in service, not available here): the
// sign-in result is delivered directly by LoginManager, so there is nothing to route here.
package com.facebook;

import android.content.Intent;

/**
 * Receives activity results for the SDK; this stand-in never has any pending.
 */
public class CallbackManager {

    private CallbackManager() {
    }

    /** Returns false: no activity result belongs to this stand-in. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Makes CallbackManager instances. */
    public static class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
