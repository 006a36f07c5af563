/*
 * Checks that BufferedByteArray keeps bytes in append order across string, array and single-byte
 * appends, and that polls remove them from the front.
 */
package com.zebra.ds.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BufferedByteArrayTest {

    @Test
    public void appendGrowsAndPollTakesFromTheFront() {
        BufferedByteArray buffer = new BufferedByteArray();
        byte[] big = new byte[250];
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) i;
        }
        buffer.append("AB");
        buffer.append(big, 0, big.length);
        buffer.append((byte) 'Z');
        // 2 + 250 + 1 bytes.
        assertEquals(253, buffer.size());

        assertArrayEquals("AB".getBytes(), buffer.poll(2));
        byte[] rec = new byte[250];
        assertEquals(250, buffer.poll(rec));
        assertArrayEquals(big, rec);
        // Only one byte is left, so asking for 10 returns just that one.
        assertArrayEquals("Z".getBytes(), buffer.poll(10));
        assertEquals(0, buffer.size());
    }
}
