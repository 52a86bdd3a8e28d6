/*
 * Resets the app's static state by reflection before the normal application start, so each
 * Robolectric test begins like a cold process.
 */
package com.dralevan;

import com.dralevan.common.RDApplication;
import com.dralevan.network.RDNetworkHandler;
import com.dralevan.utils.LanguageUtil;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * The app as a new process starts it: Robolectric keeps the app's static singletons from one
 * test to the next, so they are cleared before RDApplication.onCreate runs.
 */
public class FreshApplication extends RDApplication {

    /**
     * Class and field pairs, each relative to com.dralevan, set to null in order; a singleton left
     * out of this list carries its state into the next test.
     */
    private static final String[][] SINGLETONS = {
            {"common.RDAppManager", "instance"}, {"common.PropertiesDatabase", "instance"},
            {"network.RDConnectionManager", "instance"}, {"network.RDNetworkHandler", "instance"},
            {"db.RDDatabaseManager", "instance"}, {"utils.BackgroundManager", "instance"},
            {"model.RDPartnerConfigModel", "instance"}, {"model.RDUserModel", "instance"},
            {"model.RDCategoriesModel", "instance"}, {"model.RDNewsModel", "instance"},
            {"model.RDNewsFeedModel", "instance"}, {"model.RDLinkedChecklistModel", "instance"},
            {"maps.LocationClient", "instance"}, {"maps.PlayServiceConnectionHandler", "instance"},
            {"view.MainActivity", "instance"}, {"view.HomePageActivity", "instance"},
            {"common.RDAppNavigation", "currentOpenActivity"},
            {"common.RDAppNavigation", "mainActivity"}};

    @Override
    public void onCreate() {
        // Runs first so that super.onCreate finds no singleton left from an earlier test.
        restartProcess();
        super.onCreate();
    }

    /** Clears what a process restart clears; the app's database and preferences stay. */
    public static void restartProcess() {
        try {
            // Read from the field, so stopPolling is called only on a handler that already exists.
            if (get("network.RDNetworkHandler", "instance") != null) {
                RDNetworkHandler.getInstance().stopPolling();
            }
            for (String[] s : SINGLETONS) {
                set(s[0], s[1], null);
            }
            set("view.SplashActivity", "isRunning", false);
            LanguageUtil.locale = new Locale("en");
        } catch (Exception e) {
            // A missing class or field, e.g. after a rename, fails at application start instead of
            // being skipped.
            throw new IllegalStateException(e);
        }
    }

    /**
     * setAccessible lets the private static fields be read and written; get and set pass null as
     * the target because the fields are static.
     */
    private static Field field(String cls, String name) throws Exception {
        Field f = Class.forName("com.dralevan." + cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    private static void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }
}
