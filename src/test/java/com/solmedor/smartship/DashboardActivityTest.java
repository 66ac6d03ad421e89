/*
 * Checks the app's start and the dashboard's tab bar under Robolectric. The first test follows the
 * launcher intent into the dashboard and expects the overview tab, the home fragment and the
 * service-not-running notice. It also checks that the data service starts only once ten seconds of
 * main-looper time have passed. The second test clicks tabs in turn, checking each time that
 * exactly one tab is selected and exactly one fragment is shown. It also checks that returning to
 * the overview brings back the same fragment instance. Each test creates a DeviceHost before
 * building the activity.
 */
package com.solmedor.smartship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solmedor.smartship.fragments.DummyFragment;
import com.solmedor.smartship.fragments.HomeFragment;
import com.solmedor.smartship.fragments.SettingsFragment;
import com.solmedor.smartship.service.DataService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    /**
     * Every tab of the bar, all of which assertOnlySelected checks on each call.
     */
    private static final int[] TABS = {R.id.tv_tab_ship_overview, R.id.tv_tab_detail_data, R.id.tv_tab_alarm_data,
            R.id.tv_tab_history_data, R.id.tv_tab_logs, R.id.tv_tab_system_setting};

    @Test
    public void appStartsOnTheShipOverviewAndStartsTheServiceTenSecondsLater() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        // The application has already created the logs folder and published its path as a system
        // property before any test code runs.
        assertTrue(Settings.getLogsDir().isDirectory());
        assertEquals(Settings.getLogsDir().getAbsolutePath(), System.getProperty("logs.folder"));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DashboardActivity.class.getName(), launcher.getComponent().getClassName());

        // Declares the data service unbindable, so the dashboard's bindings do not create it; the
        // host object itself is not kept.
        new DeviceHost();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, launcher).setup().get();
        assertOnlySelected(dashboard, R.id.tv_tab_ship_overview);
        assertTrue(shown(dashboard) instanceof HomeFragment);
        assertEquals("数据服务未运行", ((TextView) dashboard.findViewById(R.id.tv_service_not_running)).getText().toString());

        // Nine seconds must not start the service and one more must, so the start falls after nine
        // seconds and no later than ten.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aTabClickSelectsThatTabAloneAndShowsItsFragmentAgainOnReturn() {
        new DeviceHost();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Fragment home = shown(dashboard);

        click(dashboard, R.id.tv_tab_system_setting);
        assertOnlySelected(dashboard, R.id.tv_tab_system_setting);
        assertTrue(shown(dashboard) instanceof SettingsFragment);

        click(dashboard, R.id.tv_tab_history_data);
        assertOnlySelected(dashboard, R.id.tv_tab_history_data);
        assertTrue(shown(dashboard) instanceof DummyFragment);
        // The history tab is a DummyFragment, whose title view carries the tab's name.
        assertEquals("历史数据", ((TextView) shown(dashboard).getView().findViewById(R.id.title)).getText().toString());

        click(dashboard, R.id.tv_tab_ship_overview);
        assertOnlySelected(dashboard, R.id.tv_tab_ship_overview);
        // assertSame rather than a type check: the overview fragment is hidden and shown again,
        // not recreated.
        assertSame(home, shown(dashboard));
    }

    private static void click(DashboardActivity dashboard, int tab) {
        dashboard.findViewById(tab).performClick();
        // Runs the fragment transaction the click posted, so the assertions see its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOnlySelected(DashboardActivity dashboard, int tab) {
        for (int id : TABS) {
            assertEquals(id == tab, dashboard.findViewById(id).isSelected());
        }
    }

    /** The one fragment that is added and not hidden. */
    private static Fragment shown(DashboardActivity dashboard) {
        Fragment shown = null;
        for (Fragment fragment : dashboard.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden()) {
                // A second visible fragment fails here; having none fails at the check below.
                assertNull("two fragments shown", shown);
                shown = fragment;
            }
        }
        assertNotNull(shown);
        return shown;
    }
}
