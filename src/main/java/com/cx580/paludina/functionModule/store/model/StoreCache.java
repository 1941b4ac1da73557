/*
 * Static cache for store, business and product data, backed by ORMLite repositories. The current
 * Store is also held in a SoftReference, so getStore can skip the database while memory allows.
 * saveStore serializes the image lists into JSON, then, through the repository's execute, clears
 * the Store table, writes the store and reloads it to refresh the reference. Business and product
 * lists are replaced as a whole by resetAll, and a single product is looked up by productId.
 */
package com.cx580.paludina.functionModule.store.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cx580.paludina.db.cache.OrmCacheRepository;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.WeakRefUtils;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.Callable;

public class StoreCache {

    /**
     * Set only by loadStoreFromDb and cleared by clearStoreCache; the referent may also be
     * reclaimed under memory pressure.
     */
    private static SoftReference<Store> cachedStore;

    private static OrmCacheRepository<Store> storeCache = new OrmCacheRepository<>();

    private static OrmCacheRepository<MainBusiness> businessCache = new OrmCacheRepository<>();

    public static final OrmCacheRepository<Product> productCache = new OrmCacheRepository<>();

    public static void saveStore(@Nullable final Store store) {
        if (store == null) {
            return;
        }
        // Serialized before writing because the path setters on Store change only the in-memory
        // image list.
        store.shopImagesJson = GsonUtils.getGson().toJson(store.getShopImageInfo());
        store.albumImagesJson = GsonUtils.getGson().toJson(store.getAlbumImages());

        storeCache.execute(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // The table is cleared before saving, so the new store is the first row that
                // loadStoreFromDb picks up.
                storeCache.clearTable(Store.class);
                storeCache.saveOrUpdate(store);
                // Reloading points cachedStore at the database copy rather than the caller's
                // object.
                loadStoreFromDb();
                return null;
            }
        });
    }

    /**
     * Leaves the product table alone; clearProductCache handles that separately.
     */
    public static void clearStoreCache() {
        storeCache.clearTable(Store.class);
        businessCache.clearTable(MainBusiness.class);
        cachedStore = null;
    }

    public static void clearProductCache() {
        productCache.clearTable(Product.class);
    }

    @NonNull
    public static Store getStore() {
        Store store;
        if (WeakRefUtils.isAlive(cachedStore)) {
            store = cachedStore.get();
        } else {
            // When the reference is not alive, the store is read from the database, which also
            // caches it again.
            store = loadStoreFromDb();
        }

        if (store == null) {
            // With no stored store, a new blank Store is returned but not cached or saved.
            store = new Store();
        }
        return store;
    }

    public static Store loadStoreFromDb() {
        List<Store> storeList = storeCache.queryAll(Store.class);
        Store store = null;
        if (storeList.size() > 0) {
            store = storeList.get(0);
        }

        if (store != null) {
            cachedStore = new SoftReference<>(store);
        }
        return store;
    }

    public static void saveProducts(List<Product> products) {
        if (products == null) {
            return;
        }
        productCache.resetAll(products, Product.class);
    }

    @NonNull
    public static List<Product> getProducts() {
        List<Product> products = productCache.queryAll(Product.class);
        return products;
    }

    public static void saveProduct(Product product) {
        if (product == null) {
            return;
        }
        productCache.saveOrUpdate(product);
    }

    @NonNull
    public static Product getProduct(String productId) {
        // A missing product yields a blank Product, so it shows up as a Product with an empty
        // productId.
        Product product = productCache.queryFirstByField(Product.class, Product.COLUMN_PRODUCTID, productId);
        if (product == null) {
            product = new Product();
        }
        return product;
    }


    @NonNull
    public static List<MainBusiness> getBusinesses() {
        List<MainBusiness> businessList = businessCache.queryAll(MainBusiness.class);
        return businessList;
    }

    public static void saveBusinesses(List<MainBusiness> mainBusinesses) {
        if (mainBusinesses == null) {
            return;
        }
        // Null is ignored and the saved list stays unchanged; an empty list is passed on to
        // resetAll.
        businessCache.resetAll(mainBusinesses, MainBusiness.class);
    }
}
