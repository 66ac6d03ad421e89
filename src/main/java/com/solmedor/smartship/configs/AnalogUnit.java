/*
 * Describes one analog measurement: its place in a device frame, its byte encoding, the K scale
 * and C offset applied while decoding, and its TID. readFrom decodes the raw number at the unit's
 * index and passes it with K and C to the matching AnalogValue constructor, which computes raw * K
 * + C. getValueType and isIntegerType predict the kind of result without reading. K and C must be
 * set before any of these or toString runs, because each of them dereferences K and C.
 */
package com.solmedor.smartship.configs;

import com.solmedor.smartship.utils.ByteSwapper;

import java.nio.ByteBuffer;

public class AnalogUnit extends Unit {
    private AnalogDataType type;
    /**
     * Null until setK is called; newEmbedInstance sets it to an undefined value, which leaves the
     * raw number unscaled.
     */
    private KCValue mK;
    private KCValue mC;
    /**
     * Set only through setTid and newEmbedInstance, and not used by readFrom.
     */
    private TID tid;

    public AnalogUnit(int id, int index, AnalogDataType type) {
        super(id, index);
        this.type = type;
    }

    public KCValue getK() {
        return mK;
    }

    public KCValue getC() {
        return mC;
    }

    public void setK(KCValue mK) {
        this.mK = mK;
    }

    public void setC(KCValue mC) {
        this.mC = mC;
    }

    public TID getTid() {
        return tid;
    }

    public void setTid(TID tid) {
        this.tid = tid;
    }

    /**
     * Builds a unit for a built-in value such as the AIS entries, with undefined K and C so the
     * values keep their raw scale.
     */
    static public AnalogUnit newEmbedInstance(int mid, AnalogDataType type, String desc) {
        // Index -1 marks a unit with no position in a frame, and readFrom on it throws
        // IndexOutOfBoundsException from the absolute ByteBuffer read.
        AnalogUnit u = new AnalogUnit(mid, -1, type);
        // Needs a loaded MidTidConfig that knows this mid.
        u.setTid(MidTidConfig.get().getTidForMid(mid));
        u.setK(new KCValue());
        u.setC(new KCValue());
        u.setDesc(desc);
        return u;
    }

    /**
     * Must agree with the AnalogValue constructor that readFrom picks. A fractional K turns
     * integer encodings into DOUBLE; unsigned 32-bit and 64-bit encodings stay LONG only with an
     * integer or undefined K.
     */
    public int getValueType() {
        int t = type.getType();

        switch (t) {
            case AnalogDataType.SBYTE:
            case AnalogDataType.BYTE:
            case AnalogDataType.SHORT:
            case AnalogDataType.SHORT_P:
            case AnalogDataType.USHORT:
            case AnalogDataType.USHORT_P:
            case AnalogDataType.INT:
            case AnalogDataType.INT_P:
                // For example, INT with K "0.1" gives DOUBLE, while INT with K "10" or no K gives
                // INT.
                if (getK().isDouble()) {
                    return AnalogValue.DOUBLE_TYPE;
                }
                return AnalogValue.INT_TYPE;
            case AnalogDataType.FLOAT:
            case AnalogDataType.FLOAT_P:
                return AnalogValue.FLOAT_TYPE;
            case AnalogDataType.DOUBLE:
            case AnalogDataType.DOUBLE_P:
                return AnalogValue.DOUBLE_TYPE;
            case AnalogDataType.UINT:
            case AnalogDataType.UINT_P:
            case AnalogDataType.INT64:
            case AnalogDataType.INT64_P:
            case AnalogDataType.UINT64:
            case AnalogDataType.UINT64_P:
                if (getK().isDouble()) {
                    return AnalogValue.DOUBLE_TYPE;
                }
                return AnalogValue.LONG_TYPE;
            default:
                // Types built by AnalogDataType.fromString never reach this, because all their
                // codes fall in the cases above.
                throw new RuntimeException("Unit的Type属性未识别");
        }
    }

    /**
     * True only when decoding yields a whole number: FLOAT and DOUBLE never do, and a fractional K
     * turns every integer encoding into a double result.
     */
    public boolean isIntegerType() {
        switch (type.getType()) {
            case AnalogDataType.FLOAT:
            case AnalogDataType.FLOAT_P:
            case AnalogDataType.DOUBLE:
            case AnalogDataType.DOUBLE_P:
                return false;
            default:
                if (getK().isDouble()) {
                    return false;
                }
                return true;
        }
    }

    public AnalogValue readFrom(ByteBuffer bytes) {
        // Reads use absolute offsets, so the buffer's position is neither used nor moved, and
        // multi-byte reads follow the buffer's own byte order.
        int index = getIndex();
        switch (type.getType()) {
            case AnalogDataType.SBYTE: {
                byte value = bytes.get(index);
                return new AnalogValue(value, getK(), getC());
            }
            case AnalogDataType.BYTE: {
                // The mask drops sign extension, so byte 0xF0 reads as 240 here but as -16 under
                // SBYTE.
                int tmp = bytes.get(index) & 0xff;
                return new AnalogValue(tmp, getK(), getC());
            }
            case AnalogDataType.SHORT: {
                short value = bytes.getShort(index);
                return new AnalogValue(value, getK(), getC());
            }
            case AnalogDataType.SHORT_P: {
                short tmp = bytes.getShort(index);
                // The _P variants reverse the bytes of what the buffer read, for values stored in
                // the opposite order to the buffer's.
                short value = ByteSwapper.swap(tmp);
                return new AnalogValue(value, getK(), getC());
            }
            case AnalogDataType.USHORT: {
                // For example, bytes 0xFF 0xFE read as short -2 and mask to 65534; with K 2 and C
                // 1 the value becomes 131069.
                int tmp = bytes.getShort(index) & 0xffff;
                return new AnalogValue(tmp, getK(), getC());
            }
            case AnalogDataType.USHORT_P: {
                short tmp = bytes.getShort(index);
                // The swap comes before the mask, so the unsigned range is taken from the swapped
                // bits.
                int value = ByteSwapper.swap(tmp) & 0xffff;
                return new AnalogValue(value, getK(), getC());
            }
            case AnalogDataType.INT: {
                int value = bytes.getInt(index);
                return new AnalogValue(value, getK(), getC());
            }
            case AnalogDataType.INT_P: {
                int tmp = bytes.getInt(index);
                int value = ByteSwapper.swap(tmp);
                return new AnalogValue(value, getK(), getC());
            }
            case AnalogDataType.UINT: {
                // Masking into a long keeps 0..2^32-1, e.g. 0xFFFFFFFF reads as 4294967295.
                long value = bytes.getInt(index) & 0xffffffffL;
                return new AnalogValue(value, getK(), getC());
            }
            case AnalogDataType.UINT_P: {
                int tmp = bytes.getInt(index);
                long value = ByteSwapper.swap(tmp) & 0xffffffffL;
                return new AnalogValue(value, getK(), getC());
            }
            case AnalogDataType.FLOAT: {
                float value = bytes.getFloat(index);
                return new AnalogValue(value, getK(), getC());
            }
            case AnalogDataType.FLOAT_P: {
                float tmp = bytes.getFloat(index);
                float value = ByteSwapper.swap(tmp);
                return new AnalogValue(value, getK(), getC());
            }
            case AnalogDataType.DOUBLE: {
                double value = bytes.getDouble(index);
                return new AnalogValue(value, getK(), getC());
            }
            case AnalogDataType.DOUBLE_P: {
                double tmp = bytes.getDouble(index);
                double value = ByteSwapper.swap(tmp);
                return new AnalogValue(value, getK(), getC());
            }
            case AnalogDataType.INT64: {
                long value = bytes.getLong(index);
                return new AnalogValue(value, getK(), getC());
            }
            case AnalogDataType.INT64_P: {
                long tmp = bytes.getLong(index);
                long value = ByteSwapper.swap(tmp);
                return new AnalogValue(value, getK(), getC());
            }
            case AnalogDataType.UINT64: {
                long value = bytes.getLong(index);
                return new AnalogValue(value, getK(), getC());
            }
            case AnalogDataType.UINT64_P: {
                long tmp = bytes.getLong(index);
                long value = ByteSwapper.swap(tmp);
                return new AnalogValue(value, getK(), getC());
            }
            default:
                throw new RuntimeException("Unit的Type属性未识别");
        }
    }

    @Override
    public String toString() {
        // K and C are printed only when at least one of them is defined.
        if (getK().isUndefined() && getC().isUndefined()) {
            return "AnalogUnit: "
                + " id=" + getId()
                + " , index=" + getIndex()
                + " , type=" + type.toString()
                + " , desc=" + getDesc();
        }
        return "AnalogUnit: "
            + " id=" + getId()
            + " , index=" + getIndex()
            + " , type=" + type.toString()
            + " , desc=" + getDesc()
            + ", K=" + getK() + ", C=" + getC();
    }
}
