/*
 * Runs the app for viewing rather than for checking. It sends a battery state from the level and
 * charging properties (57 and false by default), runs the services the app started, and builds the
 * named activity (MainActivity by default). When the drawer property is set, it also picks that
 * drawer item. After a second of idling, it prints each shown text and draws the window's decor
 * view into target/screen.png, a path relative to the working directory.
 */
package com.quaronix.powermanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.battery_saver.fast_charging.battery_doctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app on Robolectric, its host here (see AppTest), prints the texts on the screen
 * and writes target/screen.png. Properties: level, charging, activity (a class name), drawer
 * (a drawer item id such as nav_settings).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTest {
    @Test
    public void start() throws Exception {
        setBattery(Integer.getInteger("level", 57), Boolean.getBoolean("charging"));
        runStartedServices();
        // The named class must be an Activity subclass, or asSubclass throws.
        Class<? extends Activity> screen = Class.forName(System.getProperty("activity", MainActivity.class.getName()))
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        String drawer = System.getProperty("drawer");
        if (drawer != null) {
            NavigationView nav = activity.findViewById(R.id.nav_view);
            // The drawer name is looked up as a field of R.id: nav_settings gives
            // R.id.nav_settings, and an unknown name throws NoSuchFieldException.
            nav.getMenu().performIdentifierAction(R.id.class.getField(drawer).getInt(null), 0);
        }
        idle();
        View root = activity.getWindow().getDecorView();
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png");
    }

    /**
     * Walks the view tree depth-first and skips any view that is not shown, along with its
     * subtree. Each non-empty text is printed in tree order.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
