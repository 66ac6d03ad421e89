/*
 * Keeps one TCP session at a time with a server whose address, port and network path (cellular,
 * Wi-Fi or default) come from Settings, and reconnects with a growing delay after any failure.
 * After a handshake it sends an MDF frame describing the analog value layout, then loops: it sends
 * live packets from CollectThread's queue first, and only when that queue is empty does it read
 * server replies and send stored history packets, sailing logs, ship status and history alarms, in
 * that order. Every frame gets a 20-byte header with a per-connection sequence number. Frames that
 * need a reply are held in maps keyed by that sequence until a confirmation marks the matching
 * database row as synced. Live key frames still unconfirmed at disconnect or quit are written to
 * the packet database so they can be sent later as history.
 */
package com.solmedor.smartship.service;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.SystemClock;
import android.util.Log;

import com.solmedor.smartship.Settings;
import com.solmedor.smartship.configs.AisData;
import com.solmedor.smartship.configs.AnalogUnit;
import com.solmedor.smartship.configs.AnalogValue;
import com.solmedor.smartship.configs.DeviceDefine;
import com.solmedor.smartship.configs.DigitalUnit;
import com.solmedor.smartship.configs.TID;
import com.solmedor.smartship.db.AlarmEventDbHelper;
import com.solmedor.smartship.db.PLCDbHelper;
import com.solmedor.smartship.db.PacketEntry;
import com.solmedor.smartship.db.SailingLogDbHelper;
import com.solmedor.smartship.db.SailingLogEntry;
import com.solmedor.smartship.utils.DESUtils;
import com.solmedor.smartship.utils.VersionUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.SocketFactory;

import org.tinylog.Logger;

/**
 * [通信线程]
 *
 * SyncThread 承担构建socket链接，与服务器之间直接通信的工作。
 *
 * 通信过程:
 * 成功链接服务器后，先进行握手
 *
 */
public class SyncThread implements Runnable {
    /**
     * Receives DataService.SERVER_EVENT_* codes (CONNECT, CONNECTED, ERROR, DATA_SENT), always
     * called on the worker thread.
     */
    public interface SyncDataCallback {
        void triggerEvent(int status);
    }

    /**
     * Created lazily by get(); the worker thread and all session state belong to this single
     * instance.
     */
    private static SyncThread _instance = null;
    private Context mContext;

    private SyncDataCallback mDataCallback;


    /**
     * Supplied by start() before the worker runs; the worker uses them to read unsynced rows and
     * to mark rows synced on confirmation.
     */
    private PLCDbHelper mDbHelper;
    private SailingLogDbHelper mSailingLogDbHelper;
    private AlarmEventDbHelper mAlarmEventDbHelper;

    private DeviceDefine mDeviceDefine;



    /**
     * quit() closes this socket from another thread so that a blocked read or write in the worker
     * fails at once with an IOException.
     */
    private Socket mSocket = null;
    private Thread mThread = null;
    /**
     * Volatile because quit() writes it on the caller's thread while the worker polls it in every
     * loop.
     */
    private volatile boolean mHasQuit = false;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    /**
     * Read once per run() from the last stored device definition and written into the MDF frame
     * and every analog frame.
     */
    private int mMdfId;
    /**
     * Reused for every incoming frame: handshake, confirmations and pings all overwrite it.
     */
    private DataFrame mResponse;
    /**
     * Restarts at 1 on each connection and is post-incremented by sendHeader, so a sender reads
     * mFrameSequence - 1 to learn the sequence it just used.
     */
    private int mFrameSequence;
    /**
     * Set by ConnectivityManager callbacks on a system thread and polled by the worker, hence
     * volatile.
     */
    private volatile Network mCellularNetwork = null;
    private volatile Network mWifiNetwork = null;
    /**
     * Both are reset on each connection: the update sequence restarts at 1, and the last status
     * becomes -1 so that a status differing from -1 is sent again.
     */
    private int mShipStatusUpdateSequence;
    private int mLastSentShipStatus;

    // 连接失败后重试
    private int mRetryCount;

    // 实时包数据
    private Map<Integer, AggregatedPacket> mSentRealtimeKeyFrames;
    /**
     * History packets sent and awaiting confirmation, keyed by frame sequence; they are dropped,
     * not saved, on reconnect because their database rows are still unsynced.
     */
    private Map<Integer, AggregatedPacket> mHistoryKeyFrames;
    /**
     * Cap on unconfirmed live key frames; reaching it ends the session so the backlog is moved
     * into the database.
     */
    private static final int KEY_FRAME_BUFFER_SIZE = 120;
    /**
     * Row-id cursor into the packet table, so each batch query continues after the last row sent;
     * reset to 0 on every connection.
     */
    private long mLastSentDbId;

    /**
     * Holds at most one entry, because checkSendSailingLog sends nothing while a log is still
     * awaiting confirmation.
     */
    private Map<Integer, Long> mSentSailingLogs;
    private Map<Integer, Long> mSentHistoryAlarms;
    private long mLastSentAlarmDbId;

    /**
     * Scratch header reused by every sendHeader call; absolute puts are used, so the buffer
     * position never matters.
     */
    private byte[] headerBytes = new byte[HEADER_SIZE];
    private ByteBuffer headerBuffer = ByteBuffer.wrap(headerBytes).order(ByteOrder.LITTLE_ENDIAN);

    /**
     * Updated after the MDF frame is sent and whenever readIfAvailable consumes data; the main
     * loop drops the connection after 600 000 ms (10 minutes) without an update.
     */
    private long mLastResponseTime;

    public static SyncThread get(){
        if (_instance == null){
            _instance = new SyncThread();
        }
        return _instance;
    }

    private SyncThread(){
    }

    /**
     * Sets the flag first so that every loop exits, closes the socket to break a blocked read,
     * interrupts sleeps, then joins the worker. It must be called from a thread other than the
     * worker, since a thread joining itself waits forever.
     */
    public void quit(){
        mHasQuit = true;
        if (mSocket != null){
            try {
                mSocket.close();
            } catch (IOException e) {
            }
        }
        if (mThread != null){
            mThread.interrupt();
            try {
                mThread.join();
            } catch (InterruptedException e) {
            }
            mThread = null;
        }
    }

    /**
     * Stores the collaborators and spawns a new worker running run(). The flag is cleared so that
     * an earlier quit() does not stop the new thread at once. dbHelper must already hold a device
     * definition entry, because run() dereferences it straight away.
     */
    public void start(Context cxt, PLCDbHelper dbHelper, SailingLogDbHelper sailingLogDbHelper, DeviceDefine deviceDefine, AlarmEventDbHelper alarmEventDbHelper, SyncDataCallback callback){
        mContext = cxt;
        mDbHelper = dbHelper;
        mSailingLogDbHelper = sailingLogDbHelper;
        mAlarmEventDbHelper = alarmEventDbHelper;
        mDeviceDefine = deviceDefine;
        mDataCallback = callback;
        mHasQuit = false;
        mThread = new Thread(this);
        mThread.start();
    }

    /**
     * Lets a test swap the packet database helper without going through start().
     */
    public void testSetDBHelper(PLCDbHelper helper){
        mDbHelper = helper;
    }

    /**
     * Outer reconnect loop: each pass runs one connection through runOnce, and after quit() the
     * remaining unconfirmed live key frames are saved.
     */
    @Override
    public void run() {
        if (mDataCallback != null)
            mDataCallback.triggerEvent(DataService.SERVER_EVENT_CONNECT);

        // 建立基准 MDF Id.
        mMdfId = mDbHelper.getLastDeviceDefineEntry().mdfId;

        // The maps are created here rather than in the constructor, so every run() starts with
        // empty pending state.
        mSentRealtimeKeyFrames = new HashMap<>();
        mHistoryKeyFrames = new HashMap<>();
        mSentSailingLogs = new HashMap<>();
        mSentHistoryAlarms = new HashMap<>();
        mRetryCount = 0;
        // Sequences restart at 1 on each connection, so entries from the previous session cannot
        // be matched. Live key frames are saved to the database as unanswered. The history,
        // sailing-log and alarm maps are only cleared, because their rows stay unsynced and are
        // picked up again once the cursors return to 0.
        do {
            // 开始通信
            saveAndClearSentRealtimeKeyFrames();
            mHistoryKeyFrames.clear();
            mSentSailingLogs.clear();
            mSentHistoryAlarms.clear();
            // 未确认的历史记录在新连接上从头再查
            mLastSentDbId = 0;
            mLastSentAlarmDbId = 0;
            runOnce();
        } while (!mHasQuit);

        saveAndClearSentRealtimeKeyFrames();
        Logger.info("通信线程结束");
    }

    /**
     * Runs one connection from network selection to disconnect. Mode 0 waits for cellular, 1 for
     * Wi-Fi, and any other value uses the default network. If the wait returns null, this method
     * returns without the retry delay, since the wait itself has already polled for about 20
     * seconds.
     */
    private void runOnce()
    {
        SocketFactory socketFactory;
        int connMode = Settings.get().getServerViaNetwork();

        if (connMode == 0) {
            socketFactory = waitForCellularNetwork();
            if (socketFactory == null)
                return;
        }
        else if (connMode == 1) {
            socketFactory = waitForWifiNetwork();
            if (socketFactory == null)
                return;
        }
        else {
            Logger.info("使用默认网络");
            socketFactory = SocketFactory.getDefault();
        }

        AggregatedPacket packet = null;
        try {
            mSocket = socketFactory.createSocket(Settings.get().getServerAddress(), Settings.get().getServerPort());
            // With a 15 s read timeout, a stalled read during the handshake or in handleResponse
            // throws SocketTimeoutException, an IOException, which leads to the error event and a
            // reconnect.
            mSocket.setSoTimeout(15000);
            // Buffering the stream makes available() count bytes already buffered as well as bytes
            // pending on the socket, which readIfAvailable relies on.
            mInputStream = new BufferedInputStream(mSocket.getInputStream());
            mResponse = new DataFrame();
            mOutputStream = mSocket.getOutputStream();
            mFrameSequence = 1;
            // shakesHand leaves the server's verdict frame in mResponse; its first data int must
            // be 1, or the attempt counts as a failure with backoff.
            shakesHand();
            if (mResponse.getDataInt(0) != 1)
            {
                Logger.error("与服务器握手失败, 退出");
                if (mDataCallback != null)
                    mDataCallback.triggerEvent(DataService.SERVER_EVENT_ERROR);
                sleepBeforeRetry();
                return;
            }
            // The retry count is reset only after a successful handshake, so the backoff grows
            // over consecutive failed attempts, including failed handshakes.
            mRetryCount = 0;
            if (mDataCallback != null)
                mDataCallback.triggerEvent(DataService.SERVER_EVENT_CONNECTED);
            Logger.info("线程{}与服务器握手完成, 等待转发数据", mThread.getId());

            // The MDF frame must come before any analog frame, because sendMDF computes
            // mAnalogTotalDataLen, which sizes every analog frame.
            sendMDF(mDeviceDefine);
            mLastResponseTime = SystemClock.elapsedRealtime();

            mLastSentShipStatus = -1;
            mShipStatusUpdateSequence = 1;

            while (!mHasQuit) {
                // Each check below returns true when it did some work, and continue then re-polls
                // the live queue first. This way live data is never kept waiting for more than one
                // history step.
                packet = CollectThread.getQueue().poll();

                if (packet == null) { // 仅在没有实时数据时，才同步历史数据
                    if (readIfAvailable()) {
                        continue;
                    } else if (checkSendHistoryKeyFrame()) {
                        continue;
                    } else if (checkSendSailingLog()) {
                        continue;
                    } else if (checkSendShipStatus()) {
                        continue;
                    } else if (checkSendHistoryAlarms()) {
                        continue;
                    }
                    else {
                        // Reached only when there is nothing to read or send. Throwing here goes
                        // to the RuntimeException handler, which reports an error, backs off and
                        // lets run() reconnect.
                        if (SystemClock.elapsedRealtime() - mLastResponseTime > 600_000){
                            throw new RuntimeException("长时间未收到服务器数据, 重新连接");
                        }
                        else {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                } else {
                    // Alarm frames follow the analog frame, so the packet's confirmation sequence
                    // is recorded by sendRealtimePacket before alarm frames use up further
                    // sequences.
                    sendRealtimePacket(packet);
                    if (packet.getAlarmEvents() != null && packet.getAlarmEvents().size() > 0)
                        sendAlarmEvents(packet);
                    // Only key frames are tracked for confirmation; non-key live packets are sent
                    // with the do-not-save flag and then forgotten.
                    if (packet.isKeyFrame()) {
                        // For example, with 120 frames pending, the next key frame causes all 120
                        // plus itself to be saved, and the session ends so run() reconnects.
                        if (mSentRealtimeKeyFrames.size() < KEY_FRAME_BUFFER_SIZE) {
                            mSentRealtimeKeyFrames.put(packet.getFrameSequence(), packet);
                        } else { // 等待回复的区域已满，清空并保存，然后断开重连
                            Logger.trace("未回复缓冲区满，保存并清空");
                            saveAndClearSentRealtimeKeyFrames();
                            saveUnRespondedPacket(packet);
                            // Cleared so that the finally block does not store the same packet a
                            // second time as a send failure.
                            packet = null;
                            return;
                        }

                        // The packet now lives in the pending map, and
                        // saveAndClearSentRealtimeKeyFrames persists it if no confirmation
                        // arrives, so finally must not store it too.
                        packet = null; // 不再保存
                    }
                }
            }
        } catch (IOException e) {
            if (mDataCallback != null)
                mDataCallback.triggerEvent(DataService.SERVER_EVENT_ERROR);
            sleepBeforeRetry();
            Logger.error("通信线程IO异常： {}", e.getMessage());
        } catch (RuntimeException e){
            if (mDataCallback != null)
                mDataCallback.triggerEvent(DataService.SERVER_EVENT_ERROR);
            sleepBeforeRetry();
            Logger.error("通信线程Runtime异常： {}", e.getMessage());
        } finally {
            // The socket is closed and cleared on every exit path, so that quit() never closes a
            // socket from an earlier session.
            if (mSocket != null){
                try {
                    mSocket.close();
                } catch (IOException e) {
                }
                mSocket = null;
            }
            // A non-null packet here was taken from the queue but not fully handed over, for
            // example when an exception hit during its send. Only key frames are stored as send
            // failures; non-key packets are lost.
            if (packet != null) {
                // 发送的包，因异常断线失败的，保存到数据库
                if (packet.isKeyFrame())
                    mDbHelper.addPacketEntry(PacketEntry.REASON_FAILED_TO_SEND, packet);
            }
        }
    }

    /**
     * Never blocks when no byte is pending. Once data is seen, it handles whole frames until
     * nothing remains and marks the server as responsive. It returns false when idle so the main
     * loop can move on to history work.
     */
    private boolean readIfAvailable() throws IOException {
        int available = mInputStream.available();
        if (available > 0) {
            while (available > 0) {
                handleResponse();
                available = mInputStream.available();
            }
            mLastResponseTime = SystemClock.elapsedRealtime();
            return true;
        }
        return false;
    }

    /**
     * Returns the pending live key-frame sequences in ascending order as a list string, for
     * example "[3, 5, 9]".
     */
    private String getMapSequenceString(){
        Set<Integer> keys = mSentRealtimeKeyFrames.keySet();
        List<Integer> list = new ArrayList<>();
        list.addAll(keys);
        Collections.sort(list);
        return list.toString();
    }

    /**
     * Sequences are unique within a connection, so each of the four pending maps is checked and
     * whichever one holds the sequence is cleared; unknown sequences change nothing. Live entries
     * are only removed, since they have no database row yet. History packets, sailing logs and
     * alarms are marked synced by row id.
     */
    private void handleConfirmResponse(int sequence, int crc, int flags){
        mSentRealtimeKeyFrames.remove(sequence);
        if (mHistoryKeyFrames.containsKey(sequence)){
            AggregatedPacket packet = mHistoryKeyFrames.get(sequence);
            mHistoryKeyFrames.remove(sequence);
            mDbHelper.setAsSynced(packet.getDbId());
        }
        if (mSentSailingLogs.containsKey(sequence)){
            long sailingLogId = mSentSailingLogs.get(sequence);
            mSentSailingLogs.remove(sequence);
            mSailingLogDbHelper.setAsSynced(sailingLogId);
        }
        if (mSentHistoryAlarms.containsKey(sequence)){
            long alarmId = mSentHistoryAlarms.get(sequence);
            mSentHistoryAlarms.remove(sequence);
            Log.d("smartship", "历史报警消息收到回复了: "+alarmId);
            mAlarmEventDbHelper.setRowAsSynced(alarmId);
        }
    }

    /**
     * Uses GPS time when it is positive, otherwise the receive time, truncated to int. Key frames
     * are flagged 0x280 (realtime, needs response) and other packets 0x88 (realtime, do not save).
     * The digital frame is sent first with flags 0, when a PLC packet exists.
     */
    private void sendRealtimePacket(AggregatedPacket packet) throws IOException {
        int dataTime = (int) (packet.getGpsTime() > 0 ? packet.getGpsTime() : packet.getReceivedTime());
        int mdfFlags = 0;
        if (packet.isKeyFrame()) // 没有转存到历史缓存表中
            mdfFlags |= FLAG_REALTIME | FLAG_NEED_RESPONSE;
        else // 如果已经转存了, 那么该模拟值可以做为实时模拟值发送, 不需要回应也不用保存
            mdfFlags |= FLAG_REALTIME | FLAG_DO_NOT_SAVE;

        if (packet.getPlcPacket() != null)
            sendDigitalValues(dataTime, mDeviceDefine, packet.getPlcPacket().getDigitalValues(), false);
        sendAnalogValuesWithMask(mdfFlags, dataTime, mDeviceDefine, packet, false);
        // 确认针对模拟量帧，其后的报警帧不占用这个序号
        packet.setFrameSequence(mFrameSequence - 1);
        // Both frames were written without flushing, so a single flush sends them together.
        mOutputStream.flush();

        if (mDataCallback != null)
            mDataCallback.triggerEvent(DataService.SERVER_EVENT_DATA_SENT);
    }

    /**
     * Same frame pair as for live data, but flagged only as needing a response and not flushed;
     * checkSendHistoryKeyFrame flushes once per batch.
     */
    private void sendHistoryPacket(AggregatedPacket packet) throws IOException {
        int dataTime = (int) (packet.getGpsTime() > 0 ? packet.getGpsTime() : packet.getReceivedTime());
        int mdfFlags = FLAG_NEED_RESPONSE;

        if (packet.getPlcPacket() != null)
            sendDigitalValues(dataTime, mDeviceDefine, packet.getPlcPacket().getDigitalValues(), false);
        sendAnalogValuesWithMask(mdfFlags, dataTime, mDeviceDefine, packet, false);
        packet.setFrameSequence(mFrameSequence - 1);
    }

    /**
     * Sends a fixed 245-byte record filled by the sailing-log helper, flushes it, and returns the
     * sequence it used so the caller can match the confirmation.
     */
    private int sendSailingLog(long id) throws IOException {
        final int TRANSFER_DATA_LEN = 245;
        byte[] buffer = new byte[TRANSFER_DATA_LEN];
        ByteBuffer recordBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
        mSailingLogDbHelper.fillBufferWithRecord(recordBuffer, id);

        sendFrameWithMask(MESSAGE_CODE_SAILING_LOG,
                buffer, 0, TRANSFER_DATA_LEN,
                FLAG_NEED_RESPONSE, true);
        return mFrameSequence - 1;
    }

    /**
     * Each unconfirmed live key frame is stored with REASON_NO_RESPONSE, so the history path can
     * resend it later.
     */
    private void saveAndClearSentRealtimeKeyFrames() {
        for (Map.Entry<Integer, AggregatedPacket> entry : mSentRealtimeKeyFrames.entrySet()) {
            saveUnRespondedPacket(entry.getValue());
        }
        mSentRealtimeKeyFrames.clear();
    }

    private void saveUnRespondedPacket(AggregatedPacket packet) {
        mDbHelper.addPacketEntry(PacketEntry.REASON_NO_RESPONSE, packet);
    }

    public void sendFrame(int messageCode, byte[] data, boolean flush) throws IOException {
        sendFrame(messageCode, data, 0, data.length, flush);
    }

    /**
     * Sends the frame with a zero flags word in the header; flushing is left to the caller so that
     * several frames can share one flush.
     */
    public void sendFrame(int messageCode, byte[] data, int offset, int len, boolean flush) throws IOException {
        sendHeader(len, messageCode, 0);
        mOutputStream.write(data, offset, len);
        if (flush)
            mOutputStream.flush();
    }

    public void sendFrameWithMask(int messageCode, byte[] data, int offset, int len, int flags, boolean flush) throws IOException {
        sendHeader(len, messageCode, flags);
        mOutputStream.write(data, offset, len);
        if (flush)
            mOutputStream.flush();
    }

    /**
     * Header layout, little-endian: bytes 0-3 body length, 4-5 header size (20), 6-7 message code,
     * 8-11 sequence (post-incremented), 12-15 flags and 16-19 the constant HEADER_FLAG. A code
     * such as 0xa001 becomes a negative short when cast, but its 16 bits are unchanged.
     */
    private void sendHeader(int dataLen, int messageCode, int flags) throws IOException {
        headerBuffer.putInt(0, dataLen);
        headerBuffer.putShort(4, (short) HEADER_SIZE);
        headerBuffer.putShort(6, (short) messageCode);
        headerBuffer.putInt(8, mFrameSequence++);
        headerBuffer.putInt(12, flags);
        headerBuffer.putInt(16, HEADER_FLAG);
        mOutputStream.write(headerBytes, 0, HEADER_SIZE);
    }

    /**
     * Body is 8 bytes (MDF id, unit count, frequency) plus 3 bytes per unit (2-byte id, 1-byte TID
     * length); for example, 2 units give 14 bytes. It also sums the TID lengths into
     * mAnalogTotalDataLen.
     */
    private void sendMDF(DeviceDefine deviceDefine) throws IOException {
        List<AnalogUnit> units = deviceDefine.getCombinedAnalogUnits();
        int mdfLen = 8 + (units.size() * 3);
        byte[] mdfBuffer = new byte[mdfLen];
        ByteBuffer buffer = ByteBuffer.wrap(mdfBuffer).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(0, mMdfId);
        buffer.putShort(4, (short) units.size());
        buffer.putShort(6, (short) deviceDefine.getFrequency());
        mAnalogTotalDataLen = 0;
        int i = 0;
        for (AnalogUnit unit : units) {
            int cur = 8 + i++ * 3;
            buffer.putShort(cur, (short) unit.getId());
            int len = unit.getTid().getLen();
            mAnalogTotalDataLen += len;
            buffer.put(cur + 2, (byte) len);
        }
        Logger.trace("Sending MDF, ID= {}", mMdfId);
        sendFrame(MESSAGE_CODE_MDF, mdfBuffer, true);
    }

    /**
     * 16-byte body: start time as a long, update sequence, then status. It is sent with flags 0,
     * so no confirmation is tracked.
     */
    private void sendShipStatus(long time, int sequence, int status) throws IOException {
        byte[] buffer = new byte[16];
        ByteBuffer bBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
        bBuffer.putLong(0, time);
        bBuffer.putInt(8, sequence);
        bBuffer.putInt(12, status);
        sendFrame(MESSAGE_CODE_SHIP_STATUS, buffer, true);
    }

    /**
     * Zero until sendMDF runs; the analog frame length depends on it.
     */
    private int mAnalogTotalDataLen = 0;
    /**
     * Body is 10 bytes of header data plus mAnalogTotalDataLen; for example, a total of 12 gives
     * 22 bytes. Device analog units are written first, then AIS units, so the length is right only
     * while this order and these lists match the combined list counted in sendMDF. A missing value
     * map writes invalid markers instead.
     */
    private void sendAnalogValuesWithMask(int mdfFlags, int dataTime, DeviceDefine deviceDefine, AggregatedPacket packet, boolean flush) throws IOException {
        int bufferLen = (mAnalogTotalDataLen + 10); // 10: 4 DataTime + 4 MDF ID + 2 Reserved
        byte[] transferBuffer = new byte[bufferLen];
        ByteBuffer buffer = ByteBuffer.wrap(transferBuffer).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(0, dataTime);
        buffer.putInt(4, mMdfId);
        buffer.putShort(8, (short) 10); // Reserved
        int index = 10;
        List<AnalogUnit> analogUnitList = deviceDefine.getAnalogUnits();
        Map<Integer, AnalogValue> analogValueMap = null;
        if (packet.getPlcPacket() != null)
            analogValueMap = packet.getPlcPacket().getAnalogValues();
        for (AnalogUnit unit : analogUnitList) {
            TID tid = unit.getTid();
            if (analogValueMap != null)
                analogValueMap.get(unit.getId()).calcTransfer(tid).put(buffer, index, tid);
            else
                tid.putInvalid(buffer, index);
            index += tid.getLen();
        }

        // AIS values are appended after the device values, using the same invalid-marker rule when
        // the packet has no AIS data.
        analogUnitList = AisData.getAisUnits();
        analogValueMap = packet.getAisData();
        for (AnalogUnit unit : analogUnitList) {
            TID tid = unit.getTid();
            if (analogValueMap != null)
                analogValueMap.get(unit.getId()).calcTransfer(tid).put(buffer, index, tid);
            else
                tid.putInvalid(buffer, index);
            index += tid.getLen();
        }

        sendFrameWithMask(MESSAGE_CODE_ANALOG_VALUES, transferBuffer, 0, bufferLen, mdfFlags, flush);
    }

    /**
     * Body is 8 bytes plus 3 bytes per unit (2-byte id, 1-byte value). The putShort at offset 6
     * overwrites the upper half of the int written at 4, so bytes 4-5 carry the unit count and
     * bytes 6-7 carry 8. Every unit id needs an entry in values.
     */
    private void sendDigitalValues(int dataTime, DeviceDefine deviceDefine, Map<Integer, Integer> values, boolean flush) throws IOException {
        List<DigitalUnit> units = deviceDefine.getDigitalUnits();

        int buffLen = 8 + units.size() * 3;
        byte[] buffer = new byte[buffLen];
        ByteBuffer buf = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(0, dataTime);
        buf.putInt(4, (short)units.size());
        buf.putShort(6, (short)8);

        int index = 8;
        for (DigitalUnit unit : units) {
            int id = unit.getId();
            buf.putShort(index, (short) id);
            buf.put(index + 2, (byte) values.get(id).intValue());
            index += 3;
        }
        sendFrame(MESSAGE_CODE_DIGITAL_VALUES, buffer, flush);
    }

    /**
     * An initial snapshot goes out as one all-status frame. Otherwise each event gets its own
     * frame, and only the last one is flushed.
     */
    private void sendAlarmEvents(AggregatedPacket packet) throws IOException {
        if (packet.isInitAlarmEvents()) {
            sendAllAlarmStatus(packet.getAlarmEvents());
        } else {
            List<AlarmEvent> events = packet.getAlarmEvents();
            for (int i = 0; i < events.size(); ++i) {
                AlarmEvent event = events.get(i);
                sendRealtimeAlarmEvent(event, i == events.size() - 1);
            }
        }
    }

    /**
     * Concatenates the records of all events into one frame, with each event's offset advanced by
     * its record length. Nothing is sent when the total length is 0, for example for an empty
     * list.
     */
    private void sendAllAlarmStatus(List<AlarmEvent> lastAlarmStatus) throws IOException {
        int totalLen = 0;
        for (AlarmEvent event : lastAlarmStatus) {
            totalLen += event.getAlarm().getAlarmRecordLength();
        }
        if (totalLen == 0)
            return;
        byte[] sendBuffer = new byte[totalLen];
        ByteBuffer sendBufferWrapper = ByteBuffer.wrap(sendBuffer).order(ByteOrder.LITTLE_ENDIAN);
        int index = 0;
        for (AlarmEvent event : lastAlarmStatus) {
            event.writeRecordToBuffer(sendBufferWrapper, index);
            index += event.getAlarm().getAlarmRecordLength();
        }
        sendFrame(MESSAGE_CODE_ALL_ALARM_STATUS, sendBuffer, true);
    }

    // 实时报警消息
    private void sendRealtimeAlarmEvent(AlarmEvent event, boolean flush) throws IOException {
        // Flagged realtime and do-not-save, with no confirmation tracked; alarms that need a
        // confirmation go through sendHistoryAlarmEvent.
        int totalLen = event.getAlarm().getAlarmRecordLength();
        byte[] sendBuffer = new byte[totalLen];
        ByteBuffer sendBufferWrapper = ByteBuffer.wrap(sendBuffer).order(ByteOrder.LITTLE_ENDIAN);
        event.writeRecordToBuffer(sendBufferWrapper, 0);
        sendFrameWithMask(MESSAGE_CODE_REALTIME_ALARM_EVENT, sendBuffer, 0, totalLen, FLAG_DO_NOT_SAVE | FLAG_REALTIME, flush);
    }

    // 历史报警消息
    private int sendHistoryAlarmEvent(AlarmEvent event, boolean flush) throws IOException {
        // Flagged as needing a response; returns the sequence it used, so checkSendHistoryAlarms
        // can map the confirmation back to the alarm row id.
        int totalLen = event.getAlarm().getAlarmRecordLength();
        byte[] sendBuffer = new byte[totalLen];
        ByteBuffer sendBufferWrapper = ByteBuffer.wrap(sendBuffer).order(ByteOrder.LITTLE_ENDIAN);
        event.writeRecordToBuffer(sendBufferWrapper, 0);
        sendFrameWithMask(MESSAGE_CODE_ALARM_EVENT, sendBuffer, 0, totalLen, FLAG_NEED_RESPONSE, flush);
        return mFrameSequence - 1;
    }


    /**
     * Delay grows with consecutive failures: 1 s for the first two, 2 s for the third and fourth,
     * then 5 s. quit() interrupts the sleep early.
     */
    private void sleepBeforeRetry() {
        mRetryCount++;
        try {
            if (mRetryCount < 3)
                Thread.sleep(1000);
            else if (mRetryCount < 5)
                Thread.sleep(2000);
            else
                Thread.sleep(5000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Batch size is min(12, 128 - pending); for example, with 120 pending it fetches 8. The table
     * is marked clean only once the query is empty and nothing awaits confirmation, so the clean
     * flag lets idle loops skip the query.
     */
    private boolean checkSendHistoryKeyFrame() throws IOException {
        if (mDbHelper.isCurrentTableClean())
            return false;
        int getCount = 12 < 128 - mHistoryKeyFrames.size() ?
                12 : 128 - mHistoryKeyFrames.size();
        List<AggregatedPacket> histories = mDbHelper.queryPacketEntries(mDeviceDefine, getCount, mLastSentDbId);
        if (histories.size() == 0) {
            // 还有等待确认的记录时不算干净，断线后它们要重发
            if (mHistoryKeyFrames.isEmpty())
                mDbHelper.setCurrentTableClean();
            return false;
        }

        for (AggregatedPacket packet : histories) {
            sendHistoryPacket(packet);
            // Moves the cursor forward so the next batch starts after this row, even before the
            // confirmation arrives.
            mLastSentDbId = packet.getDbId();
            mHistoryKeyFrames.put(packet.getFrameSequence(), packet);
        }

        // History frames were written unflushed, so a single flush sends the whole batch.
        mOutputStream.flush();

        if (mDataCallback != null)
            mDataCallback.triggerEvent(DataService.SERVER_EVENT_DATA_SENT);

        return true;
    }

    /**
     * Sends one completed, unsynced log at a time: it waits until the previous one is confirmed,
     * and marks the table clean when none is left.
     */
    private boolean checkSendSailingLog() throws IOException {
        if (mSentSailingLogs.isEmpty() == false)
           return false;
        if (mSailingLogDbHelper.isClean())
            return false;

        SailingLogEntry sailingLog = mSailingLogDbHelper.getLastUnsyncedCompleteSailingLog();
        if (sailingLog == null) {
            mSailingLogDbHelper.setClean();
            return false;
        }

        int frameSequence = sendSailingLog(sailingLog.getId());
        mSentSailingLogs.put(frameSequence, sailingLog.getId());
        return true;
    }

    /**
     * Works like the history key-frame path, with batches of up to 12 while staying under 128
     * pending. Rows that cannot be turned into an event are marked synced. A row whose read or
     * send throws is logged and skipped; it does not move the cursor itself, though a later row in
     * the same batch does.
     */
    private boolean checkSendHistoryAlarms() throws IOException {
        if (mAlarmEventDbHelper.isClean())
            return false;
        int getCount = 12 < 128 - mSentHistoryAlarms.size() ?
                12 : 128 - mSentHistoryAlarms.size();
        List<Long> alarmIdList = mAlarmEventDbHelper.queryUnSyncedAlarms(getCount, mLastSentAlarmDbId);
        if (alarmIdList.size() == 0) {
            if (mSentHistoryAlarms.isEmpty())
                mAlarmEventDbHelper.setClean();
            return false;
        }

        for(int i=0; i<alarmIdList.size(); i++) {
            long alarmId = alarmIdList.get(i);
            Cursor alarmCursor = null;
            try {
                alarmCursor = mAlarmEventDbHelper.queryRow(alarmId);
                AlarmEvent event = mAlarmEventDbHelper.createEventFromRecord(alarmCursor);
                if (event != null) {
                    // Only the batch's last row flushes, so the earlier frames go out together
                    // with it.
                    int frameSequence = sendHistoryAlarmEvent(event, i == alarmIdList.size() - 1);
                    mSentHistoryAlarms.put(frameSequence, alarmId);
                    Log.d("smartship", "发送历史alarm: "+alarmId);
                }
                else { // 不能读出，暂时认为已同步（或是不符合条件的数据）
                    Log.d("smartship", "将无法读出记录标记为已同步: "+alarmId);
                    mAlarmEventDbHelper.setRowAsSynced(alarmId);
                }
                mLastSentAlarmDbId = alarmId;
            }
            catch (Exception e){
                Log.d("smartship", e.toString());
            }
            finally {
                if (alarmCursor != null)
                    alarmCursor.close();
            }
        }
        return true;
    }

    /**
     * Sends only when the known status differs from the last one sent, stamping it with the status
     * start time and an update sequence; an unknown status is never sent.
     */
    private boolean checkSendShipStatus() throws IOException {
        int shipStatus = CollectThread.get().getShipStatus();
        if (shipStatus == SailingMonitor.SAILING_STATUS_UNKNOWN)
            return false;
        if (shipStatus != mLastSentShipStatus)
        {
            sendShipStatus(CollectThread.get().getShipStatusStartTime(), mShipStatusUpdateSequence++, shipStatus);
            mLastSentShipStatus = shipStatus;
            return true;
        }
        return false;
    }



    /**
     * Reads the server's 8-byte challenge, decrypts it with DES, and replies with a
     * SERVER_CONNECTED frame of 12 bytes. It then reads the verdict frame into mResponse for
     * runOnce to check. Any invalid length or decryption failure throws RuntimeException.
     */
    private void shakesHand() throws IOException {
        mResponse.readFrom(mInputStream);

        if (mResponse.getMessageLen() != 8)
            throw new RuntimeException("连接验证消息非合法长度");

        byte[] handshakeData = mResponse.copyOfDataRange(0, 8);
        try {
            handshakeData = DESUtils.decrypt(handshakeData, "CHANGEME");
        } catch (Exception e) {
            throw new RuntimeException("连接验证消息非法");
        }
        if (handshakeData == null || handshakeData.length != 8) {
            throw new RuntimeException("连接验证消息非法");
        }

        // The encryption step overwrites bytes 0-7 after the ship id has been written. The version
        // shorts are written afterwards and stay unencrypted, so this order of steps matters.
        byte[] ackBuf = new byte[8 + 4];
        ByteBuffer buffer = ByteBuffer.wrap(ackBuf).order(ByteOrder.LITTLE_ENDIAN);
        // byte[0..3] : 服务器提供的随机数后4位
        System.arraycopy(handshakeData, 4, ackBuf, 0, 4);
        // byte[4..7] : ship id
        buffer.putInt(4, (int)Settings.get().getShipId());
        // byte[0..7] : 8位加密
        System.arraycopy(DESUtils.encrypt(Arrays.copyOfRange(ackBuf, 0, 8), "CHANGEME"), 0, ackBuf, 0, 8);
        // byte[8..9] : Major Version
        buffer.putShort(8, (short) VersionUtils.getMajorVersionCode());
        // byte[10..11] : Minor Version
        buffer.putShort(10, (short) VersionUtils.getMinorVersionCode());

        sendFrame(SERVER_CONNECTED, ackBuf, true);
        mResponse.readFrom(mInputStream);
    }

    /**
     * Ping frames are answered at once with an echo carrying 4 zero bytes. A confirmation body
     * holds a sequence int, an int at offset 4 and a byte at offset 8. A batch has count and
     * record-length shorts followed by the records; for example, with a length of 9, record 2
     * starts at offset 4 + 18 = 22.
     */
    private void handleResponse() throws IOException {
        mResponse.readFrom(mInputStream);
        short responseCode = mResponse.getMessageCode();
        if (responseCode == PING_PACKET) {
            sendFrame(ECHO_PACKET, ByteBuffer.allocate(4).putInt(0).array(), true);
        } else if (responseCode == MESSAGE_CONFIRM) {
            Logger.trace("收到消息确认, sequence="+ mResponse.getDataInt(0));
            handleConfirmResponse(mResponse.getDataInt(0), mResponse.getDataInt(4), mResponse.getDataByte(8));
        } else if (responseCode == MESSAGE_BATCH_CONFIRM) {
            int count = mResponse.getDataShort(0);
            int structLen = mResponse.getDataShort(2);
            Logger.trace("收到批量确认, count="+ count+ " len="+ structLen);

            for (int i = 0; i < count; i++) {
                handleConfirmResponse(mResponse.getDataInt(4 + i * structLen),
                        mResponse.getDataInt(4 + i * structLen + 4),
                        mResponse.getDataByte(4 + i * structLen + 8));
            }
        }
        else {
            Logger.trace("未处理的服务器返回数据: code=0x"+ Integer.toHexString(responseCode)+" len="+ mResponse.getMessageLen());
        }
    }

    /**
     * Returns the cached network at once when there is one. Otherwise it registers the request
     * once and polls every 200 ms, for about 101 sleeps (≈20 s). It returns null on quit or
     * timeout.
     */
    private SocketFactory waitForCellularNetwork(){
        if (mCellularNetwork != null)
            return mCellularNetwork.getSocketFactory();

        requestCellularNetwork();

        int loopCount = 100;
        do {
            if (mCellularNetwork != null)
                return mCellularNetwork.getSocketFactory();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }

            if (mHasQuit)
            {
                Logger.info("waitForCellularNetwork 中途退出");
                return null;
            }
            if (--loopCount < 0)
            {
                Logger.info("waitForCellularNetwork 超时退出");
                break;
            }
        } while (true);
        return null;
    }

    /**
     * Polls like the cellular wait but always goes through requestWifiNetwork first (which
     * registers only once), and checks the quit flag after the timeout count.
     */
    private SocketFactory waitForWifiNetwork(){
        requestWifiNetwork();

        int loopCount = 100;
        do {
            if (mWifiNetwork != null)
                return mWifiNetwork.getSocketFactory();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }

            if (--loopCount < 0)
            {
                break;
            }
            if (mHasQuit)
                return null;
        } while (true);
        return null;
    }

    /**
     * A non-null callback means the request is already registered, so it stays active and later
     * calls reuse whatever network it delivers.
     */
    private ConnectivityManager.NetworkCallback mCellularNetworkCallback = null;
    private void requestCellularNetwork() {
        if (mCellularNetworkCallback != null)
            return;

        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        NetworkRequest request = builder.build();
        Logger.info("请求4G网络");
        // Asks for a cellular transport with internet capability; onAvailable stores the network
        // for the polling loop, and onUnavailable leaves the field as it is.
        connectivityManager.requestNetwork(request, mCellularNetworkCallback = new ConnectivityManager.NetworkCallback(){
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                mCellularNetwork = network;
                Logger.info("4G网络 available: "+ network);
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();

            }
        });
    }

    private ConnectivityManager.NetworkCallback mWifiNetworkCallback = null;
    private void requestWifiNetwork() {
        if (mWifiNetworkCallback != null)
            return;

        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // Asks only for the Wi-Fi transport, with no internet capability required, unlike the
        // cellular request.
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        NetworkRequest request = builder.build();
        Logger.info("请求Wifi网络");
        connectivityManager.requestNetwork(request, mWifiNetworkCallback = new ConnectivityManager.NetworkCallback(){
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                mWifiNetwork = network;
                Logger.info("Wifi网络 available: "+ network);
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();

            }
        });
    }

    /**
     * Written into bytes 16-19 of every outgoing header.
     */
    private final static int HEADER_FLAG = 0x5b438cab;
    private final static int HEADER_SIZE = 20;
    /**
     * Bits ORed into the header's flags word; for example, 0x80 | 0x200 = 0x280 marks a live key
     * frame.
     */
    private final static int FLAG_REALTIME = 0x80;
    private final static int FLAG_DO_NOT_SAVE = 0x8;
    private final static int FLAG_NEED_RESPONSE = 0x200;

    /**
     * SERVER_CONNECTED is the code of the handshake reply, the two confirm codes are only
     * received, and the remaining codes label outgoing frames.
     */
    private final static int SERVER_CONNECTED = 0xa001;
    private final static int MESSAGE_CONFIRM = 3;
    private final static int MESSAGE_BATCH_CONFIRM = 4;
    private final static int MESSAGE_CODE_MDF = 0x0c09;
    private final static int MESSAGE_CODE_ANALOG_VALUES = 0x0c10;
    private final static int MESSAGE_CODE_DIGITAL_VALUES = 0x0c21;
    private final static int MESSAGE_CODE_REALTIME_ALARM_EVENT = 0x0ca4;
    private final static int MESSAGE_CODE_ALARM_EVENT = 0x0ca5;
    private final static int MESSAGE_CODE_ALL_ALARM_STATUS = 0x0ca6;
    private final static int MESSAGE_CODE_SAILING_LOG = 0x0c42;
    private final static int MESSAGE_CODE_SHIP_STATUS = 0x804d;

    /**
     * A received PING_PACKET is answered with an ECHO_PACKET frame.
     */
    private final static int ECHO_PACKET = 0x1101;
    private final static int PING_PACKET = 0x1100;
}
