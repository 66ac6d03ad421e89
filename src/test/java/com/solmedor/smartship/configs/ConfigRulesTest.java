/*
 * Checks three rules of the configuration code: the MID table laid with the sample configuration
 * holds every listed MID, and the sample interface parses into the expected unit counts; "_P" data
 * types read their bytes in the opposite order; and unsigned 32-bit values above 2^31 come back
 * positive. The read helper copies bytes written little-endian into a big-endian buffer and reads
 * them through an AnalogUnit with fresh KCValue objects, so the expected result is the raw value
 * only if the type swaps the bytes back.
 */
package com.solmedor.smartship.configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmedor.smartship.DeviceHost;
import com.solmedor.smartship.Settings;
import com.solmedor.smartship.parsers.DeviceDefineXmlParser;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

    @Test
    public void theAssetMidFileHoldsEveryUnitTheAppNamesAndTheSampleInterfaceLoadsOnIt() throws Exception {
        DeviceHost.laySampleConfiguration();
        // The reload is needed after laying the sample, so the table checked below is the one just
        // written to disk.
        MidTidConfig.reload();
        for (int mid : new int[] {770, 772, 791, 792, 257, 258, 259, 276, 277, 278, 4097, 16388, 16392, 16439, 16441}) {
            assertTrue(String.valueOf(mid), MidTidConfig.get().containsMid(mid));
        }
        assertEquals(4, MidTidConfig.get().getTidForMid(791).getLen());

        DeviceDefine device = new DeviceDefineXmlParser().parse(new FileInputStream(Settings.getInterfaceFile()));
        assertEquals(11, device.getAnalogUnits().size());
        assertEquals(3, device.getDigitalUnits().size());
        assertEquals(15, device.getCombinedAnalogUnits().size());
    }

    @Test
    public void swappedTypesAreReadWithTheirBytesInTheOtherOrder() {
        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
        ByteBuffer swapped = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);

        swapped.putShort(0, (short) -2);
        // -2 written little-endian is FE FF; read without swapping those bytes give 0xFEFF, which
        // is -257, so only a swapped read returns -2.
        assertEquals(-2, read("SHORT_P", buffer, swapped).intValue());
        swapped.putShort(0, (short) 65000);
        // 65000 fits an unsigned short but as a signed short it is -536, so the USHORT_P read must
        // also treat the value as unsigned.
        assertEquals(65000, read("USHORT_P", buffer, swapped).intValue());
        swapped.putInt(0, 123456789);
        assertEquals(123456789, read("INT_P", buffer, swapped).intValue());
        swapped.putFloat(0, 1.5f);
        assertEquals(1.5f, read("FLOAT_P", buffer, swapped).floatValue(), 0);
        swapped.putDouble(0, -122.25);
        assertEquals(-122.25, read("DOUBLE_P", buffer, swapped).doubleValue(), 0);
        swapped.putLong(0, 1L << 40);
        // 2^40 is exact in a double, so comparing through doubleValue loses nothing.
        assertEquals(1L << 40, (long) read("INT64_P", buffer, swapped).doubleValue());
    }

    @Test
    public void unsignedIntsFrom2To31UpAreReadAndStoredAsTheirPositiveValues() {
        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
        ByteBuffer swapped = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        swapped.putInt(0, 0xF0000000);
        // As a signed int 0xF0000000 is negative; the expected 4026531840 is the same bits read as
        // unsigned.
        assertEquals(4026531840L, (long) read("UINT_P", buffer, swapped).doubleValue());
        // Written directly into the big-endian buffer with no swap, because plain UINT reads the
        // bytes in their own order.
        buffer.putInt(0, 0xFFFFFFFF);
        AnalogUnit unit = new AnalogUnit(1, 0, AnalogDataType.fromString("UINT"));
        unit.setK(new KCValue());
        unit.setC(new KCValue());
        assertEquals(4294967295L, (long) unit.readFrom(buffer).doubleValue());
        // plc.db rows are read back by the value type, which must hold the value too.
        assertEquals(AnalogValue.LONG_TYPE, unit.getValueType());
    }

    private static AnalogValue read(String type, ByteBuffer buffer, ByteBuffer swapped) {
        // The absolute bulk put overwrites the first eight bytes of buffer with swapped's bytes
        // and leaves buffer's position at 0.
        buffer.put(0, swapped.array());
        AnalogUnit unit = new AnalogUnit(1, 0, AnalogDataType.fromString(type));
        unit.setK(new KCValue());
        unit.setC(new KCValue());
        return unit.readFrom(buffer);
    }
}
