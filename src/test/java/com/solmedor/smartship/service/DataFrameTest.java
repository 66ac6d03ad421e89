/*
 * Feeds DataFrame.readFrom hand-built frames and expects two things. It should read a 20-byte
 * little-endian header and then exactly the number of data bytes that the length field names. It
 * should throw a RuntimeException for a negative length, a length of 66560, a header length of 10,
 * or a stream that ends inside the data.
 */
package com.solmedor.smartship.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class DataFrameTest {

    @Test
    public void framesAreReadByTheirLengthsAndBadLengthsAreRefused() throws Exception {
        DataFrame frame = new DataFrame();
        frame.readFrom(new ByteArrayInputStream(frame(4, 20, 3, 7, 99)));
        assertEquals(4, frame.getMessageLen());
        assertEquals(3, frame.getMessageCode());
        assertEquals(7, frame.getSequenceNumber());
        assertEquals(99, frame.getDataInt(0));

        assertThrows(RuntimeException.class, () -> frame.readFrom(new ByteArrayInputStream(frame(-1, 20, 3, 7, 0))));
        assertThrows(RuntimeException.class, () -> frame.readFrom(new ByteArrayInputStream(frame(66560, 20, 3, 7, 0))));
        assertThrows(RuntimeException.class, () -> frame.readFrom(new ByteArrayInputStream(frame(0, 10, 3, 7, 0))));
        // Four bytes announced, none sent: the end of the stream is an error, not a short frame.
        byte[] truncated = new byte[20];
        System.arraycopy(frame(4, 20, 3, 7, 0), 0, truncated, 0, 20);
        assertThrows(RuntimeException.class, () -> frame.readFrom(new ByteArrayInputStream(truncated)));
    }

    private static byte[] frame(int length, int headerLength, int code, int sequence, int data) {
        // The result is 24 bytes: the 20-byte header (length, header length, code, sequence, then
        // two zero ints) followed by one int of data, whatever the length field says.
        ByteBuffer b = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(length).putShort((short) headerLength).putShort((short) code).putInt(sequence).putInt(0).putInt(0).putInt(data);
        return b.array();
    }
}
