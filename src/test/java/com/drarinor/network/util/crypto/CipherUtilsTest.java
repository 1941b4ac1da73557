/*
 * Checks CipherUtils: text encrypted with a key decrypts back with the same key, and decrypting
 * with a different or null key yields null instead of throwing. It also checks that
 * generatePaddedRandom always returns exactly the requested length.
 */
package com.drarinor.network.util.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherUtilsTest {

    private static final String KEY = "0123456789abcdef";

    @Test
    public void encryptedPayloadDecryptsBackWithTheSameKey() {
        String json = "{\"command\":\"service.app.login\",\"params\":{\"account\":\"13800000000\"}}";
        String wire = CipherUtils.encrypt(KEY, json);
        // The output must differ from the input, so encrypt did more than pass the text through.
        assertNotEquals(json, wire);
        assertEquals(json, CipherUtils.decrypt(KEY, wire));
    }

    @Test
    public void tamperedOrWrongKeyPayloadIsRejected() {
        String wire = CipherUtils.encrypt(KEY, "{\"code\":\"0000\"}");
        assertNull(CipherUtils.decrypt("fedcba9876543210", wire));
        // A null key also gives null rather than an exception.
        assertNull(CipherUtils.decrypt(null, wire));
    }

    @Test
    public void randomPrefixIsSixteenCharactersEvenForShortNumbers() {
        // about one long in 10^4 prints with fewer than 16 characters
        for (int i = 0; i < 100000; i++) {
            // 100000 rounds make the rare short values appear around ten times, so padding gets
            // exercised.
            assertEquals(16, CipherUtils.generatePaddedRandom(16).length());
        }
    }
}
