package com.cx580.paludina.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drarinor.applib.global.AppConfig;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's one ORMLite database. A table is created for each @DatabaseTable entity the first time
 * its Dao is asked for, so every entity the caches store gets its table.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "paludina.db";
    private static final int DATABASE_VERSION = 1;
    private static DatabaseHelper instance;

    private final Set<Class<?>> tablesReady = new HashSet<>();
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * One helper per application object: a process has one, but a test run builds a new application
     * (with its own files) for each test.
     */
    public static synchronized DatabaseHelper getInstance() {
        Context current = AppConfig.getContext();
        if (instance == null || instance.context != current) {
            instance = new DatabaseHelper(current);
        }
        return instance;
    }

    /**
     * OrmRepository keeps the helper it got first; its calls go to the helper of the current
     * application.
     */
    @Override
    public ConnectionSource getConnectionSource() {
        DatabaseHelper current = getInstance();
        return current == this ? super.getConnectionSource() : current.getConnectionSource();
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        DatabaseHelper current = getInstance();
        if (current != this) {
            return current.getDao(clazz);
        }
        if (!tablesReady.contains(clazz)) {
            TableUtils.createTableIfNotExists(getConnectionSource(), clazz);
            tablesReady.add(clazz);
        }
        return super.getDao(clazz);
    }
}
