/*
 * Holds one length-prefixed binary message read from a stream into a reusable little-endian
 * buffer. readFrom reads a 20-byte header, checks the message and header lengths, then reads the
 * rest, overwriting the previous frame. Header accessors read fixed offsets, and data accessors
 * read offsets relative to the header length.
 */
package com.solmedor.smartship.service;

import com.solmedor.smartship.utils.DebugUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class DataFrame {

    private final static int BUFSIZE = 65536 + 1024;
    private final static int HEADER_SIZE = 20;

    private byte[] mBytes;
    private ByteBuffer mBuffer;

    DataFrame() {
        mBytes = new byte[BUFSIZE];
        mBuffer = ByteBuffer.wrap(mBytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    public int getMessageLen() {
        return mBuffer.getInt(0);
    }

    public int getHeaderLen() {
        return mBuffer.getShort(4);
    }

    public short getMessageCode() {
        return mBuffer.getShort(6);
    }

    public int getSequenceNumber() {
        return mBuffer.getInt(8);
    }

    public int getMask() {
        return mBuffer.getInt(12);
    }

    public int getFlag() {
        return mBuffer.getInt(16);
    }

    /**
     * Offsets are relative to the data start and the end is exclusive; copyOfRange zero-pads a
     * range that runs past the buffer end.
     */
    public byte[] copyOfDataRange(int fieldOffset, int fieldEndOffset) {
        return Arrays.copyOfRange(mBytes, getHeaderLen() + fieldOffset, getHeaderLen() + fieldEndOffset);
    }

    public int getDataInt(int offset) {
        return mBuffer.getInt(getHeaderLen() + offset);
    }

    public int getDataShort(int offset) {
        return mBuffer.getShort(getHeaderLen() + offset);
    }

    public int getDataByte(int offset) {
        return mBuffer.get(getHeaderLen() + offset);
    }

    public void readFrom(InputStream stream) throws IOException {
        readExact(stream, mBytes, 0, HEADER_SIZE);
        int messageLen = mBuffer.getInt(0);
        int headerLen = mBuffer.getShort(4);
        if (messageLen < 0 || headerLen < 0) {
            throw new RuntimeException("消息长度数据无效");
        }
        // Summed as long so large lengths cannot wrap before the size check. Example: messageLen
        // 100 and headerLen 20 give 120, so 100 more bytes are read after the header.
        long totalLen = (long) messageLen + headerLen;
        if (totalLen > BUFSIZE) {
            throw new RuntimeException("消息长度数据过大");
        }
        if (totalLen < HEADER_SIZE) {
            throw new RuntimeException("消息长度数据无效");
        }
        readExact(stream, mBytes, HEADER_SIZE, (int) totalLen - HEADER_SIZE);
    }

    /**
     * Loops because read may return fewer bytes than asked; end of stream is raised as a
     * RuntimeException rather than an IOException.
     */
    private void readExact(InputStream stream, byte[] buffer, int offset, int length) throws IOException {
        int completed = 0;
        while (completed < length) {
            int readLen = stream.read(buffer, completed + offset, length - completed);
            if (readLen >= 0) {
                completed += readLen;
            } else {
                throw new RuntimeException("读数据碰到数据流结束");
            }
        }
    }

    public void debugPrintHeader() {
        DebugUtils.printBytes(mBytes, 0, getHeaderLen());
    }

    public void debugPrintAll() {
        DebugUtils.printBytes(mBytes, 0, mBytes.length);
    }
}
