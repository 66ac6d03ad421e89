package com.solmedor.smartship;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmedor.smartship.parsers.SettingsXmlParser;
import com.solmedor.smartship.service.DataService;
import com.solmedor.smartship.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The Android system's part that Robolectric leaves to its caller: it starts DataService when the
 * app asks for it and stops it when it stops itself, connects the app's bindings (made without
 * BIND_AUTO_CREATE) while it runs, and opens the activities that the app starts.
 */
public class DeviceHost {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ComponentName mDataService = new ComponentName(mApp, DataService.class);
    private ServiceController<DataService> mService;
    private final Set<ServiceConnection> mConnected = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<Activity> mActivities = new ArrayList<>();

    public DeviceHost() {
        // Binding never creates the service; pump() connects the bindings once it runs.
        shadowOf(mApp).declareComponentUnbindable(mDataService);
    }

    public DataService service() {
        return mService == null ? null : mService.get();
    }

    public List<Activity> activities() {
        return mActivities;
    }

    /** Lets millis pass, in real time and on the main looper's clock alike. */
    public void run(long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pump();
        }
    }

    public void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            if (mService == null) {
                mService = Robolectric.buildService(DataService.class, intent).create();
            }
            mService.withIntent(intent).startCommand(0, 1);
        }
        if (mService != null && shadowOf(mService.get()).isStoppedBySelf()) {
            stopService();
        }
        if (mService != null) {
            for (ServiceConnection connection : new ArrayList<>(shadowOf(mApp).getBoundServiceConnections())) {
                if (mConnected.add(connection)) {
                    connection.onServiceConnected(mDataService, mService.get().onBind(new Intent()));
                }
            }
        }
        mConnected.retainAll(shadowOf(mApp).getBoundServiceConnections());
        while ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                mActivities.add(Robolectric.buildActivity(type, intent).setup().get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void stopService() {
        if (mService != null) {
            mService.destroy();
            mService = null;
            mConnected.clear();
        }
    }

    /**
     * Lays the sample settings.xml, interface.xml and alarms.xml of stubs/sample and the app's own
     * MID.xml into the app's main folder, and returns the settings.
     */
    public static Settings laySampleConfiguration() throws IOException {
        for (String name : new String[] {"settings.xml", "interface.xml", "alarms.xml"}) {
            FileUtils.copy(new File("stubs/sample", name), new File(Settings.getMainDir(), name));
        }
        FileUtils.extractAsset(RuntimeEnvironment.getApplication(), "MID.xml", Settings.getMidFile());
        return SettingsXmlParser.parse(Settings.getSettingsXmlFile());
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
