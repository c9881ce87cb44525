/*
 * Runs the app outside a device and reports what its first screen shows. main makes a stub server
 * the JVM's HTTP proxy before it hands the one test method to JUnitCore, so every request made
 * while Robolectric builds the app reaches the stub. run starts the launcher activity, lets
 * background threads and the main looper work for a fixed time, then prints the visible texts
 * depth first and renders the window to a PNG. The process exit status carries the test result.
 */
package com.alrario;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part of running the app. Starts the stub server, points the JVM's HTTP
 * proxy at it, lets Robolectric create App and the launcher activity, runs the main looper until
 * the home screen settles, prints the texts on screen and writes target/start.png.
 * Run with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) throws Exception {
        // The proxy has to be in place before runClasses, because the app starts talking to the
        // network while the activity is being set up; port 0 is passed, so the actual port is read
        // back for the message.
        StubServer server = new StubServer().start(0).useAsProxy();
        System.out.println("stub server on 127.0.0.1:" + server.port());
        Result result = JUnitCore.runClasses(Start.class);
        // Failures are printed here because JUnitCore collects them without printing anything.
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        // Status 0 only when every test passed, 1 otherwise; the server is stopped before the
        // exit.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The launcher is looked up through the package manager, so the screen started is
        // whichever one the manifest declares for launch.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // 30 rounds of 100 ms real sleep plus 500 ms of looper time give background threads about
        // 3 s and the main looper 15 s of simulated time, so delayed posts run before the screen
        // is read.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // Width and height are held at 1 or more because a bitmap can't be created with a zero
        // size, as happens when the window was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // The target directory is created so the write also works when no build output exists yet.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to " + png);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; children are visited in index order, so texts print in
        // layout-tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
