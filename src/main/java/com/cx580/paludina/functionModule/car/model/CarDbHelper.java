/*
 * Static access to car rows through one shared OrmCacheRepository<Car>. Every method goes through
 * the same cache field. Deleting looks the row up by carId with getByCarId and then deletes it.
 */
package com.cx580.paludina.functionModule.car.model;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cx580.paludina.db.cache.OrmCacheRepository;

import java.util.List;
import java.util.concurrent.Callable;

public class CarDbHelper {

    public static OrmCacheRepository<Car> cache = new OrmCacheRepository<>();

    /**
     * resetAll is given the Car class together with the list, so the stored car set is rebuilt
     * from the list given here.
     */
    public static void replaceAll(List<Car> cars) {
        cache.resetAll(cars, Car.class);
    }

    public static void saveAll(List<Car> cars) {
       cache.saveAll(cars);
    }

    public static void save(Car car) {
        cache.saveOrUpdate(car);
    }

    @Nullable
    public static Car getByCarId(String carId) {
        // Returns the first row whose carId column matches, or null when there is none.
        return cache.queryFirstByField(Car.class, Car.COLUMN_KEY_CAR_ID, carId);
    }

    public static void deleteByCarId(final String carId) {
        // A null or empty carId returns at once without touching the cache.
        if (TextUtils.isEmpty(carId)) {
            return;
        }

        // The lookup and the delete both run inside the one callable passed to cache.execute. If
        // no row matches, getByCarId yields null and that null is what gets passed to delete.
        cache.execute(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                cache.delete(getByCarId(carId));
                return null;
            }
        });
    }

    public static List<Car> getAll() {
        return cache.queryAll(Car.class);
    }
}
