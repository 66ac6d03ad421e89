/*
 * Decides whether the ship is sailing or stopped, using the higher of two engine-speed units in
 * each aggregated packet. Each packet that has a speed is kept in a time-ordered window. Old
 * entries are trimmed when they are more than 60 receivedTime units older than the newest packet.
 * The status changes only when the speed has stayed on one side of 300 for longer than 30 units.
 * From a known status it can only flip to the other one. The listener is called with the old and
 * new status before the field is updated.
 */
package com.solmedor.smartship.service;

import com.solmedor.smartship.configs.AnalogValue;
import com.solmedor.smartship.parsers.ParsedPLCPacket;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 查看船的动力信息，维持船出航状态。监控是否开机等
 */
public class SailingMonitor {

    /**
     * A speed exactly equal to 300 counts as the engine running.
     */
    private final float ENGINE_SPEED_THRESHOLD = 300;

    public static final int SHIP_ENGINE_STARTED = 1;

    public static final int SAILING_STATUS_UNKNOWN = -1;

    // 出航状态：停靠和航行

    public static final int SAILING_STATUS_STOPPED = 0;
    public static final int SAILING_STATUS_SAILING = 2;

    /**
     * Starts as unknown; the first packet whose speed history is consistent over the time span
     * sets a real status.
     */
    private int mSailingStatus = SAILING_STATUS_UNKNOWN;

    public interface StatusChangeListener {
        void onSailingStatusChanged(int oldStatus, int newStatus, AggregatedPacket packet);
    }

    private StatusChangeListener mStatusChangeListener;

    private List<EngineData> mPlcPackets;

    public SailingMonitor() {
        mPlcPackets = new LinkedList<>();
    }

    public int test_GetSailStatus() {
        return mSailingStatus;
    }

    public void setStatusChangeListener(StatusChangeListener listener) {
        mStatusChangeListener = listener;
    }

    public void receivedPlcPacket(AggregatedPacket packet) {
        // Packets that have neither engine unit are skipped entirely and never enter the window.
        AnalogValue engineSpeed = getMaxEngineSpeed(packet);

        if (engineSpeed == null) {
            return;
        }

        float speed = engineSpeed.floatValue();

        // Trimming happens before the current packet is added, and the added packet is then part
        // of the history that monitorSailingStatus searches.
        clearOldPackets(packet.getReceivedTime());

        mPlcPackets.add(new EngineData(speed, packet));

        monitorSailingStatus(speed, packet);
    }


    private void monitorSailingStatus(float speed, AggregatedPacket packet) {

        // 用于监控出航状态，出航结束和出航开始从这里生成。
        switch (mSailingStatus) {

            case SAILING_STATUS_SAILING: {
                // 航行中仅当引擎熄火才生成出航结束。
                if (speed < ENGINE_SPEED_THRESHOLD) {

                    // 要保证30秒以上转速一直低于ENGINE_SPEED_THRESHOLD，才认为是出航结束。
                    int sailingStatus = getConsistentSpeedStatusForPast30Seconds(speed, packet.getReceivedTime());
                    if (sailingStatus == SAILING_STATUS_STOPPED) {
                        if (mStatusChangeListener != null) {
                            mStatusChangeListener.onSailingStatusChanged(mSailingStatus, sailingStatus, packet);
                        }

                        mSailingStatus = sailingStatus;
                    }
                }
                break;
            }
            case SAILING_STATUS_STOPPED: {
                // 停靠中仅当引擎持续运转才生成出航开始。
                if (speed >= ENGINE_SPEED_THRESHOLD) {
                    int sailingStatus = getConsistentSpeedStatusForPast30Seconds(speed, packet.getReceivedTime());
                    if (sailingStatus == SAILING_STATUS_SAILING) {
                        if (mStatusChangeListener != null) {
                            mStatusChangeListener.onSailingStatusChanged(mSailingStatus, sailingStatus, packet);
                        }

                        mSailingStatus = sailingStatus;
                    }
                }
                break;
            }
            case SAILING_STATUS_UNKNOWN: {

                // While unknown, the result is stored even when it is still UNKNOWN, and the
                // listener is told only about a real change.
                int sailingStatus = getConsistentSpeedStatusForPast30Seconds(speed, packet.getReceivedTime());
                if (mStatusChangeListener != null) {
                    if (sailingStatus != mSailingStatus) {
                        mStatusChangeListener.onSailingStatusChanged(mSailingStatus, sailingStatus, packet);
                    }
                }
                mSailingStatus = sailingStatus;
                break;
            }
            default:
                throw new RuntimeException("无效航行状态");
        }
    }

    /**
     * 获得过去一定时间的航速的一致的状态。
     *
     * @return 已经确定的长时间的航行状态（简称为“可靠状态”）。如果在此值过渡时间段不一致则记为SAILING_STATUS_UNKNOWN
     */
    private int getConsistentSpeedStatusForPast30Seconds(float speed, long receivedTime) {

        final long timeSpan = 30; // 转速需保持一致的时间段

        // Example, all speeds 100 at times 0, 10, 20 and 31: at 31 the newest entry is 0 units old
        // and entry 20 is 11. Entry 10 is 21, then entry 0 is 31, which is over 30, so the result
        // is STOPPED. A 500 reading at time 20 would have returned UNKNOWN first. If the history
        // reaches back 30 units or less, the loop ends and the result is UNKNOWN.
        if (speed < ENGINE_SPEED_THRESHOLD) {

            // 从列表的尾部（最新的）搜索
            for (int i = mPlcPackets.size() - 1; i >= 0; i--) {
                if (mPlcPackets.get(i).getSpeed() >= ENGINE_SPEED_THRESHOLD) {
                    return SAILING_STATUS_UNKNOWN;
                } else {
                    // 当该时间段内全部是熄火，才认为已熄火
                    if (receivedTime - mPlcPackets.get(i).getPacket().getReceivedTime() > timeSpan) {
                        return SAILING_STATUS_STOPPED;
                    }
                }
            }
            return SAILING_STATUS_UNKNOWN;

        } else {

            // 从列表的尾部（最新的）搜索
            for (int i = mPlcPackets.size() - 1; i >= 0; i--) {
                if (mPlcPackets.get(i).getSpeed() < ENGINE_SPEED_THRESHOLD) {
                    return SAILING_STATUS_UNKNOWN;
                } else {
                    // 当该时间段内全部是运转，才认为已开动
                    if (receivedTime - mPlcPackets.get(i).getPacket().getReceivedTime() > timeSpan) {
                        return SAILING_STATUS_SAILING;
                    }
                }
            }
            return SAILING_STATUS_UNKNOWN;
        }
    }

    private void clearOldPackets(long currentTime) {
        // The list is in arrival order, so removal stops at the first entry within 60 units. This
        // assumes receivedTime never goes backwards.
        Iterator<EngineData> it = mPlcPackets.iterator();
        while (it.hasNext()) {
            if (currentTime - it.next().getPacket().getReceivedTime() > 60) {
                it.remove();
            } else {
                break;
            }
        }
    }

    /**
     * Returns the higher of the two analog units. If only one is present it is used, and the
     * result is null when both are missing.
     */
    private static AnalogValue getMaxEngineSpeed(AggregatedPacket p) {
        ParsedPLCPacket plcPacket = p.getPlcPacket();
        AnalogValue left = plcPacket.getAnalogValues().get(257);
        AnalogValue right = plcPacket.getAnalogValues().get(276);

        if (left == null) {
            return right;
        } else if (right == null) {
            return left;
        }

        return left.floatValue() > right.floatValue() ? left : right;
    }

    private static class EngineData {
        private float mSpeed;
        private AggregatedPacket mPacket;

        public EngineData(float speed, AggregatedPacket packet) {
            mSpeed = speed;
            mPacket = packet;
        }

        public float getSpeed() {
            return mSpeed;
        }

        public AggregatedPacket getPacket() {
            return mPacket;
        }
    }

}
