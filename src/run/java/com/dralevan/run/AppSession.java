package com.dralevan.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralevan.server.ServerStandIn;
import com.dralevan.view.MainActivity;
import com.dralevan.view.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does: the server stand-in on this machine, then SplashActivity
 * under Robolectric, until MainActivity (or the landing screen named by -Dlanding) shows the news
 * the server sent. Prints the screen's visible texts and writes a PNG of each screen to
 * target/screens/. Its static helpers are the tests' way into the running app too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {

    public static final int PORT = 18765;

    /**
     * Starts the server stand-in and points the JVM's HTTP proxy at it for geocoding and thumbnails.
     * As on Android, URLConnection.getContent() hands back the body's stream (GCMServiceReceiver
     * casts it); the desktop JDK would make a picture an ImageProducer. The factory is set once per JVM.
     */
    public static void startServer() {
        try {
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection c) throws IOException {
                    return c.getInputStream();
                }
            });
        } catch (Error alreadySet) {
        }
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + PORT);
        ServerStandIn.start(PORT);
    }

    /** Runs the main looper until the condition holds; network replies arrive on other threads meanwhile. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the given one asked for last, and brings it up. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Launcher -> SplashActivity -> the given landing screen, started with the splash's intent as the
     * splash does when that screen's bool is set (the shipped bools pick MainActivity).
     */
    public static <T extends Activity> T land(Class<T> landing, List<Activity> screens) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        screens.add(splash);
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(splash).getNextStartedActivity().setClass(splash, landing);
        T screen = Robolectric.buildActivity(landing, next).setup().get();
        screens.add(screen);
        return screen;
    }

    /** Launcher -> SplashActivity -> MainActivity with the first tab's news on screen. */
    public static MainActivity launch(List<Activity> screens) {
        MainActivity main = land(MainActivity.class, screens);
        idleUntil(() -> visibleTexts(main).size() > 8, 30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main;
    }

    /** The texts of the visible TextViews on the activity's screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            texts.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** Writes a PNG of the activity's window to target/screens/. */
    public static File shoot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        File out = new File(dir, name);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }

    @Test
    public void run() throws Exception {
        startServer();
        List<Activity> screens = new ArrayList<>();
        // -Dlanding=HomePageActivity (or AvnnMainActivity, IntroActivity) starts that screen in
        // MainActivity's place, as the splash does when its bool is set.
        String landing = System.getProperty("landing");
        Activity main = landing == null ? launch(screens)
                : land(Class.forName("com.dralevan.view." + landing).asSubclass(Activity.class), screens);
        if (landing != null) {
            idleUntil(() -> visibleTexts(screens.get(1)).size() > 3, 30000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        }
        for (Activity screen : screens) {
            System.out.println("screen " + screen.getClass().getSimpleName() + ": "
                    + shoot(screen, screen.getClass().getSimpleName() + ".png"));
        }
        System.out.println("--- " + main.getClass().getSimpleName() + " shows:");
        for (String text : visibleTexts(main)) {
            System.out.println(text);
        }
    }
}
