/*
 * Adds up the distance between successive GPS fixes into the sailing record held by
 * SailingLogDbHelper. The first fix, when there is no previous point, is measured from the
 * database's best last location. After that, a fix is used only if it is at least 2000 ms and 1 m
 * away from the previous one, and its segment is added only if the implied speed is at most 16.667
 * m/s. The running total is flushed at most every 30 s of GPS time, and also on quit. Distances
 * use two static Location objects shared by all instances, so calls must come from one thread.
 */
package com.solmedor.smartship.service;

import android.location.Location;

import com.solmedor.smartship.db.SailingLogDbHelper;
import com.xinuo.xnapi.common.model.Latlng;

/**
 * 累计各个定位间的距离
 *
 */

public class MetersAccumulator {

    /**
     * Scratch objects reused by distanceBetween to avoid an allocation per fix.
     */
    private static Location sLocationA = new Location("point A");
    private static Location sLocationB = new Location("point B");

    private SailingLogDbHelper mDbHelper;

    private Latlng mLastLatlng;
    private long mLastGpsMillis;
    /**
     * First point of the current sailing, written with the latest point by
     * updateSailingFirstLastLocation.
     */
    private Latlng mSailingFirstLatlng;

    private float mAccumulatedMeters;

    private long mLastSaveMillis;


    public MetersAccumulator(SailingLogDbHelper dbh) {
        mDbHelper = dbh;
    }

    /**
     * Resume form: the first update measures from lastLatlng instead of bridging from the
     * database.
     */
    public MetersAccumulator(SailingLogDbHelper dbh, Latlng lastLatlng, long lastGpsMillis) {
        mDbHelper = dbh;
        mLastLatlng = lastLatlng;
        mLastGpsMillis = lastGpsMillis;
        mSailingFirstLatlng = lastLatlng;
    }

    // 供测试用
    public float testGetAccumulatedMeters() {
        return mAccumulatedMeters;
    }

    public void quit() {
        // Passing 0 as the save time flushes whatever meters are pending, whatever time the last
        // save happened.
        saveAccumulatedToDb(0);
    }

    public void updateLocation(long gpsMillis, Latlng latlng) {

        if (mLastLatlng == null) {
            mLastGpsMillis = gpsMillis;
            mLastLatlng = latlng;
            continueCourseWithNewLocation(gpsMillis, latlng);

            return;
        }

        // Example: a previous fix at 10000 and a new one at 11500 gives 1500, which is ignored.
        // The reference point stays, so the next delay is still measured from 10000.
        long gpsDelay = gpsMillis - mLastGpsMillis;

        // 当间隔小于2000毫秒时
        if (gpsDelay < 2000) {
            return;
        }

        float metersBetween = distanceBetween(latlng, mLastLatlng);

        // 两个航迹点间距小于1米时
        if (metersBetween < 1.0) {
            return;
        }

        // The reference point is moved before the speed check, so a jump that is too fast becomes
        // the new reference while its distance is discarded.
        mLastGpsMillis = gpsMillis;
        mLastLatlng = latlng;

        // 船速超过16.667m/s（60km/h）时，不累计该段距离
        double delaySeconds = gpsDelay / 1000.0;
        // Example: 50 m in 2.5 s is 20 m/s and is discarded; 30 m in 2.5 s is 12 m/s and is added.
        if ((metersBetween / delaySeconds) > 16.667) {
            return;
        }

        mAccumulatedMeters += metersBetween;

        if (mSailingFirstLatlng == null) {
            mSailingFirstLatlng = latlng;
        }

        final long saveDurationMillis = 30000; // 30秒保存到数据库一次
        // mLastSaveMillis starts at 0, so the first added segment with a GPS time above 30000
        // saves at once.
        if (gpsMillis - mLastSaveMillis > saveDurationMillis) {
            saveAccumulatedToDb(gpsMillis);
            mDbHelper.updateSailingFirstLastLocation(mSailingFirstLatlng, gpsMillis / 1000, latlng);
        }
    }

    private void saveAccumulatedToDb(long saveMillis) {
        // With nothing pending, nothing is written and mLastSaveMillis keeps its old value.
        if (mAccumulatedMeters > 0) {
            mDbHelper.addMetersToSailingRecord(mAccumulatedMeters, mLastGpsMillis, mLastLatlng.getLongitude(), mLastLatlng.getLatitude());
            mAccumulatedMeters = 0;
            mLastSaveMillis = saveMillis;
        }
    }

    private void continueCourseWithNewLocation(long gpsMillis, Latlng latlng) {

        // 主要处理“第一段”的里程

        Latlng bestLastLocation = mDbHelper.getBestLastLocation();
        if (bestLastLocation != null) {
            float metersBetween = distanceBetween(latlng, bestLastLocation);
            // Gaps under 0.1 m from the stored last location are treated as the same spot.
            if (metersBetween < 0.1) {
                return;
            }

            mAccumulatedMeters += metersBetween;
            saveAccumulatedToDb(gpsMillis);
        }
    }

    private static float distanceBetween(Latlng pointA, Latlng pointB) {

        sLocationA.setLatitude(pointA.getLatitude());
        sLocationA.setLongitude(pointA.getLongitude());

        sLocationB.setLatitude(pointB.getLatitude());
        sLocationB.setLongitude(pointB.getLongitude());

        return sLocationA.distanceTo(sLocationB);
    }

}
