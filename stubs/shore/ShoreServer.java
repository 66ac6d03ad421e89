// Stand-in for the shore server that the app's SyncThread talks to (no such server can be had
// here). It listens on a port of this machine and, per connection: sends a handshake challenge
// (8 random bytes, DES-encrypted with the ship side's key, in a frame of DataFrame's layout), checks
// the answer (the challenge's last 4 bytes, then the expected ship id) and answers 1 when it holds
// or 0 and closes the connection when it does not; then confirms (message 3 with the frame's
// sequence) every frame sent with the need-response flag, or keeps the confirmations while told
// to hold them and sends them with the next frame it reads after that, pings now and then and
// counts the echoes, and prints what it received.
package shore;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class ShoreServer {
    public static final int CODE_CHALLENGE = 0xa000;
    public static final int CODE_ANSWER = 0xa001;
    public static final int CODE_CONFIRM = 3;
    public static final int CODE_MDF = 0x0c09;
    public static final int CODE_PING = 0x1100;
    public static final int CODE_ECHO = 0x1101;
    private static final int HEADER_SIZE = 20;
    private static final int HEADER_FLAG = 0x5b438cab;
    private static final int FLAG_NEED_RESPONSE = 0x200;
    private static final String KEY = "CHANGEME";

    private static final Map<Integer, String> NAMES = Map.of(CODE_MDF, "MDF", 0x0c10, "analog", 0x0c21, "digital",
            0x0ca4, "realtime-alarm", 0x0ca5, "alarm-event", 0x0ca6, "all-alarm-status", 0x0c42, "sailing-log",
            0x804d, "ship-status", CODE_ECHO, "echo");

    private final int mPort;
    private final long mShipId;
    private final long mPingMillis;
    private ServerSocket mServerSocket;
    private final List<Socket> mClients = new ArrayList<>();
    private final Map<Integer, Integer> mCounts = new TreeMap<>();
    private int mHandshakes;
    private int mRefusals;
    private volatile boolean mHolding;
    private int mConfirmed;
    private long mReportedShipId;
    private String mMdf = "";

    public ShoreServer(int port, long shipId, long pingMillis) {
        mPort = port;
        mShipId = shipId;
        mPingMillis = pingMillis;
    }

    public void start() throws IOException {
        mServerSocket = new ServerSocket(mPort, 4, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!mServerSocket.isClosed()) {
                try {
                    Socket socket = mServerSocket.accept();
                    synchronized (this) {
                        mClients.add(socket);
                    }
                    new Thread(() -> serve(socket), "shore-client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "shore-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        try {
            mServerSocket.close();
        } catch (IOException ignored) {
        }
        dropConnections();
    }

    /** Closes every open connection, as a server going away would. */
    public synchronized void dropConnections() {
        for (Socket socket : mClients) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        mClients.clear();
    }

    public synchronized int count(int code) {
        return mCounts.getOrDefault(code, 0);
    }

    public synchronized int handshakes() {
        return mHandshakes;
    }

    public synchronized int refusals() {
        return mRefusals;
    }

    /** While held, frames that need a response are answered only once holding ends. */
    public void holdConfirmations(boolean hold) {
        mHolding = hold;
    }

    public synchronized int confirmed() {
        return mConfirmed;
    }

    public synchronized long reportedShipId() {
        return mReportedShipId;
    }

    public synchronized String mdf() {
        return mMdf;
    }

    public synchronized String report() {
        StringBuilder sb = new StringBuilder("shore server: handshakes=" + mHandshakes + " ship id=" + mReportedShipId
                + " confirmed=" + mConfirmed + " echoes=" + mCounts.getOrDefault(CODE_ECHO, 0) + "\n  messages:");
        for (Map.Entry<Integer, Integer> e : mCounts.entrySet()) {
            sb.append(String.format(" %s(0x%04x)×%d", NAMES.getOrDefault(e.getKey(), "?"), e.getKey(), e.getValue()));
        }
        return sb.append("\n  MDF units (id:len): ").append(mMdf).toString();
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout((int) Math.max(mPingMillis * 3, 30000));
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] challenge = new byte[8];
            new SecureRandom().nextBytes(challenge);
            send(out, CODE_CHALLENGE, 0, 0, des(Cipher.ENCRYPT_MODE, challenge));

            Frame answer = Frame.read(in);
            byte[] plain = des(Cipher.DECRYPT_MODE, Arrays.copyOfRange(answer.data, 0, 8));
            long shipId = ByteBuffer.wrap(plain).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
            if (answer.code != CODE_ANSWER
                    || !Arrays.equals(Arrays.copyOfRange(plain, 0, 4), Arrays.copyOfRange(challenge, 4, 8))
                    || shipId != mShipId) {
                System.out.println("shore server: handshake refused, ship id " + shipId);
                synchronized (this) {
                    mRefusals++;
                }
                send(out, CODE_ANSWER, 0, 0, new byte[4]);
                socket.close();
                return;
            }
            synchronized (this) {
                mHandshakes++;
                mReportedShipId = shipId;
            }
            System.out.println("shore server: ship " + shipId + " connected");
            send(out, CODE_ANSWER, 0, 0, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(1).array());

            Thread pinger = new Thread(() -> ping(socket, out), "shore-ping");
            pinger.setDaemon(true);
            pinger.start();

            int serverSequence = 0;
            List<Integer> held = new ArrayList<>();
            while (true) {
                Frame frame = Frame.read(in);
                synchronized (this) {
                    mCounts.merge(frame.code, 1, Integer::sum);
                    if (frame.code == CODE_MDF) {
                        mMdf = mdfText(frame.data);
                        System.out.println("shore server: MDF " + mMdf);
                    }
                }
                if ((frame.mask & FLAG_NEED_RESPONSE) != 0) {
                    held.add(frame.sequence);
                }
                while (!mHolding && !held.isEmpty()) {
                    ByteBuffer confirm = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN).putInt(0, held.remove(0));
                    send(out, CODE_CONFIRM, ++serverSequence, 0, confirm.array());
                    synchronized (this) {
                        mConfirmed++;
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // the ship closed the connection, or it was dropped
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void ping(Socket socket, OutputStream out) {
        try {
            while (!socket.isClosed()) {
                Thread.sleep(mPingMillis);
                send(out, CODE_PING, 0, 0, new byte[4]);
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private static String mdfText(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        StringBuilder sb = new StringBuilder("id=" + b.getInt(0) + " frequency=" + b.getShort(6) + " units=");
        for (int i = 0; i < b.getShort(4); i++) {
            sb.append(i == 0 ? "" : ",").append(b.getShort(8 + i * 3)).append(':').append(b.get(10 + i * 3));
        }
        return sb.toString();
    }

    private static void send(OutputStream out, int code, int sequence, int mask, byte[] data) throws IOException {
        ByteBuffer frame = ByteBuffer.allocate(HEADER_SIZE + data.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(data.length).putShort((short) HEADER_SIZE).putShort((short) code).putInt(sequence)
                .putInt(mask).putInt(HEADER_FLAG).put(data);
        synchronized (out) {
            out.write(frame.array());
            out.flush();
        }
    }

    private static byte[] des(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Frame {
        int code;
        int sequence;
        int mask;
        byte[] data;

        static Frame read(DataInputStream in) throws IOException {
            byte[] header = new byte[HEADER_SIZE];
            in.readFully(header);
            ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            Frame f = new Frame();
            int length = h.getInt(0);
            int headerLength = h.getShort(4);
            f.code = h.getShort(6) & 0xffff;
            f.sequence = h.getInt(8);
            f.mask = h.getInt(12);
            if (length < 0 || length > 65536 || headerLength < HEADER_SIZE) {
                throw new IOException("bad frame header");
            }
            in.readFully(new byte[headerLength - HEADER_SIZE]);
            f.data = new byte[length];
            in.readFully(f.data);
            return f;
        }
    }
}
