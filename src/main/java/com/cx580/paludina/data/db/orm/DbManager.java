/*
 * Lazily creates one shared repository on the first getInstance call; the method is synchronized,
 * so concurrent first calls cannot create two.
 */
package com.cx580.paludina.data.db.orm;

import com.cx580.paludina.db.orm.OrmRepository;

/**
 * The one OrmRepository the caches go through.
 */
public class DbManager extends OrmRepository {
    private static DbManager instance;

    public static synchronized DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager();
        }
        return instance;
    }
}
