/*
 * Runs the app without a device. It starts the local server on TestSupport's port, resolves the
 * launch intent the package manager reports, and brings that activity through its setup lifecycle.
 * It then prints every visible text on the window, lays the window out at 1080x1920, and saves a
 * PNG of it. The server and the process-wide state are cleared in finally, even when a step
 * throws.
 */
package com.dc.wifi.charger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dc.wifi.charger.app.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.server.StubServer;

/**
 * The host of the program here: starts the stand-in cloud on this machine, launches the launcher
 * activity under Robolectric, prints the texts the screen shows and writes a picture of it to
 * target/screen.png. Run with `mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            // The launcher class comes from the package manager, so this follows whichever
            // activity the manifest marks for launch.
            Intent launch = MyApp.getApp().getPackageManager().getLaunchIntentForPackage(MyApp.getApp().getPackageName());
            // The class is loaded by name and checked to be an Activity with asSubclass before
            // setup() runs its create-to-resume lifecycle.
            Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            printTexts(root);
            // Measure and layout are done by hand with EXACTLY specs, so the drawn window has a
            // definite 1080x1920 size.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, which is the project root under
            // Maven.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/screen.png");
        } finally {
            // Besides stopping the server, this clears the event bus, the stored settings and the
            // database, so later tests start afresh.
            TestSupport.stop(server);
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so an empty input box still prints what it
            // prompts for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null) {
                System.out.println("  " + shown);
            }
        }
        // The walk is depth-first, with children in order, so the printed texts follow the view
        // tree.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
