// Stand-in for Multidots' FingerPrintAuthHelper (fingerprint-auth library, not available here):
// runs one scan through the platform FingerprintManager and reports to a FingerPrintAuthCallback.
package com.multidots.fingerprintauth;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Starts and stops fingerprint scans for one callback.
 */
public class FingerPrintAuthHelper {

    /** Error code passed to onAuthFailed when a finger was read but not recognised. */
    public static final int ERROR_NOT_RECOGNISED = -1;

    private final Context context;
    private final FingerPrintAuthCallback callback;
    private CancellationSignal cancellationSignal;

    private FingerPrintAuthHelper(Context context, FingerPrintAuthCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static FingerPrintAuthHelper getHelper(Context context,
                                                  FingerPrintAuthCallback callback) {
        return new FingerPrintAuthHelper(context, callback);
    }

    /**
     * Checks the scanner and, when a finger is enrolled, starts listening; the result reaches the
     * callback.
     */
    public void startAuth() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onBelowMarshmallow();
            return;
        }
        FingerprintManager manager =
                (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (manager == null || !manager.isHardwareDetected()) {
            callback.onNoFingerPrintHardwareFound();
            return;
        }
        if (!manager.hasEnrolledFingerprints()) {
            callback.onNoFingerPrintRegistered();
            return;
        }
        stopAuth();
        cancellationSignal = new CancellationSignal();
        manager.authenticate(null, cancellationSignal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(
                            FingerprintManager.AuthenticationResult result) {
                        callback.onAuthSuccess(result.getCryptoObject());
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onAuthFailed(ERROR_NOT_RECOGNISED, "Fingerprint not recognised");
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        callback.onAuthFailed(errorCode,
                                errString == null ? null : errString.toString());
                    }
                }, null);
    }

    /** Cancels a running scan, if any. */
    public void stopAuth() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
