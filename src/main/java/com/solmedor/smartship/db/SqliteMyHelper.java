package com.solmedor.smartship.db;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;

/**
 * Opens the database at the given file, or an in-memory one when the file is null, and caches the
 * open handle. The create, upgrade and downgrade callbacks run in a single transaction, so the
 * stored version changes only if they succeed.
 */
public abstract class SqliteMyHelper {
    private static final String TAG = SqliteMyHelper.class.getSimpleName();

    private static final boolean DEBUG_STRICT_READONLY = false;

    private final File mFile;
    private final int mNewVersion;
    private final SQLiteDatabase.CursorFactory mFactory;
    private final DatabaseErrorHandler mErrorHandler;

    private boolean mEnableWriteAheadLogging;
    private SQLiteDatabase mDatabase;
    private boolean mIsInitializing;

    public SqliteMyHelper(File file, SQLiteDatabase.CursorFactory factory, int version) {
        this(file, factory, version, null);
    }

    public SqliteMyHelper(File file, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        // SQLite reports version 0 for a new file, and that value triggers onCreate. A target of 0
        // or below could never be told apart from a fresh database.
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }

        mFile = file;
        mFactory = factory;
        mNewVersion = version;
        mErrorHandler = errorHandler;
    }

    /**
     * Return the name of the SQLite database being opened, as given
     * to the constructor.
     */
    public String getDatabaseName() {
        return mFile == null ? null : mFile.getName();
    }

    /**
     * Enables or disables the use of write-ahead logging for the database.
     * <p>
     * Write-ahead logging cannot be used with read-only databases so the value of
     * this flag is ignored if the database is opened read-only.
     * </p>
     *
     * @param enabled True if write-ahead logging should be enabled, false if it
     *                should be disabled.
     * @see SQLiteDatabase#enableWriteAheadLogging()
     */
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        synchronized (this) {
            if (mEnableWriteAheadLogging != enabled) {
                // Only an open, writable handle can switch journal mode right away. Otherwise the
                // flag is just stored and applied on the next open.
                if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
                    if (enabled) {
                        mDatabase.enableWriteAheadLogging();
                    } else {
                        mDatabase.disableWriteAheadLogging();
                    }
                }
                mEnableWriteAheadLogging = enabled;
            }
        }
    }

    /**
     * Create and/or open a database that will be used for reading and writing.
     * The first time this is called, the database will be opened and
     * {@link #onCreate}, {@link #onUpgrade} and/or {@link #onOpen} will be
     * called.
     *
     * <p>Once opened successfully, the database is cached, so you can
     * call this method every time you need to write to the database.
     * (Make sure to call {@link #close} when you no longer need the database.)
     * If opening fails, nothing is cached, so a later call tries again.</p>
     *
     * @return a read/write database object valid until {@link #close} is called
     * @throws SQLiteException if the database cannot be opened for writing
     */
    public SQLiteDatabase getWritableDatabase() {
        synchronized (this) {
            return getDatabaseLocked(true);
        }
    }

    /**
     * Create and/or open a database.  This will be the same object returned by
     * {@link #getWritableDatabase} unless the database can only be opened
     * read-only.  In that case, a read-only database object will be returned.
     *
     * @return a database object valid until {@link #close} is called.
     * @throws SQLiteException if the database cannot be opened
     */
    public SQLiteDatabase getReadableDatabase() {
        synchronized (this) {
            return getDatabaseLocked(false);
        }
    }

    private SQLiteDatabase getDatabaseLocked(boolean writable) {
        if (mDatabase != null) {
            if (!mDatabase.isOpen()) {
                // The cached database was closed from outside, drop it.
                mDatabase = null;
            } else if (!writable || !mDatabase.isReadOnly()) {
                // The database is already open for business.
                return mDatabase;
            }
        }

        // A callback such as onCreate that calls getWritableDatabase would re-enter here mid-open.
        // The flag is set before opening and cleared in finally.
        if (mIsInitializing) {
            throw new IllegalStateException("getDatabase called recursively");
        }

        SQLiteDatabase db = mDatabase;
        try {
            mIsInitializing = true;

            // A cached handle only reaches this point when it is read-only and a writable one was
            // requested. That case is refused instead of reopened.
            if (db != null) {
                if (writable && db.isReadOnly()) {
                    throw new IllegalStateException("reopen read-only as writable is not supported");
                }
            } else {
                if (mFile == null) {
                    // Memory database
                    db = SQLiteDatabase.create(null);
                } else {
                    final String filePath = mFile.getAbsolutePath();
                    try {
                        db = SQLiteDatabase.openDatabase(filePath, mFactory, SQLiteDatabase.CREATE_IF_NECESSARY, mErrorHandler);
                        if (mEnableWriteAheadLogging) {
                            db.enableWriteAheadLogging();
                        }
                    } catch (SQLiteException ex) {
                        // A failure to open is passed on to writable callers. Readable callers
                        // fall back to a read-only open, which works only if the file is already
                        // at the target version (see the check below).
                        if (writable) {
                            throw ex;
                        }
                        Log.e(TAG, "Couldn't open " + mFile.getName()
                                + " for writing (will try read-only):", ex);
                        db = SQLiteDatabase.openDatabase(filePath, mFactory, SQLiteDatabase.OPEN_READONLY, mErrorHandler);
                    }
                }
            }

            onConfigure(db);

            // For example, a file at version 2 with a helper built for 3 runs onUpgrade(db, 2, 3)
            // and then setVersion(3). If the callback throws, endTransaction rolls back and the
            // file stays at version 2.
            final int version = db.getVersion();
            if (version != mNewVersion) {
                if (db.isReadOnly()) {
                    throw new SQLiteException("Can't upgrade read-only database from version "
                            + db.getVersion() + " to " + mNewVersion + ": " + mFile.getName());
                }

                db.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        if (version > mNewVersion) {
                            onDowngrade(db, version, mNewVersion);
                        } else {
                            onUpgrade(db, version, mNewVersion);
                        }
                    }
                    // The version is written inside the same transaction, so it commits only
                    // together with the schema changes.
                    db.setVersion(mNewVersion);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            // Runs after any version change has committed, on both first-time and repeat opens.
            onOpen(db);

            if (db.isReadOnly()) {
                Log.w(TAG, "Opened " + mFile.getName() + " in read-only mode");
            }

            // The handle is cached only after every step has passed. The finally block closes any
            // handle that was not stored, so a throwing callback leaves nothing open and the next
            // call tries again.
            mDatabase = db;
            return db;
        } finally {
            mIsInitializing = false;
            if (db != null && db != mDatabase) {
                db.close();
            }
        }
    }

    /**
     * Close any open database object.
     */
    public synchronized void close() {
        // Refused while a callback is still running inside getDatabaseLocked, because the handle
        // is not cached yet.
        if (mIsInitializing) {
            throw new IllegalStateException("Closed during initialization");
        }

        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    /**
     * Called when the database needs to be upgraded. The implementation
     * should use this method to drop tables, add tables, or do anything else it
     * needs to upgrade to the new schema version.
     * <p>
     * This method executes within a transaction.  If an exception is thrown, all changes
     * will automatically be rolled back.
     * </p>
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Called when the database needs to be downgraded. This is strictly similar to
     * {@link #onUpgrade} method, but is called whenever current version is newer than requested one.
     * However, this method is not abstract, so it is not mandatory for a customer to
     * implement it. If not overridden, default implementation will reject downgrade and
     * throws SQLiteException
     *
     * <p>
     * This method executes within a transaction.  If an exception is thrown, all changes
     * will automatically be rolled back.
     * </p>
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    /**
     * Called before the database is opened. Override this method if
     * you need to configure the database.
     *
     * @param db The database.
     */
    public void onConfigure(SQLiteDatabase db) {
    }

    /**
     * Called when the database is created for the first time. This is where the
     * creation of tables and the initial population of the tables should happen.
     *
     * @param db The database.
     */
    public abstract void onCreate(SQLiteDatabase db);

    /**
     * Called when the database has been opened. Override this method
     * if you want something to happen after database is opened .
     *
     * @param db The database.
     */
    public void onOpen(SQLiteDatabase db) {
    }
}
