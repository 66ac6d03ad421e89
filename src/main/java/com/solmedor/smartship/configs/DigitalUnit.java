/*
 * Describes one on/off signal stored as a single bit of a frame byte, which can be inverted.
 */
package com.solmedor.smartship.configs;

public class DigitalUnit extends Unit {
    private int bit;
    private boolean reverse;

    public DigitalUnit(int id, int index, int bit) {
        super(id, index);
        this.bit = bit;
    }

    public int getBit() {
        return bit;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public Integer readFrom(byte[] buffer) {
        // Shifts the byte at index right by bit and keeps the lowest bit, so 0x84 at bit 2 gives
        // 1, or 0 when reversed.
        int value = (buffer[getIndex()] >> getBit()) & 1;
        if (isReverse()) {
            return 1 - value;
        }
        return value;
    }

    @Override
    public String toString() {
        return "DigitalUnit: "
            + (isReverse() ? "reversed, " : "")
            + " id=" + getId()
            + " , index=" + getIndex()
            + " , bit=" + getBit()
            + " , desc=" + getDesc();
    }
}
