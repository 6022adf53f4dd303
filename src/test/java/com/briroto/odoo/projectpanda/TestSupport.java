/*
 * Static helpers that set up app state and drive screens in Robolectric tests. signIn writes an
 * account under OUser's preference keys, and offline removes the active network. insert adds local
 * rows through an OModel. pick opens SearchM2OItemActivity with the intent the screen started,
 * taps a row and sends the picker's result back to the screen. waitFor drains the main looper
 * repeatedly, so a test calls it after starting work that posts back to the main thread and before
 * it asserts.
 */
package com.briroto.odoo.projectpanda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.briroto.odoo.projectpanda.addons.utils.SearchM2OItemActivity;

import com.briroto.odoo.projectpanda.core.orm.OModel;
import com.briroto.odoo.projectpanda.core.orm.OValues;
import com.briroto.odoo.projectpanda.core.support.OUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: the saved account, the network switch, local rows, and waiting for
 * work that ends on the main looper.
 */
public class TestSupport {

    public static App app() {
        // The cast throws ClassCastException unless the test runs with App as its application.
        return (App) RuntimeEnvironment.getApplication();
    }

    /**
     * Saves the account as a sign-in would.
     */
    public static void signIn(String serverUrl, int userId, String name) {
        // The database name and password are fixed. commit() writes synchronously before the
        // method returns.
        app().getSharedPreferences(OUser.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(OUser.KEY_SERVER_URL, serverUrl).putString(OUser.KEY_DATABASE, "test")
                .putInt(OUser.KEY_USER_ID, userId).putString(OUser.KEY_NAME, name)
                .putString(OUser.KEY_PASSWORD, "secret").commit();
    }

    public static void offline() {
        // From here on the shadow reports no active network, so code that reads
        // getActiveNetworkInfo() gets null.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /**
     * Inserts a local row from column / value pairs and returns its _id.
     */
    public static int insert(OModel model, Object... columnValues) {
        OValues values = new OValues();
        // The arguments alternate between column name and value. For example, ("name", "A", "x",
        // 1) puts name=A and x=1. An odd count throws ArrayIndexOutOfBoundsException, and a key
        // that is not a String throws ClassCastException. No arguments inserts empty values.
        for (int i = 0; i < columnValues.length; i += 2) {
            values.put((String) columnValues[i], columnValues[i + 1]);
        }
        return model.insert(values);
    }

    /**
     * Taps a field that opens the picker, taps the picker's row at that position and hands the
     * result back to the screen.
     */
    public static void pick(Activity screen, int viewId, int position) {
        screen.findViewById(viewId).performClick();
        // This takes the intent the click started for a result. If the click started none, the
        // call returns null and .intent throws.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Building the picker from the same intent gives it the screen's extras, and setup() runs
        // it through create, start and resume.
        SearchM2OItemActivity picker = Robolectric.buildActivity(SearchM2OItemActivity.class, request).setup().get();
        shadowOf((ListView) picker.findViewById(R.id.searchable_items)).performItemClick(position);
        // Passing the original request lets the shadow match the request code and deliver
        // onActivityResult.
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Each pass first runs the tasks posted to the main looper and then checks the
            // condition, so a condition that is already true returns after one pass. The 20 ms
            // sleep gives background threads time to post more work.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // This throws AssertionError after about 10 seconds.
        fail("condition not met in time");
    }
}
