/*
 * Verifies keys that are Base64 RSA SHA-256 signatures over a challenge string made of origin, a
 * fixed salt and a feature name. A key may carry a decimal timestamp and a trailing "t" after its
 * signature part. The public check rejects null or empty inputs and short keys. For a timed key it
 * checks expiry and adds the timestamp to the challenge. It then verifies the signature part
 * against a given public key or the built-in one.
 */
package com.zebra.ds.browserprint.keyvalidator;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Calendar;

public class KeyValidator {
    public static final String SALT = "YOUR_SALT_HERE";
    public static final String PUB_CERT = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIuj2A0LrdG2yWcSUH9IA1O1LQypTxNTUcbd+Hl6F2YT+wQ/teY2Wt6HQGLIoCSy6Wz/3ibyjgcrC1DgTazkkokCAwEAAQ";

    /**
     * Length of the signature part; 86 Base64 characters decode to 64 bytes, and anything after
     * them is a suffix.
     */
    public static final int KEY_LENGTH = 86;

    public static String GenerateChallenge(String origin, String feature)
    {
        return origin + SALT + feature;
    }

    public static String GenerateChallenge(String origin, String feature, Long timestamp)
    {
        // The timestamp is concatenated as decimal digits, so origin "a", feature "f" and 12345
        // give "a" + SALT + "f12345".
        return origin + SALT + feature + timestamp;
    }

    public static PublicKey GetBrowserPrintPublicKey() throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        return GetRSAPublicKeyFromString(PUB_CERT);
    }

    public static PublicKey GetRSAPublicKeyFromString(String sharedKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        // Expects Base64 of a DER X.509 public key; malformed Base64 throws
        // IllegalArgumentException instead of a checked exception.
        byte[] bytesShared = Base64.getDecoder().decode(sharedKey);
        X509EncodedKeySpec specShared = new X509EncodedKeySpec(bytesShared);
        KeyFactory factoryShared = KeyFactory.getInstance("RSA");
        PublicKey key = factoryShared.generatePublic(specShared);
        return key;
    }

    private static boolean IsKeyValid(PublicKey publicKey, String challenge, String key) throws
            InvalidKeyException, SignatureException, NoSuchAlgorithmException {
        // Uses the platform default charset to turn the challenge into bytes.
        byte[] bytesDr = challenge.getBytes();

        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initVerify(publicKey);
        sig.update(bytesDr);

        byte[] keyBytes = Base64.getDecoder().decode(key);
        boolean sigRet = sig.verify(keyBytes);
        return sigRet;
    }

    public static boolean IsKeyValid(PublicKey publicKey, String origin,
                                     String feature, String key) throws
            SignatureException, NoSuchAlgorithmException, InvalidKeyException {
        if(publicKey == null)
            return false;

        if(origin == null || origin.isEmpty())
            return false;

        if(feature == null || feature.isEmpty())
            return false;

        // Rejecting short keys here keeps the later substring from throwing.
        if(key == null || key.length() < KEY_LENGTH)
            return false;

        String challenge = GenerateChallenge(origin, feature);

        //check for time out
        if (key.endsWith("t")) {
            // Expiry is judged in whole days, so a timed key is accepted until at least one full
            // day past its timestamp.
            if (GetTimeLeftForKey(key) < 0)
                return false;

            long timestamp = GetTimeStampFromKey(key);
            // Because the timestamp is inside the signed challenge, editing the suffix makes
            // verification fail.
            challenge = GenerateChallenge(origin, feature, timestamp);
        }

        key = key.substring(0, KEY_LENGTH); // Support key suffix

        return IsKeyValid(publicKey, challenge, key);
    }

    public static boolean IsKeyValid(String origin,
                                     String feature, String key) throws
            SignatureException, NoSuchAlgorithmException,
            InvalidKeyException, InvalidKeySpecException {
        return IsKeyValid(GetBrowserPrintPublicKey(), origin, feature, key);
    }

    public static boolean IsTemporaryKey(String key)
    {
        return key.endsWith("t") && key.length() > KEY_LENGTH;
    }

    public static boolean HasTemporaryKeyExpired(String key)
    {
        return GetTimeLeftForKey(key) < 0;
    }

    public static long GetTimeStampFromKey(String key)
    {
        // Takes the digits between the signature and the final "t", so a signature followed by
        // "12345t" yields 12345; non-digits throw NumberFormatException.
        return Long.parseLong(key.substring(KEY_LENGTH, key.length() - 1));
    }

    public static int GetTimeLeftForKey(String key)
    {
        long timestamp = GetTimeStampFromKey(key);
        Calendar calendar = Calendar.getInstance();
        Long now = calendar.getTimeInMillis();
        // divide by milliseconds on a day to get the number of days remaining
        int daysLeft = (int)((timestamp - now)/86400000);
        // Integer division truncates toward zero, so 1.5 days ahead gives 1 and 0.5 days past
        // gives 0.
        return daysLeft;
    }
}
