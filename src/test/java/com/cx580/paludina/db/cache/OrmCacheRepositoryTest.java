/*
 * Tests the generic ORM-backed cache on the settings and service-menu tables. Before each test,
 * setUp gives AppConfig a provider that returns the Robolectric application with the switch on.
 * One test checks that resetAll replaces a table's whole contents and that a null list returns
 * false without touching the rows. The other checks that clearTable empties only its own table.
 */
package com.cx580.paludina.db.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cx580.paludina.functionModule.appSetting.AppBaseSetting;
import com.cx580.paludina.functionModule.launch.model.ServiceMenu;
import com.drarinor.applib.global.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // needs none of MainApplication's start-up
public class OrmCacheRepositoryTest {

    @Before
    public void setUp() {
        // A new provider per test, since each Robolectric test gets its own application instance.
        AppConfig.init(new AppConfig.ConfigProvider() {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        });
    }

    /**
     * Builds one setting row with an empty event id; lookups match on the name and read back the
     * value.
     */
    private static AppBaseSetting setting(String name, String value) {
        AppBaseSetting s = new AppBaseSetting();
        s.setModelName(name);
        s.setModelValue(value);
        s.setEventId("");
        return s;
    }

    @Test
    public void resetAllReplacesTheRowsAndLookupsFindThemByColumn() {
        OrmCacheRepository<AppBaseSetting> repo = new OrmCacheRepository<>();
        // resetAll returns true here, and both rows are then present, with statisticsUrl found
        // through the modelName column.
        assertTrue(repo.resetAll(Arrays.asList(setting("shareUrl", "http://a"), setting("statisticsUrl", "http://b")),
                AppBaseSetting.class));
        assertEquals("http://b", repo.queryFirstByField(AppBaseSetting.class, "modelName", "statisticsUrl").getModelValue());

        repo.resetAll(Collections.singletonList(setting("shareUrl", "http://c")), AppBaseSetting.class);
        assertEquals(1, repo.queryAll(AppBaseSetting.class).size());
        assertEquals("http://c", repo.queryFirstByField(AppBaseSetting.class, "modelName", "shareUrl").getModelValue());
        assertNull(repo.queryFirstByField(AppBaseSetting.class, "modelName", "statisticsUrl"));

        // a null list leaves the table as it is
        assertEquals(false, repo.resetAll(null, AppBaseSetting.class));
        assertEquals(1, repo.queryAll(AppBaseSetting.class).size());
    }

    @Test
    public void clearTableEmptiesOneTableOnly() {
        OrmCacheRepository<AppBaseSetting> settings = new OrmCacheRepository<>();
        OrmCacheRepository<ServiceMenu> menus = new OrmCacheRepository<>();
        settings.save(setting("shareUrl", "http://a"));
        ServiceMenu menu = new ServiceMenu();
        menus.saveAll(Arrays.asList(menu));
        // The menu count is read rather than assumed, so the check only needs it unchanged after
        // the other table is cleared.
        int menuRows = menus.queryAll(ServiceMenu.class).size();
        assertTrue(menuRows > 0);

        // Clearing the settings table must leave the menu table's rows as they were.
        settings.clearTable(AppBaseSetting.class);

        assertEquals(0, settings.queryAll(AppBaseSetting.class).size());
        assertEquals(menuRows, menus.queryAll(ServiceMenu.class).size());
    }
}
