/*
 * Checks that Base62 encoding round-trips exactly and that EncryptionFactory.decrypt undoes
 * encrypt with the same salt.
 */
package sdk.innoslate.db.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class EncryptionFactoryTest {

    @Test
    void base62RoundTripKeepsLeadingZeroBytes() {
        // The samples cover empty input, a lone zero, leading zeros and a high 0xff byte. Each
        // must come back unchanged after encode and then decode.
        byte[][] samples = {{}, {0}, {0, 0, 7}, {(byte) 0xff, 0, 1}, "auth-key".getBytes()};
        for (byte[] bytes : samples) {
            assertArrayEquals(bytes, Base62.decode(Base62.encode(bytes)));
        }
        // Each leading zero byte becomes one '0' character, so two zero bytes encode to "00".
        assertEquals("00", Base62.encode(new byte[] {0, 0}));
        // A '+' lies outside the Base62 characters, so decoding "ab+c" must be refused.
        assertThrows(IllegalArgumentException.class, () -> Base62.decode("ab+c"));
    }

    @Test
    void encryptThenDecryptGivesTheKeyBackForShortLongAndMissingSalts() throws Exception {
        for (String salt : new String[] {"s1", "a-long-salt-value", null}) {
            String secure = EncryptionFactory.encrypt("alice-auth-key", salt);
            assertNotEquals("alice-auth-key", secure);
            assertEquals("alice-auth-key", EncryptionFactory.decrypt(secure, salt));
        }
        // a short salt is filled up from the default, so it differs from no salt at all
        assertNotEquals(EncryptionFactory.encrypt("k", "s1"), EncryptionFactory.encrypt("k", null));
    }
}
