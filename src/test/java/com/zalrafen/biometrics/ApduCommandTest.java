/*
 * Unit tests of ApduCommand covering command building, response parsing and parcel round trips.
 * Commands come from separate header bytes and data, from a full byte array, or from a hex string.
 * setResponse splits a reply into data and the last two status bytes.
 */
package com.zalrafen.biometrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApduCommandTest {

    /**
     * Each int is cast to a byte, so values such as 0xA4 become negative bytes.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void buildsCommandBytesForEachForm() {
        // With data, the bytes are the four header bytes, the data length 0x02, then the data.
        assertArrayEquals(bytes(0x00, 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00),
                new ApduCommand((byte) 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00, bytes(0x3F, 0x00))
                        .getCommandBytes());
        // With null data, a single 0x00 follows the header.
        assertArrayEquals(bytes(0x80, 0xCA, 0x9F, 0x7F, 0x00),
                new ApduCommand((byte) 0x80, (byte) 0xCA, (byte) 0x9F, (byte) 0x7F, null).getCommandBytes());

        byte[] full = bytes(0x00, 0xB0, 0x00, 0x00, 0x10);
        byte[] sent = new ApduCommand(full).getCommandBytes();
        assertArrayEquals(full, sent);
        // The command bytes are a copy, not the array passed in.
        assertNotSame(full, sent);
        assertNull(new ApduCommand(new byte[0]).getCommandBytes());

        // Hex parsing ignores case. The odd-length "00A4040" yields three bytes, dropping the
        // trailing digit.
        assertArrayEquals(bytes(0x00, 0xA4, 0x04, 0x0C), new ApduCommand("00a4040C").getCommandBytes());
        assertArrayEquals(bytes(0x00, 0xA4, 0x04), new ApduCommand("00A4040").getCommandBytes());
    }

    @Test
    public void parsesStatusWordsAndData() {
        ApduCommand apdu = new ApduCommand("00B0000002");
        // The last two bytes become sw1 and sw2, and the rest becomes response.
        apdu.setResponse(bytes(0x12, 0x34, 0x90, 0x00));
        assertTrue(apdu.isSuccess());
        assertEquals((byte) 0x90, apdu.sw1);
        assertEquals((byte) 0x00, apdu.sw2);
        assertArrayEquals(bytes(0x12, 0x34), apdu.response);

        // isSuccess is true for 6A 82 as well, so it reports that a status word was parsed, not
        // its value.
        apdu.setResponse(bytes(0x6A, 0x82));
        assertTrue(apdu.isSuccess());
        assertEquals((byte) 0x6A, apdu.sw1);
        assertEquals((byte) 0x82, apdu.sw2);
        assertArrayEquals(new byte[0], apdu.response);

        // A one-byte reply cannot be split: isSuccess is false and both status bytes are 0.
        apdu.setResponse(bytes(0x90));
        assertFalse(apdu.isSuccess());
        assertEquals(0, apdu.sw1);
        assertEquals(0, apdu.sw2);
    }

    @Test
    public void parcelRoundTripKeepsFields() {
        ApduCommand apdu = new ApduCommand((byte) 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00, bytes(0x3F, 0x00));
        apdu.setResponse(bytes(0x01, 0x61, 0x10));
        Parcel parcel = Parcel.obtain();
        apdu.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ApduCommand copy = ApduCommand.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertArrayEquals(apdu.getCommandBytes(), copy.getCommandBytes());
        assertArrayEquals(bytes(0x01), copy.response);
        assertEquals((byte) 0x61, copy.sw1);
        assertEquals((byte) 0x10, copy.sw2);
        // After the round trip the response and status bytes survive but isSuccess is false.
        assertFalse(copy.isSuccess());
    }
}
