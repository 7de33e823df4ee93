/*
 * Drives the wallpaper for four frames the way the system would and prints the draw calls recorded
 * on the engine's surface for a person to read; it asserts nothing. After the engine is marked
 * attached and visible, the first frame is drawn at once. Each loop step advances the clock 300 ms
 * and runs the single task the previous draw posted. The engine is then hidden and destroyed.
 */
package com.zendalix.live_wallpaper.betta_fish_live_wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** Runs the wallpaper in Robolectric as the system would: mvn test -Dtest=RunWallpaper */
@RunWith(RobolectricTestRunner.class)
public class RunWallpaper {

    @Test
    public void run() {
        WallpaperService.Engine engine = Robolectric.buildService(CustomWallpaper.class).create().get().onCreateEngine();
        // What the system's attach does: the engine may draw on its surface and is reported visible.
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        ReflectionHelpers.setField(engine, "mReportedVisible", true);
        engine.onVisibilityChanged(true);
        // The first frame is drawn now; each frame posts the next.
        for (int frame = 2; frame <= 4; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(300));
            // Only the next queued callback runs, so each step draws exactly one frame at the
            // advanced time.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Canvas surface = ReflectionHelpers.getField(shadowOf(engine.getSurfaceHolder().getSurface()), "canvas");
        System.out.println("Drawn on the wallpaper's surface in 4 frames:\n" + ShadowCanvas.visualize(surface));
        ReflectionHelpers.setField(engine, "mReportedVisible", false);
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }
}
