/*
 * Gives subclasses generic ORMLite access. Each operation looks up the Dao for an entity class
 * from the DatabaseHelper singleton and calls one Dao method on it. Most methods are synchronized
 * on the repository instance, so calls through one instance run one at a time; the helper is
 * fetched once when the class loads and is shared by every instance. deleteTable, replaceAll and
 * createAll are not synchronized themselves. They do their work through inTransaction, which is,
 * and their callbacks call the synchronized single-row methods again on the same thread, which
 * Java's reentrant locks allow. No method catches SQLException; it always goes to the caller.
 */
package com.cx580.paludina.db.orm;

import com.cx580.paludina.data.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class OrmRepository {
    /**
     * Read once during class initialisation, so DatabaseHelper.getInstance() must be usable before
     * this class is first touched.
     */
    private static final DatabaseHelper dbHelper = DatabaseHelper.getInstance();

    /**
     * ORMLite's TransactionManager runs callable on the helper's connection source, committing if
     * it returns normally and rolling back if it throws. This instance's lock is held for the
     * whole call, which keeps the other synchronized methods on the same instance waiting until
     * the transaction ends.
     */
    public synchronized <ReturnType> ReturnType inTransaction(Callable<ReturnType> callable) throws SQLException {
        return TransactionManager.callInTransaction(dbHelper.getConnectionSource(), callable);
    }

    //数据操作
    public synchronized <T> int create(T list) throws SQLException {
        // The Dao is chosen by the argument's runtime class, so a null argument throws
        // NullPointerException and a subclass instance looks up the Dao for the subclass, not the
        // declared type. The cast is unchecked; the result is the row count ORMLite reports.
        Dao<T, ?> tDao = (Dao<T, ?>) dbHelper.getDao(list.getClass());
        return tDao.create(list);
    }

    public synchronized <T> Dao.CreateOrUpdateStatus createOrUpdate(T list) throws SQLException {
        // ORMLite decides by the object's id, and the returned status tells whether a row was
        // created or an existing one updated.
        Dao<T, ?> tDao = (Dao<T, ?>) dbHelper.getDao(list.getClass());
        return tDao.createOrUpdate(list);
    }

    public synchronized <T> T createIfNotExists(T list) throws SQLException {
        Dao<T, ?> tDao = (Dao<T, ?>) dbHelper.getDao(list.getClass());
        // Returns the row already stored under the same id when there is one, otherwise the object
        // just created.
        return tDao.createIfNotExists(list);
    }

    public synchronized <T> int delete(T list) throws SQLException {
        Dao<T, ?> tDao = (Dao<T, ?>) dbHelper.getDao(list.getClass());
        return tDao.delete(list);
    }

    public synchronized <T> int delete(Collection<T> datas, Class<T> clazz) throws SQLException {
        // The Dao comes from clazz rather than from an element, so an empty collection still
        // resolves a Dao.
        Dao<T, ?> tDao = (Dao<T, ?>) dbHelper.getDao(clazz);
        return tDao.delete(datas);
    }

    public synchronized <ID, T> int deleteById(ID id, Class<T> clazz) throws SQLException {
        // ID must match the entity's id field type, because the unchecked cast to Dao<T, ID> is
        // not verified at run time.
        Dao<T, ID> tDao = (Dao<T, ID>) dbHelper.getDao(clazz);
        return tDao.deleteById(id);
    }

    public synchronized <T> int update(T t) throws SQLException {
        // Updates the row with t's id; the Dao is chosen from t's runtime class, as in create.
        Dao<T, ?> tDao = (Dao<T, ?>) dbHelper.getDao(t.getClass());
        return tDao.update(t);
    }

    public synchronized <T> List<T> query(PreparedQuery<T> preparedQuery, Class<T> clazz) throws SQLException {
        Dao<T, ?> tDao = (Dao<T, ?>) dbHelper.getDao(clazz);
        return tDao.query(preparedQuery);
    }

    public synchronized <T> List<T> queryForFieldValues(Map<String, Object> fieldValues, Class<T> clazz) throws SQLException {
        // Keys are field names, and a row is returned only if it matches every entry of
        // fieldValues.
        Dao<T, ?> tDao = (Dao<T, ?>) dbHelper.getDao(clazz);
        return tDao.queryForFieldValues(fieldValues);
    }

    public synchronized <T> List<T> queryForAll(Class<T> clazz) throws SQLException {
        Dao<T, ?> tDao = (Dao<T, ?>) dbHelper.getDao(clazz);
        return tDao.queryForAll();
    }

    /**
     * Despite the name, rows are removed one by one rather than the table being dropped. Every row
     * is loaded with queryForAll and deleted inside one transaction, so an exception part-way
     * rolls back the deletes already made. Returns true or throws, never false.
     */
    public <T> boolean deleteTable(final Class<T> clazz) throws SQLException {
        return inTransaction(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<T> datas = queryForAll(clazz);
                for (T item : datas) {
                    delete(item);
                }
                return true;
            }
        });
    }

    /**
     * Swaps the table's contents for list in a single transaction: all old rows are deleted first,
     * then each element is created. If any create throws, the deletes are rolled back too, so the
     * table ends with either the old rows or the new ones. A null list throws inside the
     * transaction after the deletes, which undoes them.
     */
    public <T> boolean replaceAll(final Class<T> clazz, final List<T> list) throws SQLException {
        return inTransaction(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<T> datas = queryForAll(clazz);
                for (T item : datas) {
                    delete(item);
                }
                for (T t : list) {
                    create(t);
                }
                return true;
            }
        });
    }

    public <T> boolean createAll(final List<T> list) throws SQLException {
        return inTransaction(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A null list commits an empty transaction and returns true; otherwise one failing
                // create rolls back every earlier create from the same call.
                if (list != null) {
                    for (T t : list) {
                        create(t);
                    }
                }
                return true;
            }
        });
    }

    public synchronized <T> int clearTable(Class<T> dataClass) throws SQLException {
        // Clears through TableUtils rather than the Dao, outside any transaction started here.
        // getDao first, since the helper creates an entity's table when its Dao is first asked for.
        dbHelper.getDao(dataClass);
        return TableUtils.clearTable(dbHelper.getConnectionSource(), dataClass);
    }

    /**
     * ID must be the entity's id type, as in deleteById.
     */
    public synchronized <ID, T> boolean idExists(ID id, Class<T> clazz) throws SQLException {
        Dao<T, ID> tDao = (Dao<T, ID>) dbHelper.getDao(clazz);
        return tDao.idExists(id);
    }

    /**
     * Counts rows with ORMLite's countOf without loading them, unlike deleteTable and replaceAll,
     * which load every row.
     */
    public synchronized <T> long countOf(Class<T> clazz) throws SQLException {
        Dao<T, ?> tDao = (Dao<T, ?>) dbHelper.getDao(clazz);
        return tDao.countOf();
    }
}
