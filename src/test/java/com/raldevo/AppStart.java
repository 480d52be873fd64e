/*
 * Drives the app's launch under Robolectric against TestBackend. It builds each activity the
 * previous one started until none starts another. Then it idles the main looper so responses can
 * arrive, prints the final screen's visible texts and those of any dialog still showing, and
 * renders the decor view into a PNG file.
 */
package com.raldevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldevo.activities.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README "Start"): starts the backend stand-in, opens the launcher under Robolectric, follows the
 * screens it starts, waits for the stand-in's answers, prints the screen it ends on and saves it as
 * target/screenshots/start.png. With -Draldevo.signedIn=true it signs the seed user in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Runs once for the class, so the backend is up before any activity is created.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in: " + System.getProperty("raldevo.baseUrl"));
        // Boolean.getBoolean reads a system property, so sign-in runs only with
        // -Draldevo.signedIn=true; it happens before the splash screen opens so that screen can
        // see the signed-in state.
        if (Boolean.getBoolean("raldevo.signedIn")) TestBackend.login(RuntimeEnvironment.getApplication());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("opened " + screen.getClass().getName());
        // Without this wait the splash screen may not have started its next activity yet, and the
        // loop below would find nothing to follow.
        TestBackend.waitFor(screen::isFinishing); // the launcher moves on once the settings are loaded
        // Each started intent is replayed by building its activity with that same intent; the loop
        // ends when the newest screen starts nothing.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            // The component's class name gives the target; asSubclass throws at once if it is not
            // an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("opened " + type.getName());
        }
        // The stand-in answers within milliseconds; let the answers reach the screen.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();

        // Only the last screen reached is reported; earlier screens in the chain are not printed.
        System.out.println("screen: " + screen.getClass().getName() + " \"" + screen.getTitle() + "\"");
        View root = screen.getWindow().getDecorView();
        for (String text : texts(root, new ArrayList<>())) System.out.println("  " + text);
        // Dialogs have their own windows, so their texts are collected apart from the screen;
        // dismissed ones are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            System.out.println("dialog:");
            for (String text : texts(d.getWindow().getDecorView(), new ArrayList<>())) System.out.println("  " + text);
        }
        File file = new File("target/screenshots/start.png");
        // Creates target/screenshots when it does not exist yet; the result is ignored.
        file.getParentFile().mkdirs();
        // Sized from the laid-out decor view, whose screen the Config qualifiers fix at 360x640 dp
        // at xhdpi, that is 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }

    /**
     * Depth-first walk that adds the non-empty text of each shown TextView in layout order;
     * isShown also checks ancestors, so a hidden view skips its whole subtree. Newlines become " /
     * " so each text prints on one line.
     */
    private static List<String> texts(View view, List<String> into) {
        if (!view.isShown()) return into;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            into.add(((TextView) view).getText().toString().replace("\n", " / "));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        return into;
    }
}
