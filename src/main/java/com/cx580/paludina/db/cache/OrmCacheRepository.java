/*
 * Wraps the DbManager singleton in null-tolerant calls that catch their own exceptions, for
 * keeping a limited set of local records per entity class. Each method forwards one call to
 * DbManager.getInstance() and turns a failure into a logged error plus a neutral result: false,
 * null, an empty list, or nothing. The class keeps no per-instance state, so instances are
 * interchangeable and calls can come in any order. Only resetAll, deleteAllOfClass and delete
 * report success. The other writes (save, saveAll, saveOrUpdate, update, clearTable) give the
 * caller no sign of failure.
 */
package com.cx580.paludina.db.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cx580.paludina.data.db.orm.DbManager;
import com.drarinor.applib.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * ORMLITE实现的一些常用的因为需要保存有限本地记录而实现的库
 */
public class OrmCacheRepository<T> {
    /**
     * Used as the tag only by resetAll and queryAll; the other methods pass an empty string as the
     * first logError argument.
     */
    public static final String logTag = "a";


    /**
     * A null list returns false and leaves the table alone; otherwise every stored row of
     * dataClass is replaced through DbManager.replaceAll. Only SQLException is caught and turned
     * into false; any other exception reaches the caller.
     */
    public boolean resetAll(List<T> datas, Class<T> dataClass) {
        try {
            if (datas != null) DbManager.getInstance().replaceAll(dataClass, datas);
            else return false;
        } catch (SQLException e) {
            LogUtils.logError(logTag, "ORMLITE重置所有记录信息时出错", e);
            return false;
        }
        return true;
    }

    /**
     * Never returns null: a failed query is logged and, like a null result from DbManager, yields
     * a new empty ArrayList, so callers can iterate without a check.
     */
    @NonNull
    public List<T> queryAll(Class<T> dataClass) {
        List<T> datas = null;
        try {
            datas = DbManager.getInstance().queryForAll(dataClass);
        } catch (SQLException e) {
            LogUtils.logError(logTag, "ORMLITE查询所有记录信息时出错", e);
        }
        return datas == null ? new ArrayList<T>() : datas;
    }

    //region 数据操作
    public void save(@Nullable T data) {
        // A null data is skipped silently, and any exception, not only SQLException, is logged and
        // swallowed, so a failed insert looks the same as a successful one.
        try {
            if (data != null) DbManager.getInstance().create(data);
        } catch (Exception e) {
            LogUtils.logError("", e);
        }
    }

    /**
     * A null list is ignored; how the list is written is left to DbManager.createAll, and failures
     * are only logged.
     */
    public void saveAll(@Nullable List<T> datas) {
        try {
            if (datas != null) DbManager.getInstance().createAll(datas);
        } catch (Exception e) {
            LogUtils.logError("", e);
        }
    }

    /**
     * The choice between insert and update is left to DbManager.createOrUpdate, and the status it
     * returns is discarded.
     */
    public void saveOrUpdate(@Nullable T data) {
        try {
            if (data != null) DbManager.getInstance().createOrUpdate(data);
        } catch (Exception e) {
            LogUtils.logError("", e);
        }
    }

    /**
     * Same contract as save: null is ignored and every exception is logged and dropped.
     */
    public void update(@Nullable T data) {
        try {
            if (data != null) DbManager.getInstance().update(data);
        } catch (Exception e) {
            LogUtils.logError("", e);
        }
    }

    /**
     * Matches rows whose column key equals val through a one-entry field map. Returns the first
     * element of the result, or null when nothing matches, the result is null, or any exception
     * occurs, so null alone does not separate a miss from an error. Example: key "id" and val 5
     * build the map {id=5}; a two-row result returns the first row.
     */
    @Nullable
    public T queryFirstByField(Class<T> dataClass, String key, Object val) {
        try {
            Map<String, Object> whereColumns = new HashMap<>();
            whereColumns.put(key, val);
            List<T> items = DbManager.getInstance().queryForFieldValues(whereColumns, dataClass);
            return items != null && items.size() > 0 ? items.get(0) : null;
        } catch (Exception e) {
            LogUtils.logError("", e);
        }
        return null;
    }

    /**
     * 删除某张表的所有数据
     */
    public boolean deleteAllOfClass(Class<T> dataClass) {
        // A null class returns false without touching the database; otherwise the result is
        // whatever DbManager.deleteTable returns, and any exception becomes false.
        if (dataClass != null) try {
            return DbManager.getInstance().deleteTable(dataClass);
        } catch (Exception e) {
            LogUtils.logError("", e);
        }
        return false;
    }

    /**
     * True only when DbManager reports more than zero rows removed; null data, zero rows and any
     * exception all give false.
     */
    public boolean delete(@Nullable T data) {
        if (data != null) try {
            return DbManager.getInstance().delete(data) > 0;
        } catch (Exception e) {
            LogUtils.logError("", e);
        }
        return false;
    }

    //region 事务
    @Nullable
    public <ReturnType> ReturnType execute(Callable<ReturnType> callback) {
        // Returns the callback's value from inside DbManager's transaction. A null result means
        // either that the callback returned null or that a SQLException was logged, and only
        // SQLException is caught here.
        try {
            return DbManager.getInstance().inTransaction(callback);
        } catch (SQLException e) {
            LogUtils.logError("", e);
        }
        return null;
    }

    /**
     * A SQLException is logged and the method returns normally, so the caller cannot see a failed
     * clear.
     */
    public void clearTable(Class<T> dataClass) {
        try {
            DbManager.getInstance().clearTable(dataClass);
        } catch (SQLException e) {
            LogUtils.logError("", e);
        }
    }
}
