// Stand-in for Multidots' FingerPrintAuthCallback (fingerprint-auth library, not available here):
// the results of a fingerprint scan started by FingerPrintAuthHelper.
package com.multidots.fingerprintauth;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Receives the outcome of {@link FingerPrintAuthHelper#startAuth()}.
 */
public interface FingerPrintAuthCallback {

    void onNoFingerPrintHardwareFound();

    void onNoFingerPrintRegistered();

    void onBelowMarshmallow();

    void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject);

    void onAuthFailed(int errorCode, String errorMessage);
}
