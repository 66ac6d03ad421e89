/*
 * Holds network and ship settings and builds the path to each file the app keeps in its storage
 * folder. init reads settings.xml if it exists, otherwise settings.json, and stores the parsed
 * result as a static instance that get returns. get yields null until init has run, or when
 * neither file exists. All paths sit under a smartship folder on external storage, or under
 * C:\temp when the unit-test class can be loaded.
 */
package com.solmedor.smartship;

import android.os.Environment;

import com.solmedor.smartship.parsers.SettingsJsonParser;
import com.solmedor.smartship.parsers.SettingsXmlParser;

import java.io.File;

public class Settings {

    private int interfacePort;
    private String serverAddress;
    private int serverPort;
    private long shipId;
    private int serverViaNetwork;

    /**
     * isTestMode treats the presence of this class on the classpath as a sign of running under
     * JUnit.
     */
    private static String CLASS_NAME_FOR_CHECK_IS_IN_JUNIT_TEST = "com.solmedor.smartship.ExampleUnitTest";
    public static String FOLDER_FOR_MAINDIR_IN_JUNIT_TEST = "";

    /**
     * Ports and id start at zero and the address empty; any field not set afterwards keeps these
     * values.
     */
    public Settings() {
        interfacePort = 0;
        serverAddress = "";
        serverPort = 0;
        shipId = 0;
        serverViaNetwork = 0;
    }

    private static Settings _instance;

    public static Settings init() {
        // Cleared first, so get returns null rather than an older instance when neither file
        // exists.
        _instance = null;

        // XML wins: settings.json is read only when settings.xml is absent.
        File xmlFile = new File( Settings.getMainDir(), "settings.xml" );
        if ( xmlFile.exists() ) {
            _instance = SettingsXmlParser.parse( xmlFile );
        } else {
            File jsonFile = new File( Settings.getMainDir(), "settings.json" );
            if ( jsonFile.exists() ) {
                _instance = SettingsJsonParser.parse( jsonFile );
            }
        }

        return _instance;
    }

    public static Settings get() {
        return _instance;
    }

    public static File getMainDir() {
        File mainDir;
        if ( isTestMode() ) {
            mainDir = new File( "C:\\temp" );
        } else {
            mainDir = Environment.getExternalStorageDirectory();
        }

        return new File( mainDir, "smartship" );
    }

    /**
     * Succeeds only if Class.forName can load the class; any exception leaves the result false.
     */
    private static boolean isTestMode() {

        boolean is_test_mode = false;

        try {
            Class.forName( CLASS_NAME_FOR_CHECK_IS_IN_JUNIT_TEST );
            is_test_mode = true;
        } catch ( Exception e ) {
        }

        return is_test_mode;
    }

    public static File getLogsDir() {
        return new File( getMainDir(), "logs" );
    }

    public static File getInterfaceFile() {
        return new File( getMainDir(), "interface.xml" );
    }

    public static File getAlarmsFile() {
        return new File( getMainDir(), "alarms.xml" );
    }

    public static File getMidFile() {
        return new File( getMainDir(), "MID.xml" );
    }

    private static File getDBDir() {
        return new File( getMainDir(), "databases" );
    }

    /**
     * Creates the databases folder on demand, so callers can use the returned path directly; the
     * path is returned whether or not mkdirs succeeds.
     */
    public static File getPlcDbFile() {
        if ( !getDBDir().exists() ) {
            getDBDir().mkdirs();
        }

        File dbFile = new File( getDBDir(), "plc.db" );
        return dbFile;
    }

    /**
     * Same on-demand folder creation as getPlcDbFile, as in the next two methods.
     */
    public static File getSailingLogDbFile() {
        if ( !getDBDir().exists() ) {
            getDBDir().mkdirs();
        }

        File dbFile = new File( getDBDir(), "sailing.db" );
        return dbFile;
    }

    public static File getAlarmEventDbFile() {
        if ( !getDBDir().exists() ) {
            getDBDir().mkdirs();
        }

        File dbFile = new File( getDBDir(), "alarm_events.db" );
        return dbFile;
    }

    public static File getRuntimePreferenceFile() {
        if ( !getDBDir().exists() ) {
            getDBDir().mkdirs();
        }

        File dbFile = new File( getDBDir(), "runtime.preference" );
        return dbFile;
    }

    public int getInterfacePort() {
        return interfacePort;
    }

    public void setInterfacePort( int interfacePort ) {
        this.interfacePort = interfacePort;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress( String serverAddress ) {
        this.serverAddress = serverAddress;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort( int serverPort ) {
        this.serverPort = serverPort;
    }

    public long getShipId() {
        return shipId;
    }

    public void setShipId( long shipId ) {
        this.shipId = shipId;
    }

    public int getServerViaNetwork() {
        return serverViaNetwork;
    }

    public void setServerViaNetwork( int serverViaNetwork ) {
        this.serverViaNetwork = serverViaNetwork;
    }


    /**
     * These build the same two paths that init checks.
     */
    public static File getSettingsJsonFile() {
        return new File( getMainDir(), "settings.json" );
    }

    public static File getSettingsXmlFile() {
        return new File( getMainDir(), "settings.xml" );
    }
}
