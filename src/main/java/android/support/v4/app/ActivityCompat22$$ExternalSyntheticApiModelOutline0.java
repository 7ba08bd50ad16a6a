/*
 * Static factory methods wrap a Signature, Cipher or Mac in a FingerprintManager.CryptoObject, and
 * one further method does nothing.
 */
package android.support.v4.app;

import android.hardware.fingerprint.FingerprintManager;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public final class ActivityCompat22$$ExternalSyntheticApiModelOutline0 {
    public static FingerprintManager.CryptoObject createCryptoObject(Signature signature) {
        return new FingerprintManager.CryptoObject(signature);
    }

    /**
     * The three overloads differ only in which primitive the CryptoObject holds, and each passes
     * the caller's object straight to the constructor.
     */
    public static FingerprintManager.CryptoObject createCryptoObject(Cipher cipher) {
        return new FingerprintManager.CryptoObject(cipher);
    }

    public static FingerprintManager.CryptoObject createCryptoObject(Mac mac) {
        return new FingerprintManager.CryptoObject(mac);
    }

    public static void doNothing() {
    }
}
