/*
 * Runs the collection loop. Startup loads the Mid config, the interface definition, the optional
 * alarm points and the databases, then listens on a UDP port. Each datagram is parsed against the
 * interface definition and wrapped with the current AIS location into an AggregatedPacket. That
 * packet passes through the sailing monitor, whose status changes open or close sailing-log
 * records, and through the alarm manager, whose events are stored. It is then offered to a
 * two-slot queue exposed by getQueue. A 5-second receive timeout produces placeholder packets with
 * no PLC data, and all state lives in a lazily created singleton that start runs on its own thread
 * and quit stops.
 */
package com.solmedor.smartship.service;

import android.os.SystemClock;

import com.solmedor.smartship.Settings;
import com.solmedor.smartship.configs.AisData;
import com.solmedor.smartship.configs.AnalogValue;
import com.solmedor.smartship.configs.DeviceDefine;
import com.solmedor.smartship.configs.MidTidConfig;
import com.solmedor.smartship.db.AlarmEventDbHelper;
import com.solmedor.smartship.db.PLCDbHelper;
import com.solmedor.smartship.db.PacketEntry;
import com.solmedor.smartship.db.SailingLogDbHelper;
import com.solmedor.smartship.db.SailingLogEntry;
import com.solmedor.smartship.parsers.DeviceDefineXmlParser;
import com.solmedor.smartship.parsers.ParsedPLCPacket;
import com.solmedor.smartship.utils.SpUtils;
import com.xinuo.xnapi.common.model.Latlng;
import com.xinuo.xnapi.common.model.Location;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import org.tinylog.Logger;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 从UDP端口采集数据
 */
public class CollectThread implements Runnable {

    // 上次收到plc信号数据包的时间
    private static final String PREFERENCE_LAST_RECEIVED_PLC_TIME = "lastReceivedPlcPacketTime";
    // 上次收到的剩余油量
    private static final String PREFERENCE_LAST_REMAINING_FUEL = "lastReceivedRemainingFuel";

    /**
     * Capacity 2: when full, receivedParsedPacket evicts the oldest packet and saves it to the PLC
     * database first if it was a key frame.
     */
    private LinkedBlockingQueue<AggregatedPacket> mQueue;
    private DatagramSocket mSocket;
    /**
     * Elapsed-realtime of the last key frame, not of every datagram; starting at 0 makes the first
     * datagram a key frame once more than 5 seconds have passed since boot.
     */
    private long mLastReceivedElapsedRealtime = 0;

    private PLCDbHelper mDbHelper;
    private SailingLogDbHelper mSailingLogDbHelper;

    private Thread mThread;
    private DeviceDefine mDeviceDefine;
    private CollectListener mListener = null;

    /**
     * Volatile because quit sets it from another thread while the loops in run and runOnce read
     * it.
     */
    private volatile boolean mHasQuit;

    /**
     * Created lazily by get without synchronization.
     */
    private static CollectThread _instance = null;

    /**
     * Exists only while a sailing log is open: created at startup for an unfinished log or by
     * startSailing, then quit and cleared by finishSailing and onQuit. Its presence gates saving
     * the last-received time and the 16441 analog value to preferences.
     */
    private MetersAccumulator mMetersAccumulator;
    private AlarmEventDbHelper mAlarmEventDbHelper;
    private AlarmsManager mAlarmManager;

    private SailingMonitor mSailingMonitor;
    private long mShipStatusStartTime;
    private int mShipStatus;

    /**
     * Non-zero only when startup found an unfinished log whose last activity was 15 to 60 minutes
     * ago; the first status change out of UNKNOWN reads it and resets it to 0.
     */
    private long mLastActiveTimeInUnfinishedSailLog;

    private CollectThread() {
        mQueue = new LinkedBlockingQueue<>(2);
    }

    public static CollectThread get() {
        if (_instance == null) {
            _instance = new CollectThread();
        }
        return _instance;
    }

    public static LinkedBlockingQueue<AggregatedPacket> getQueue() {
        return get().mQueue;
    }

    /**
     * The flag is set before the socket is closed, so the SocketException from the blocked receive
     * is treated as a normal quit and not logged. join then waits until run has finished onQuit.
     */
    public void quit() {
        mHasQuit = true;

        mQueue.clear();

        if (mSocket != null) {
            mSocket.close();
        }

        if (mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException ignored) { }

            mThread = null;
        }
    }

    /**
     * Runs run on a new thread; quit is the matching call that joins it.
     */
    public void start(CollectListener listener) {
        mListener = listener;
        mHasQuit = false;
        mThread = new Thread(this);
        mThread.start();
    }

    /**
     * Performs only startup on the caller's thread and starts no receive loop, so packets must be
     * fed in through receivedPacket or receivedParsedPacket.
     */
    public void startSynchronized(CollectListener listener) {
        mListener = listener;
        startup();
    }

    @Override
    public void run() {
        // On failure the listener has already been told through onStartFailed.
        if (!startup()) {
            return;
        }

        // runOnce returns true after a socket or IO error ends its receive loop, so the socket is
        // reopened unless quit was requested; it returns false only when the socket cannot be
        // created.
        do {
            // 返回false则表示有异常，不需要继续执行
            if (!runOnce()) {
                break;
            }
        } while (!mHasQuit);

        onQuit();

        Logger.info("采集线程结束");
    }

    /**
     * Detaches the status listener so no further sailing-log writes happen, and stops any running
     * meters accumulator. mSailingMonitor is only set by startup, so startup must have succeeded
     * first.
     */
    public void onQuit() {
        mSailingMonitor.setStatusChangeListener(null);

        if (mMetersAccumulator != null) {
            mMetersAccumulator.quit();
            mMetersAccumulator = null;
        }
    }

    /**
     * Steps run in dependency order: alarm points before the alarm database, which takes the alarm
     * list; the PLC database after the interface definition it is started with; the unfinished-log
     * check before deciding whether to resume a meters accumulator. Each failure reports through
     * failStartup and returns false, and onStartSucceed is called only when every step passed.
     */
    private boolean startup() {
        try {
            MidTidConfig.reload();
        } catch (IOException e) {
            Logger.error(e);
            failStartup("Mid文件读取失败，服务已停止");
            return false;
        } catch (XmlPullParserException e) {
            Logger.error(e);
            failStartup("Mid文件解析失败，服务已停止");
            return false;
        } catch (RuntimeException e) {
            Logger.error(e);
            failStartup("Mid文件加载失败，服务已停止");
            return false;
        }

        if (MidTidConfig.get() == null) {
            failStartup("Mid文件为null，服务已停止");
            return false;
        }

        // 读接口文件数据
        DeviceDefineXmlParser parser = new DeviceDefineXmlParser();
        mDeviceDefine = null;
        try (InputStream stream = new FileInputStream(Settings.getInterfaceFile())) {
            mDeviceDefine = parser.parse(stream);
        } catch (IOException e) {
            Logger.error(e);
            failStartup("接口配置文件读取失败，服务已停止");
            return false;
        } catch (XmlPullParserException e) {
            Logger.error(e);
            failStartup("接口配置文件解析失败，服务已停止");
            return false;
        } catch (RuntimeException e) {
            Logger.error(e);
            failStartup("接口配置文件加载失败，服务已停止");
            return false;
        }

        // 初始化报警点管理器
        mAlarmManager = new AlarmsManager();

        // 读取报警点配置文件
        File alarmsFile = Settings.getAlarmsFile();
        // A missing alarms file is only logged and startup continues.
        if (alarmsFile.exists()) {
            try (InputStream stream = new FileInputStream(alarmsFile)) {
                if (!mAlarmManager.startup(stream)) {
                    failStartup("报警点配置文件加载失败，服务已停止");
                    return false;
                }
            } catch (IOException e) {
                Logger.error(e);
                failStartup("报警点配置文件读取失败，服务已停止");
                return false;
            }
        } else {
            Logger.info("无报警点配置文件");
        }

        // 初始化报警数据库
        mAlarmEventDbHelper = new AlarmEventDbHelper(Settings.getAlarmEventDbFile(), mAlarmManager.getAlarmList());

        // 初始化数据库
        mDbHelper = new PLCDbHelper(Settings.getPlcDbFile());
        try {
            mDbHelper.startup(mDeviceDefine);
            mDbHelper.deleteOldSyncedRecords();
        } catch (android.database.SQLException e) {
            Logger.error(e);
            failStartup("打开数据库失败");
            return false;
        }

        // 初始化航行状态监视器
        mShipStatus = SailingMonitor.SAILING_STATUS_UNKNOWN;
        mSailingMonitor = new SailingMonitor();
        mSailingMonitor.setStatusChangeListener(new SailingMonitor.StatusChangeListener() {
            @Override
            public void onSailingStatusChanged(int oldStatus, int newStatus, AggregatedPacket packet) {
                handleSailingStatusChanged(oldStatus, newStatus, packet);
            }
        });

        // 初始化航次数据库
        mSailingLogDbHelper = new SailingLogDbHelper(Settings.getSailingLogDbFile());
        // Must run before the getLastSailingLog call below: it may close a stale log, and then no
        // accumulator is resumed.
        checkUnfinishedSailingLog();

        // 读取上次的航次数据，以便之后累计航行里程
        SailingLogEntry lastLog = mSailingLogDbHelper.getLastSailingLog();
        if (lastLog != null && !lastLog.isFinished()) {
            mMetersAccumulator = new MetersAccumulator(mSailingLogDbHelper);
        }

        mListener.onStartSucceed(mDbHelper, mSailingLogDbHelper, mDeviceDefine, mAlarmEventDbHelper);

        return true;
    }

    /**
     * 检查那些没有结束，但是服务停止时间超过一定时间没有记录停航的记录
     */
    private void checkUnfinishedSailingLog() {
        mLastActiveTimeInUnfinishedSailLog = 0;

        SailingLogEntry log = mSailingLogDbHelper.getLastSailingLog();
        if (log == null || log.isFinished()) {
            return;
        }

        long currentTime = System.currentTimeMillis() / 1000;
        long lastActiveTime = getLastActiveTime(log);
        // Example: 4000 s since last activity closes the log at that last-active time; 1000 s is
        // over 900, so the time is remembered for possible continuation; 600 s leaves the log open
        // with nothing remembered, so it simply continues.
        long diff = currentTime - lastActiveTime;
        if (diff > 3600) {
            // 超过1小时，不再续接
            mSailingLogDbHelper.finishLastSailingLog(lastActiveTime, log.getLastGpsLocation(),
                SpUtils.getFloat(PREFERENCE_LAST_REMAINING_FUEL, 0));
        } else if (diff > 15 * 60) {
            // 15分钟到1小时，先记录一个最后的活跃时间等待续接
            mLastActiveTimeInUnfinishedSailLog = lastActiveTime;
        }
    }

    /**
     * 获取最后存活时间
     */
    private long getLastActiveTime(SailingLogEntry log) {
        // 上次收到plc数据包的时间
        long lastReceivedTime = SpUtils.getLong(PREFERENCE_LAST_RECEIVED_PLC_TIME, 0);
        // 最后存活时间为：上次航行记录的末尾时间、上次停机检查时间、上次收到plc数据包的时间中最大的那个
        return Math.max(Math.max(log.getLastGpsTime(), log.getLastShutdownTime()), lastReceivedTime);
    }

    private void failStartup(String message) {
        mListener.onStartFailed(message);
    }

    /**
     * Each call opens a fresh socket on the configured port and receives until quit or an error,
     * and finally closes the socket. The 5000 ms timeout turns each silent 5-second period into
     * one placeholder packet.
     */
    private boolean runOnce() {
        final int port = Settings.get().getInterfacePort();
        // One 65536-byte buffer is reused for every datagram. getData() returns the whole array,
        // so only its first getLength() bytes are handed on.
        final DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
        try {
            mSocket = new DatagramSocket(port);
            mSocket.setSoTimeout(5000);
        } catch (SocketException e) {
            String message = "采集线程出错: " + e.getMessage();
            mListener.onFatalError(message);
            return false;
        }
        try {
            Logger.info("在端口{}采集数据", port);
            while (!mHasQuit) {
                try {
                    mSocket.receive(packet);
                } catch (SocketTimeoutException e) {
                    // 生成一条占位记录，以免时间序列不连续
                    generatePlaceholderPacket();
                    continue;
                }

                long receivedTime = SystemClock.elapsedRealtime();
                boolean isKeyFrame = false;
                // Example: with the last key frame at 10000 ms, a datagram at 14000 ms is ordinary
                // and one at 15001 ms becomes the next key frame. The stored time only advances on
                // key frames, so about one frame every 5 s is marked.
                if (receivedTime - mLastReceivedElapsedRealtime > 5 * 1000) {
                    // 距离上次接收大于5秒，存为关键帧
                    mLastReceivedElapsedRealtime = receivedTime;
                    isKeyFrame = true;
                }
                receivedPacket(Arrays.copyOf(packet.getData(), packet.getLength()), isKeyFrame);
            }
        } catch (SocketException e) {
            // 如果没有 quit 才显示错误，正常 quit 的时候 socket 会抛异常
            if (!mHasQuit) {
                Logger.error("端口{} socket异常: {}", port, e.getMessage());
            }
        } catch (IOException e) {
            Logger.error("端口{} IO异常: {}", port, e.getMessage());
        } finally {
            mSocket.close();
        }

        return true;
    }

    /**
     * A placeholder is always a key frame with a null PLC packet, so it takes the alarm timeout
     * path and skips the sailing monitor.
     */
    private void generatePlaceholderPacket() {
        long timestamp = System.currentTimeMillis() / 1000;
        Location location = AisData.getCurrentLocation();
        receivedParsedPacket(timestamp, null, location, true);
    }

    /**
     * A null data array gives a null PLC packet. Any RuntimeException from parsing, alarm handling
     * or the listener is swallowed, so a malformed datagram drops only that packet. The timestamp
     * is wall-clock seconds.
     */
    public void receivedPacket(byte[] data, boolean isKeyFrame) {
        try {
            ParsedPLCPacket packet = null;
            if (data != null) {
                packet = ParsedPLCPacket.fromByteArray(mDeviceDefine, data);
            }
            long timestamp = System.currentTimeMillis() / 1000;
            Location location = AisData.getCurrentLocation();

            receivedParsedPacket(timestamp, packet, location, isKeyFrame);
            mListener.packetReceived(packet);
        } catch (RuntimeException ignored) {
        }
    }

    public void receivedParsedPacket(long timestamp, ParsedPLCPacket packet, Location location, boolean isKeyFrame) {
        // Location updates feed the accumulator whenever a log is open, placeholders included.
        if (location != null && mMetersAccumulator != null) {
            mMetersAccumulator.updateLocation(location.getDate(), location.getLatlng());
        }

        // Only key frames that carry PLC data while a log is open refresh the preferences that
        // checkUnfinishedSailingLog and the finish paths read after a restart.
        if (mMetersAccumulator != null && packet != null && isKeyFrame) {
            long currentTime = System.currentTimeMillis() / 1000;
            SpUtils.putLong(PREFERENCE_LAST_RECEIVED_PLC_TIME, currentTime);

            AnalogValue value = packet.getAnalogValues().get(16441);
            SpUtils.putFloat(PREFERENCE_LAST_REMAINING_FUEL, value == null ? 0 : value.floatValue());
        }

        AggregatedPacket aggrPacket = new AggregatedPacket(packet, location);
        // 设置接收到的时间
        aggrPacket.setReceivedTime(timestamp);
        // 设置位置包的 GPS 时间
        if (location != null) {
            aggrPacket.setGpsTime(AisData.getGpsTime(location));
        }

        // Only packets with PLC data reach the sailing monitor, which may report a status change
        // through the listener set in startup.
        if (aggrPacket.getPlcPacket() != null) {
            mSailingMonitor.receivedPlcPacket(aggrPacket);
            aggrPacket.setAlarmEvents(!mAlarmManager.isInitialized(), mAlarmManager.receivedPlcPacket(timestamp, aggrPacket.getPlcPacket()));
        } else {
            aggrPacket.setAlarmEvents(!mAlarmManager.isInitialized(), mAlarmManager.onPlcPacketTimeout(timestamp));
        }

        // A database error here is only logged, so storing alarms does not stop collection.
        try {
            if (aggrPacket.getAlarmEvents().size() > 0) {
                mAlarmEventDbHelper.insertAlarmEvents(aggrPacket.getAlarmEvents());
            }
        } catch (android.database.SQLException e) {
            Logger.error("报警记录保持到数据库出错: " + e.toString());
        }

        if (isKeyFrame) {
            aggrPacket.setAsKeyFrame();
        }

        // offer never blocks. When both slots are full, the oldest packet is evicted and a non-key
        // frame is simply discarded.
        if (!mQueue.offer(aggrPacket)) {
            // 加入队列失败时，要先取走一个元素再加入，这时可先检查被取走的元素是否需要保持到数据库
            AggregatedPacket dropFrame = mQueue.poll();
            if (dropFrame != null && dropFrame.isKeyFrame()) {
                try {
                    mDbHelper.addPacketEntry(PacketEntry.REASON_NO_CHANCE_TO_SEND, dropFrame);
                } catch (android.database.SQLException e) {
                    mListener.onFatalError("将采集数据保存到本地数据库出错");
                }
            }
            // 再尝试加入队列
            mQueue.offer(aggrPacket);
        }
    }

    public int getShipStatus() {
        return mShipStatus;
    }

    public long getShipStatusStartTime() {
        return mShipStatusStartTime;
    }

    /**
     * Records the new status and its wall-clock start. Coming out of UNKNOWN, the log left open
     * before a restart is reconciled: SAILING keeps an unfinished log and starts a new one only if
     * none is open, and STOPPED closes it, using the remembered last-active time when there is
     * one. Later transitions simply start or finish a log.
     */
    private void handleSailingStatusChanged(int oldStatus, int newStatus, AggregatedPacket packet ) {
        mShipStatus = newStatus;
        mShipStatusStartTime = System.currentTimeMillis() / 1000;

        if (oldStatus == SailingMonitor.SAILING_STATUS_UNKNOWN) {
            long lastActiveTime = mLastActiveTimeInUnfinishedSailLog;
            mLastActiveTimeInUnfinishedSailLog = 0;

            if (newStatus == SailingMonitor.SAILING_STATUS_SAILING) {
                SailingLogEntry log = mSailingLogDbHelper.getLastSailingLog();
                if (log == null || log.isFinished()) {
                    startSailing(packet);
                }
            } else if (newStatus == SailingMonitor.SAILING_STATUS_STOPPED) {
                SailingLogEntry log = mSailingLogDbHelper.getLastSailingLog();
                if (log != null && !log.isFinished()) {
                    if (lastActiveTime > 0) {
                        long currentTime = System.currentTimeMillis() / 1000;
                        Latlng position = AisData.getCurrentLocation() == null ? log.getLastGpsLocation()
                            : AisData.getCurrentLocation().getLatlng();

                        // Example: if the remembered time was 1000 s ago, that exceeds 900, so the
                        // log ends at that time and at the last GPS position; 600 s ago counts as
                        // continued, and the log ends now at the current position.
                        if (currentTime - lastActiveTime > 15 * 60) {
                            // 不再续接
                            position = log.getLastGpsLocation();
                        } else {
                            // 续接
                            lastActiveTime = currentTime;
                        }

                        mSailingLogDbHelper.finishLastSailingLog(lastActiveTime, position,
                            SpUtils.getFloat(PREFERENCE_LAST_REMAINING_FUEL, 0));
                    } else {
                        finishSailing(packet);
                    }
                }
            }
        } else if (newStatus == SailingMonitor.SAILING_STATUS_SAILING) {
            startSailing(packet);
        } else if (newStatus == SailingMonitor.SAILING_STATUS_STOPPED) {
            finishSailing(packet);
        }
    }

    /**
     * Expects a packet with PLC data, which holds on the monitor path since only such packets
     * reach it. The start time prefers GPS time and falls back to received time, while the stored
     * GPS time stays 0 when unknown.
     */
    private void startSailing(AggregatedPacket packet) {
        AnalogValue value = packet.getPlcPacket().getAnalogValues().get(16441);
        Latlng latlng = packet.getLocation() == null ? null : packet.getLocation().getLatlng();
        long gpsTime = 0;
        if (packet.getGpsTime() > 0) {
            gpsTime = packet.getGpsTime();
        }
        mSailingLogDbHelper.insertSailingLog(packet.getGpsTime() > 0 ? packet.getGpsTime() : packet.getReceivedTime(),
            gpsTime, latlng, value == null ? 0 : value.floatValue());
        // gpsTime is in seconds; the accumulator counts in milliseconds.
        mMetersAccumulator = new MetersAccumulator(mSailingLogDbHelper, latlng, gpsTime * 1000);
    }

    /**
     * Stops the accumulator before closing the log; the end time uses the same
     * GPS-over-received-time rule as startSailing.
     */
    private void finishSailing(AggregatedPacket packet) {
        AnalogValue value = packet.getPlcPacket().getAnalogValues().get(16441);
        if (mMetersAccumulator != null) {
            mMetersAccumulator.quit();
            mMetersAccumulator = null;
        }
        mSailingLogDbHelper.finishLastSailingLog(packet.getGpsTime() > 0 ? packet.getGpsTime() : packet.getReceivedTime(),
            packet.getLocation() == null ? null : packet.getLocation().getLatlng(), value == null ? 0 : value.floatValue());
    }

    /**
     * Callbacks run on whichever thread runs startup or receives packets, which is the collection
     * thread after start.
     */
    public interface CollectListener {
        void onStartFailed(String message);
        void onStartSucceed(PLCDbHelper dbHelper, SailingLogDbHelper logDbHelper, DeviceDefine deviceDefine,
                            AlarmEventDbHelper alarmEvents);
        void onFatalError(String message);

        void packetReceived(ParsedPLCPacket packet);
    }

    // 以下内容用于测试

    public int test_GetSailingStatus() {
        return mSailingMonitor.test_GetSailStatus();
    }
}
