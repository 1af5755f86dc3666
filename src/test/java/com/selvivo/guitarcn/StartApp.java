/*
 * Runs the app end to end as one Robolectric test with native graphics on a 360×640 dp xhdpi
 * screen. It starts a StandInServer and points both BaseActivity and UpdateChecker at it. Then it
 * launches StartingActivity through its launcher intent and idles past the splash delay. It builds
 * NavActivity from the intent the splash started and waits for the update.json request and its UI
 * updates. Finally it prints the visible texts, the bottom bar with the checked item in brackets,
 * and a PNG of the decor view.
 */
package com.selvivo.guitarcn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseActivity;
import app.stub.StandInServer;
import app.tuner.UpdateChecker;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README (not part of the test suite): brings up the stand-in server,
 * starts StartingActivity from its launcher intent, lets the splash hand over to NavActivity,
 * prints what the screen shows and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Both base URLs must be set before any activity starts, because the activities read them
        // during startup.
        StandInServer server = StandInServer.start(0);
        BaseActivity.baseUrl = server.baseUrl();
        UpdateChecker.infoUrl = server.baseUrl() + "api/android_app.php";
        // As the launcher does when the app's own icon is tapped: MAIN + LAUNCHER for StartingActivity.
        Intent launch = Intent.makeMainActivity(new ComponentName(RuntimeEnvironment.getApplication(), StartingActivity.class));
        // setup() runs the splash through resume, so its first screen can be printed at once.
        Activity splash = Robolectric.buildActivity(StartingActivity.class, launch).setup().get();
        System.out.println("== " + splash.getClass().getSimpleName());
        print(splash.getWindow().getDecorView());
        // 1300 ms of main-looper time lets the splash delay elapse and start the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // The intent the splash started, replayed by hand because Robolectric does not launch it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity nav = Robolectric.buildActivity(NavActivity.class, next).setup().get();
        // Waits up to 60 × 50 ms, about three seconds, for the first update.json request to reach
        // the server.
        for (int i = 0; i < 60 && server.requests("/update.json") == 0; i++) {
            Thread.sleep(50);
        }
        // Twenty rounds of 50 ms with the looper idled give the response time to arrive and reach
        // the views.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = nav.getWindow().getDecorView();
        System.out.println("== " + nav.getClass().getSimpleName() + " (update.json requests: "
                + server.requests("/update.json") + ")");
        BottomNavigationView bar = nav.findViewById(R.id.nav_view);
        StringBuilder items = new StringBuilder("bottom bar:");
        for (int i = 0; i < bar.getMenu().size(); i++) {
            // Each title gets a leading space, and the checked item is also wrapped in brackets.
            items.append(bar.getMenu().getItem(i).isChecked() ? " [" : " ").append(bar.getMenu().getItem(i).getTitle())
                    .append(bar.getMenu().getItem(i).isChecked() ? "]" : "");
        }
        print(root);
        System.out.println(items);
        // The bitmap takes the decor view's laid-out size, and draw renders it with native
        // graphics.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the stream fails if target does not
        // exist there.
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        // Stops the server only after everything has been printed and saved.
        server.stop();
    }

    /**
     * Walks the tree depth-first and prints each visible TextView with non-empty text. An
     * invisible view skips its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
