/*
 * Tests the ignore list screens and their store. The first test goes from the drawer's settings to
 * IgnoredListActivity and adds apps through the IgnoreAppActivity picker, whose result is handed
 * back by hand. It then checks that a new list screen reads the stored apps, that the picker then
 * offers only the other apps, and that removing selected rows updates the list, the tips, the
 * buttons and the store. The second test checks IgnoredAppStore against the JSON file it reads:
 * saving and loading keeps the order, loading stops at the first bad entry, and text that is not
 * JSON loads as an empty list.
 */
package com.quaronix.powermanager.ignorelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.AppTest;
import com.quaronix.powermanager.MainActivity;
import com.quaronix.powermanager.data.IgnoredApp;
import com.quaronix.powermanager.data.IgnoredAppStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class IgnoredListActivityTest extends AppTest {
    @Test
    public void appsAreAddedSurviveARestartAndAreRemoved() throws Exception {
        // Three installed packages, which the picker lists as Alpha, Beta and Gamma.
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        install("com.example.gamma", "Gamma");
        // The battery state is sent before MainActivity starts, so the activity starts with a
        // known battery state.
        setBattery(57, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        idle();
        main.findViewById(R.id.item_setting_ignore_list).performClick();
        // The settings row only records the start, so the list screen is built here from the
        // recorded intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(IgnoredListActivity.class.getName(), intent.getComponent().getClassName());
        IgnoredListActivity list = Robolectric.buildActivity(IgnoredListActivity.class, intent).setup().get();
        idle();
        // An empty list shows both tips, and the remove button is disabled while the add button
        // shows.
        assertTips(list, View.VISIBLE);
        assertRemove(list, false);

        IgnoreAppActivity picker = openPicker(list);
        ViewGroup apps = picker.findViewById(R.id.ignore_view_lv_list_installed_app);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), labels(apps));
        // Alpha is selected through its toggle and Gamma by a click on its row, so both ways of
        // selecting are covered.
        apps.getChildAt(0).findViewById(R.id.tg_add_app).performClick();
        apps.getChildAt(2).performClick();
        picker.findViewById(R.id.bt_add_app).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Results are not passed between activities here. receiveResult matches the picker intent
        // to the request that openPicker made, then delivers the picker's result code and data.
        shadowOf(list).receiveResult(new Intent(list, IgnoreAppActivity.class), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        idle();
        // The two chosen apps now appear in picker order, and the tips hide.
        assertEquals(Arrays.asList("Alpha", "Gamma"), labels(list.findViewById(R.id.ignore_view_lv_ignored_app)));
        assertTips(list, View.GONE);

        // A new screen reads the stored list; the picker offers only the apps not ignored yet.
        IgnoredListActivity again = Robolectric.buildActivity(IgnoredListActivity.class).setup().get();
        idle();
        ViewGroup ignored = again.findViewById(R.id.ignore_view_lv_ignored_app);
        assertEquals(Arrays.asList("Alpha", "Gamma"), labels(ignored));
        // Beta, the only app not yet ignored, is all the picker offers.
        assertEquals(Arrays.asList("Beta"),
                labels(openPicker(again).findViewById(R.id.ignore_view_lv_list_installed_app)));

        // Selecting a row enables the remove button and hides the add button.
        ignored.getChildAt(0).findViewById(R.id.tg_add_app).performClick();
        assertRemove(again, true);
        again.findViewById(R.id.bt_remove_app).performClick();
        idle();
        // Removing Alpha leaves Gamma and clears the selection.
        assertEquals(Arrays.asList("Gamma"), labels(ignored));
        assertRemove(again, false);
        ignored.getChildAt(0).performClick();
        again.findViewById(R.id.bt_remove_app).performClick();
        idle();
        // After the last row is removed, the list is empty, the tips show again and the stored
        // list is empty too.
        assertEquals(0, ignored.getChildCount());
        assertTips(again, View.VISIBLE);
        assertTrue(new IgnoredAppStore(app).loadIgnoredApps().isEmpty());

        // One app stored twice, both rows selected: one remove takes both.
        new IgnoredAppStore(app).saveIgnoredApps(new ArrayList<>(Arrays.asList(new IgnoredApp("com.example.beta"),
                new IgnoredApp("com.example.beta"))));
        // The new screen shows both stored entries, as rows 0 and 1.
        IgnoredListActivity twice = Robolectric.buildActivity(IgnoredListActivity.class).setup().get();
        idle();
        ignored = twice.findViewById(R.id.ignore_view_lv_ignored_app);
        ignored.getChildAt(0).performClick();
        ignored.getChildAt(1).performClick();
        twice.findViewById(R.id.bt_remove_app).performClick();
        idle();
        assertEquals(0, ignored.getChildCount());
    }

    @Test
    public void storeRoundTripAndMalformedFile() throws Exception {
        IgnoredAppStore store = new IgnoredAppStore(app);
        assertTrue("a new store is empty", store.loadIgnoredApps().isEmpty());
        store.saveIgnoredApps(new ArrayList<>(Arrays.asList(new IgnoredApp("a.one"), new IgnoredApp("b.two"))));
        // Loading through a new store object shows that the entries come from the file, in saved
        // order.
        assertEquals(Arrays.asList("a.one", "b.two"), names(new IgnoredAppStore(app).loadIgnoredApps()));

        // Parsing stops at a bad entry; the ones before it are kept.
        write("{\"data\": [{\"package_name\": \"a.one\"}, {\"name\": \"b.two\"}, {\"package_name\": \"c.three\"}]}");
        // c.three is well formed but is still lost, because it comes after the bad entry.
        assertEquals(Collections.singletonList("a.one"), names(store.loadIgnoredApps()));
        write("not json");
        // Text that is not JSON loads as an empty list rather than throwing.
        assertTrue(store.loadIgnoredApps().isEmpty());
    }

    private IgnoreAppActivity openPicker(IgnoredListActivity list) {
        list.findViewById(R.id.ignore_view_bt_add_app).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // The picker is started for result with request code 17, the request that receiveResult
        // later matches.
        assertEquals(17, started.requestCode);
        assertEquals(IgnoreAppActivity.class.getName(), started.intent.getComponent().getClassName());
        IgnoreAppActivity picker = Robolectric.buildActivity(IgnoreAppActivity.class, started.intent).setup().get();
        idle();
        return picker;
    }

    /**
     * Overwrites ignored_app.json in the app's files directory; the loads that follow show that
     * the store reads this file.
     */
    private void write(String content) throws Exception {
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "ignored_app.json"))) {
            out.write(content);
        }
    }

    private static void assertTips(Activity screen, int visibility) {
        assertEquals(visibility, screen.findViewById(R.id.tv_ignore_tip_1).getVisibility());
        assertEquals(visibility, screen.findViewById(R.id.tv_ignore_tip_2).getVisibility());
    }

    private static void assertRemove(Activity screen, boolean selection) {
        View remove = screen.findViewById(R.id.bt_remove_app);
        assertEquals(selection, remove.isEnabled());
        // Alpha is compared exactly: 1 with a selection and 0.5 without.
        assertEquals(selection ? 1f : 0.5f, remove.getAlpha(), 0f);
        // Add and remove take turns: the add button is hidden while anything is selected.
        assertEquals(selection ? View.GONE : View.VISIBLE,
                screen.findViewById(R.id.ignore_view_bt_add_app).getVisibility());
    }

    private static List<String> labels(ViewGroup list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are read in display order, by the text of their tv_app_name view.
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString());
        }
        return labels;
    }

    private static List<String> names(List<IgnoredApp> apps) {
        List<String> names = new ArrayList<>();
        for (IgnoredApp app : apps) {
            names.add(app.getPackageName());
        }
        return names;
    }
}
