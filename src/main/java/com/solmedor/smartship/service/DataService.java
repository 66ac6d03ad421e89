/*
 * Starts PLC data collection, and once collection is running starts server sync, then passes PLC
 * packets, fixed GPS locations and server events to registered listeners on the main thread.
 * onCreate sets up the shared XnSupport instance and marks the service as running. Each start
 * command other than "test" runs startup, which quits any old workers, checks the settings and
 * starts CollectThread. Worker callbacks are posted through mHandler, so startSyncThread,
 * stopOnError and every listener call run on the thread that created the service. Location updates
 * are attached only after XnSupport reports a connection, and onDestroy quits both workers before
 * detaching from and releasing XnSupport.
 */
package com.solmedor.smartship.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.solmedor.smartship.NotifyActivity;
import com.solmedor.smartship.Settings;
import com.solmedor.smartship.configs.AisData;
import com.solmedor.smartship.configs.DeviceDefine;
import com.solmedor.smartship.db.AlarmEventDbHelper;
import com.solmedor.smartship.db.PLCDbHelper;
import com.solmedor.smartship.db.SailingLogDbHelper;
import com.solmedor.smartship.parsers.ParsedPLCPacket;
import com.xinuo.support.OnAisDeviceEventListener;
import com.xinuo.support.OnLocationChangedListener;
import com.xinuo.support.OnServiceConnectListener;
import com.xinuo.support.XnSupport;
import com.xinuo.xnapi.common.model.Location;

import java.util.ArrayList;
import java.util.List;

import org.tinylog.Logger;

/**
 * 服务：负责接收、存储和传送PLC数据
 */

public class DataService extends Service implements OnServiceConnectListener, OnAisDeviceEventListener {

    /**
     * Lets clients in the same process reach the service instance, so they can call
     * registerListener and getLastServerEvent directly.
     */
    public class LocalBinder extends Binder {

        public DataService getService() {
            return DataService.this;
        }
    }

    /**
     * Event codes that listeners can compare with the value passed to serverEvent.
     */
    public static final int SERVER_EVENT_ERROR = -1;
    public static final int SERVER_EVENT_CONNECT = 0;
    public static final int SERVER_EVENT_CONNECTED = 1;
    public static final int SERVER_EVENT_DATA_SENT = 2;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Created in onCreate with no Looper argument, so it is bound to the thread running onCreate,
     * and every post below runs there.
     */
    private Handler mHandler;

    /**
     * Holds 0 (the same as SERVER_EVENT_CONNECT) until the sync callback reports its first event.
     */
    private int mLastServerEvent;


    public interface DataServiceListener {
        void receivedPLCData(ParsedPLCPacket data);
        void receivedLocation(Location location);
        void serverEvent(int event);
    }

    /**
     * Static so isServiceRunning can be checked without binding; it is true from onCreate until
     * onDestroy.
     */
    private static boolean gServiceRunning = false;
    /**
     * Iterated only inside runnables posted to mHandler.
     */
    private final List<DataServiceListener> mListeners = new ArrayList<>();
    XnSupport mXnSupport;


    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();

        mXnSupport = XnSupport.getInstance();
        // The connect listener is set before init, so onConnected is already in place when
        // initialization reports a connection.
        mXnSupport.setOnServiceConnectListener(this);
        mXnSupport.init(getApplicationContext());
        AisData.setXnSupport(mXnSupport);

        gServiceRunning = true;
        Logger.info("服务创建");
    }

    public static boolean isServiceRunning() {
        return gServiceRunning;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A missing action extra is treated like any action other than "test" and runs startup;
        // "test" only logs.
        final String action = intent.getStringExtra("action");
        if (action != null && action.equals("test")) {
            Logger.info("test-(do nothing)");
        } else {
            Logger.info("服务启动");
            startup();
        }
        // The system will not recreate the service after killing it, so collection resumes only
        // when a new start command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both workers first, so nothing is still using XnSupport data when its listeners
        // are removed and it is released.
        if (SyncThread.get() != null) {
            SyncThread.get().quit();
        }
        if (CollectThread.get() != null) {
            CollectThread.get().quit();
        }

        mXnSupport.setOnAisDeviceEventListener(null);
        mXnSupport.setOnLocationChangedListener(null);
        mXnSupport.release();
        mXnSupport.setOnServiceConnectListener(null);

        gServiceRunning = false;
        Logger.info("服务停止");
    }


    /**
     * Nothing stops duplicates: a listener added twice gets each event twice, and
     * unregisterListener removes only one occurrence.
     */
    public void registerListener(DataServiceListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(DataServiceListener listener) {
        mListeners.remove(listener);
    }


    private void startup() {
        // Quitting any running workers lets a repeated start command restart collection with
        // freshly loaded settings.
        if (SyncThread.get() != null) {
            SyncThread.get().quit();
        }
        if (CollectThread.get() != null) {
            CollectThread.get().quit();
        }

        final Settings settings = Settings.init();

        // Settings.init returns null when loading fails. This check and each one after it stops
        // the service and shows the message in NotifyActivity.
        if (settings == null) {
            stopOnError("未成功加载配置文件，服务已停止");
            return;
        }

        if (settings.getInterfacePort() <= 0) {
            stopOnError("未指定udp端口，服务已停止");
            return;
        }
        if (settings.getServerAddress().isEmpty()) {
            stopOnError("未指定服务器地址，服务已停止");
            return;
        }
        if (settings.getServerPort() <= 0) {
            stopOnError("未指定服务器端口，服务已停止");
            return;
        }

        // Of the four callbacks, only onStartSucceed leads on to sync; both failure callbacks stop
        // the whole service.
        CollectThread.get().start(new CollectThread.CollectListener() {
            @Override
            public void packetReceived(ParsedPLCPacket packet) {
                // 此回调在工作线程中，需切换到主线程执行
                notifyListenersPlcDataReceived(packet);
            }

            @Override
            public void onStartFailed(String errorMessage) {
                // This callback arrives on a worker thread, and stopOnError calls stopSelf and
                // startActivity, so it is posted to the main thread.
                mHandler.post(new Runnable() {
                    // 切换到主线程执行
                    @Override
                    public void run() {
                        stopOnError(errorMessage);
                    }
                });
            }

            @Override
            public void onStartSucceed(
                    PLCDbHelper plcDb,
                    SailingLogDbHelper sailingLogDb,
                    DeviceDefine plcDeviceDefine,
                    AlarmEventDbHelper alarmEventDb) {
                // The databases and device definition opened by the collect thread are passed to
                // the sync thread, so sync never starts before collection has started.
                mHandler.post(new Runnable() {
                    // 需要切换到主线程
                    @Override
                    public void run() {
                        startSyncThread(plcDb, sailingLogDb, plcDeviceDefine, alarmEventDb);
                    }
                });
            }

            @Override
            public void onFatalError(final String errorMessage) {
                mHandler.post(new Runnable() {
                    // 切换到主线程执行
                    @Override
                    public void run() {
                        stopOnError(errorMessage);
                    }
                });
            }
        });

    }

    private void startSyncThread(
            PLCDbHelper plcDb,
            SailingLogDbHelper sailingLogDb,
            DeviceDefine plcDeviceDefine,
            AlarmEventDbHelper alarmEventDb) {
        // Passes the service as the context for the sync thread.
        SyncThread.get().start(this,
                plcDb, sailingLogDb, plcDeviceDefine, alarmEventDb, new SyncThread.SyncDataCallback() {
                    @Override
                    public void triggerEvent(int event) {
                        // Stored on the callback thread before the notification is posted, so
                        // getLastServerEvent may show the new value before listeners receive it.
                        mLastServerEvent = event;
                        notifyListenersServerEvent(event);
                    }
                });
    }

    public int getLastServerEvent() {
        return mLastServerEvent;
    }

    private void notifyListenersServerEvent(final int event) {
        // Each notification is a separate posted runnable, so listeners receive events in the
        // order they were posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DataServiceListener l : mListeners) {
                    l.serverEvent(event);
                }
            }
        });
    }

    private void notifyListenersPlcDataReceived(final ParsedPLCPacket data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DataServiceListener l : mListeners) {
                    l.receivedPLCData(data);
                }
            }
        });
    }

    private void notifyListenersLocation(final Location location) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DataServiceListener l : mListeners) {
                    l.receivedLocation(location);
                }
            }
        });
    }

    private void stopOnError(String message) {

        Logger.error(message);

        // stopSelf leads to onDestroy, which quits the workers; the activity is then started to
        // tell the user why.
        stopSelf();
        showActivity(message);
    }

    private void showActivity(String message) {

        Intent intent = new Intent(DataService.this, NotifyActivity.class);
        intent.putExtra("message", message);

        // 从服务启动Activity，需要FLAG_ACTIVITY_NEW_TASK标志
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    @Override
    public void onConnected() {
      mXnSupport.setOnAisDeviceEventListener(this);
      // Unfixed positions are dropped, so listeners only ever receive fixed locations.
      mXnSupport.setOnLocationChangedListener(new OnLocationChangedListener() {
          @Override
          public void onLocationChanged(Location location) {
              // 仅转发已定位的位置
              if (location.isFixed()) {
                  notifyListenersLocation(location);
              }
          }
      });
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onEventReceived(int i) {

    }

}
