// Stand-in for the ship's PLC (a device, not to be had here). It reads an interface definition
// file (unit ids, indexes, types, K and C, byte order, digital bits) and sends a datagram laid out
// from it to a host and port at a fixed period. The values move with time: the engines (analog
// 257 and 276) run at 1100 rpm and more for the first 90 s of every 150 s and stand still for the
// other 60 s; the water temperatures climb while they run; bit 2 of digital unit 3 toggles every
// 20 s.
package plc;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PlcSimulator {
    private static final double ENGINE_CYCLE = 150;
    private static final double ENGINE_ON = 90;

    private final List<Element> mUnits = new ArrayList<>();
    private ByteOrder mOrder = ByteOrder.BIG_ENDIAN;
    private int mLength;
    private final InetAddress mHost;
    private final int mPort;
    private final long mPeriodMillis;
    private volatile boolean mRunning;
    private Thread mThread;
    private long mStartMillis;

    public PlcSimulator(File interfaceFile, String host, int port, long periodMillis) throws Exception {
        mHost = InetAddress.getByName(host);
        mPort = port;
        mPeriodMillis = periodMillis;
        Element device = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(interfaceFile).getDocumentElement();
        Element units = (Element) device.getElementsByTagName("Units").item(0);
        if (!units.getAttribute("byteorder").isEmpty() && !units.getAttribute("byteorder").toLowerCase().startsWith("big")) {
            mOrder = ByteOrder.LITTLE_ENDIAN;
        }
        NodeList list = units.getElementsByTagName("Unit");
        for (int i = 0; i < list.getLength(); i++) {
            Element unit = (Element) list.item(i);
            if (unit.getAttribute("CATEGORY").isEmpty()) {
                unit.setAttribute("CATEGORY", device.getAttribute("defaultCategory"));
            }
            mUnits.add(unit);
            mLength = Math.max(mLength, Integer.parseInt(unit.getAttribute("INDEX").trim()) + width(unit));
        }
    }

    public void start() {
        mRunning = true;
        mStartMillis = System.currentTimeMillis();
        mThread = new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                while (mRunning) {
                    byte[] data = frame((System.currentTimeMillis() - mStartMillis) / 1000.0);
                    socket.send(new DatagramPacket(data, data.length, mHost, mPort));
                    Thread.sleep(mPeriodMillis);
                }
            } catch (IOException | InterruptedException e) {
                // stopped
            }
        }, "plc-simulator");
        mThread.setDaemon(true);
        mThread.start();
    }

    public void stop() {
        mRunning = false;
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    /** The datagram at t seconds after the start. */
    public byte[] frame(double t) {
        ByteBuffer buffer = ByteBuffer.allocate(mLength).order(mOrder);
        for (Element unit : mUnits) {
            int id = Integer.decode(unit.getAttribute("ID").trim());
            int index = Integer.parseInt(unit.getAttribute("INDEX").trim());
            if (unit.getAttribute("CATEGORY").equalsIgnoreCase("digital")) {
                int bit = Integer.parseInt(unit.getAttribute("BIT").trim());
                int on = digital(id, t) ^ ("1".equals(unit.getAttribute("REVERSE").trim()) ? 1 : 0);
                buffer.put(index, (byte) (buffer.get(index) | (on << bit)));
            } else {
                double k = unit.getAttribute("K").isEmpty() ? 1 : Double.parseDouble(unit.getAttribute("K"));
                double c = unit.getAttribute("C").isEmpty() ? 0 : Double.parseDouble(unit.getAttribute("C"));
                put(buffer, index, unit.getAttribute("TYPE").toUpperCase(), (analog(id, t) - c) / k);
            }
        }
        return buffer.array();
    }

    private static double analog(int id, double t) {
        double phase = t % ENGINE_CYCLE;
        boolean running = phase < ENGINE_ON;
        switch (id) {
            case 257:
                return running ? 1200 + 100 * Math.sin(t / 5) : 0;
            case 276:
                return running ? 1150 + 50 * Math.cos(t / 5) : 0;
            case 258:
                return running ? Math.min(95, 60 + 0.8 * phase) : 40;
            case 277:
                return running ? Math.min(90, 58 + 0.6 * phase) : 40;
            case 259:
                return running ? 400 + 20 * Math.sin(t) : 0;
            case 278:
                return running ? 380 + 20 * Math.cos(t) : 0;
            case 4097:
                return 35 + 3 * Math.sin(t / 30);
            case 16388:
                return 1200 + t / 3600;
            case 16392:
                return 1180 + t / 3600;
            case 16439:
            case 16441:
                return 3000 - 0.05 * t;
            default:
                return 0;
        }
    }

    private static int digital(int id, double t) {
        if (id == 3) {
            return ((int) (t / 20)) % 2;
        }
        return (t % ENGINE_CYCLE) < ENGINE_ON ? 1 : 0;
    }

    private static int width(Element unit) {
        if (unit.getAttribute("CATEGORY").equalsIgnoreCase("digital")) {
            return 1;
        }
        String type = unit.getAttribute("TYPE").toUpperCase();
        if (type.contains("BYTE")) {
            return 1;
        } else if (type.startsWith("SHORT") || type.startsWith("USHORT")) {
            return 2;
        } else if (type.startsWith("INT64") || type.startsWith("UINT64") || type.startsWith("DOUBLE")) {
            return 8;
        }
        return 4;
    }

    /** Writes raw in the unit's type; a _P type has its bytes in the other order. */
    private void put(ByteBuffer buffer, int index, String type, double raw) {
        ByteBuffer field = ByteBuffer.allocate(8).order(type.endsWith("_P") ? otherOrder() : mOrder);
        String base = type.replace("_P", "");
        int width;
        switch (base) {
            case "SBYTE":
            case "BYTE":
                field.put(0, (byte) Math.round(raw));
                width = 1;
                break;
            case "SHORT":
            case "USHORT":
                field.putShort(0, (short) Math.round(raw));
                width = 2;
                break;
            case "FLOAT":
                field.putFloat(0, (float) raw);
                width = 4;
                break;
            case "DOUBLE":
                field.putDouble(0, raw);
                width = 8;
                break;
            case "INT64":
            case "UINT64":
                field.putLong(0, Math.round(raw));
                width = 8;
                break;
            default:
                field.putInt(0, (int) Math.round(raw));
                width = 4;
                break;
        }
        for (int i = 0; i < width; i++) {
            buffer.put(index + i, field.get(i));
        }
    }

    private ByteOrder otherOrder() {
        return mOrder == ByteOrder.BIG_ENDIAN ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
    }
}
