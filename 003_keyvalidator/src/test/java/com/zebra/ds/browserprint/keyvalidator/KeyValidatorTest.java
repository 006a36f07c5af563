/*
 * Checks that KeyValidator refuses missing origins or features, short keys and a FORGED key of the
 * right length, and how it reads and expires temporary keys built from that key.
 */
package com.zebra.ds.browserprint.keyvalidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Base64;

import org.junit.Test;

public class KeyValidatorTest {

    /**
     * 64 bytes encoded without padding give 86 characters, which the first test checks against
     * KEY_LENGTH, so the final refusal there is not a length check.
     */
    static final String FORGED = Base64.getEncoder().withoutPadding().encodeToString(new byte[64]).replace('A', 'Q');
    /**
     * Milliseconds in one day.
     */
    static final long DAY = 86400000L;

    @Test
    public void refusesMissingOriginOrFeatureShortAndForgedKeys() throws Exception {
        assertEquals(KeyValidator.KEY_LENGTH, FORGED.length());
        assertFalse(KeyValidator.IsKeyValid(null, "pdf", FORGED));
        assertFalse(KeyValidator.IsKeyValid("", "pdf", FORGED));
        assertFalse(KeyValidator.IsKeyValid("example.com", null, FORGED));
        assertFalse(KeyValidator.IsKeyValid("example.com", "", FORGED));
        // One character shorter than KEY_LENGTH.
        assertFalse(KeyValidator.IsKeyValid("example.com", "pdf", FORGED.substring(1)));
        // The four-argument form with a null first argument is refused as well.
        assertFalse(KeyValidator.IsKeyValid(null, "example.com", "pdf", FORGED));
        assertFalse(KeyValidator.IsKeyValid("example.com", "pdf", FORGED));
    }

    @Test
    public void temporaryKeyCountsDaysLeftAndExpires() throws Exception {
        // Built as the key, then an expiry in epoch milliseconds, then "t"; ten and a half days
        // ahead counts as 10 days left.
        String later = FORGED + (System.currentTimeMillis() + 10 * DAY + DAY / 2) + "t";
        String past = FORGED + (System.currentTimeMillis() - 2 * DAY) + "t";

        assertTrue(KeyValidator.IsTemporaryKey(later));
        assertFalse(KeyValidator.IsTemporaryKey(FORGED));
        assertEquals(10, KeyValidator.GetTimeLeftForKey(later));
        assertFalse(KeyValidator.HasTemporaryKeyExpired(later));
        assertTrue(KeyValidator.HasTemporaryKeyExpired(past));
        assertFalse(KeyValidator.IsKeyValid("example.com", "pdf", past));
        // Not expired, but its key part is FORGED, so it is refused like the plain key above.
        assertFalse(KeyValidator.IsKeyValid("example.com", "pdf", later));
    }
}
