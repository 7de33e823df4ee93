/*
 * Checks through Robolectric that the wallpaper service is offered to the picker with its label,
 * description and thumbnail, that its engine draws and keeps posting frames only while visible,
 * and that the helper's scaling and centring math gives the expected numbers. Each drawing test
 * builds a fresh service and engine, draws onto an ARGB bitmap the size of the helper's screen,
 * and compares sampled pixels with known colours. Time moves only through Robolectric's system
 * clock, so which GIF frame is shown depends solely on the advanceBy calls.
 */
package com.zendalix.live_wallpaper.betta_fish_live_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CustomWallpaperTest {

    /**
     * These are exact ARGB values expected at sampled pixels: the centre during the GIF's first
     * and second frame, and a corner outside the image.
     */
    private static final int GIF_FIRST = 0xFFD32F2F, GIF_SECOND = 0xFFFBC02D, BACKGROUND = 0xFF1E3A5F;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The helper uses the same application context as the service, so its screen size is the size
     * the engine draws for.
     */
    private final CustomWallpaperHelper helper = new CustomWallpaperHelper(context, context.getResources());

    private CustomWallpaper.AnimGIFEngine createEngine() {
        // Each call builds and creates a new service, so no animation start time or posted frame
        // carries over between tests.
        CustomWallpaper service = Robolectric.buildService(CustomWallpaper.class).create().get();
        return (CustomWallpaper.AnimGIFEngine) service.onCreateEngine();
    }

    /** Draws the engine's frame for the current time on a screen-sized bitmap and returns its centre. */
    private int drawCentre(CustomWallpaper.AnimGIFEngine engine, Bitmap screen) {
        // The frame time is updated before drawing, so the drawn frame matches the clock at this
        // moment rather than at the previous call.
        engine.updateAnimGIFFrameTime();
        engine.drawAnimGIFFrame(new Canvas(screen));
        return screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2);
    }

    private Bitmap screen() {
        return Bitmap.createBitmap(helper.getScreenWidth(), helper.getScreenHeight(), Bitmap.Config.ARGB_8888);
    }

    @Test
    public void pickerListsTheWallpaper() throws Exception {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> services = pm.queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        // The first resolved wallpaper service is used, and get(0) throws if the manifest declares
        // none.
        WallpaperInfo info = new WallpaperInfo(context, services.get(0));
        assertEquals(context.getString(R.string.appName), info.loadLabel(pm).toString());
        assertEquals(context.getString(R.string.appDescription), info.loadDescription(pm).toString());
        assertNotNull(info.loadThumbnail(pm));
    }

    @Test
    public void visibleEngineDrawsAndSchedulesFramesUntilHidden() {
        CustomWallpaper.AnimGIFEngine engine = createEngine();
        // Both flags are set before onVisibilityChanged, so the engine treats itself as attached
        // and visible when the callback runs.
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        ReflectionHelpers.setField(engine, "mReportedVisible", true);
        engine.onVisibilityChanged(true);
        // The shadow Surface keeps the canvas it handed out, and visualize lists the calls made on
        // it, so "Bitmap" shows that a bitmap was drawn.
        Canvas surfaceCanvas = ReflectionHelpers.getField(
                shadowOf(engine.getSurfaceHolder().getSurface()), "canvas");
        assertTrue(ShadowCanvas.visualize(surfaceCanvas).contains("Bitmap"));
        // A non-idle main looper means the draw posted the next frame.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());

        ReflectionHelpers.setField(engine, "mReportedVisible", false);
        engine.onVisibilityChanged(false);
        // An idle looper after hiding shows that the pending frame was removed and no new one was
        // posted.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void frameShowsGifOverBackground() {
        Bitmap screen = screen();
        assertEquals(GIF_FIRST, drawCentre(createEngine(), screen));
        // Pixel (2, 2) lies outside the centred GIF, so it must show the background fill.
        assertEquals(BACKGROUND, screen.getPixel(2, 2));
    }

    @Test
    public void frameTimeWrapsIntoOneLoop() {
        CustomWallpaper.AnimGIFEngine engine = createEngine();
        Bitmap screen = screen();
        // The first draw fixes the start time at the current clock; 600 ms later the second frame
        // is expected, and at 1100 ms the time must have wrapped past the loop's end into the
        // first frame again.
        drawCentre(engine, screen);
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        assertEquals(GIF_SECOND, drawCentre(engine, screen));
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        assertEquals(GIF_FIRST, drawCentre(engine, screen));
    }

    @Test
    public void canvasScaleFitsOrStretches() {
        int w = helper.getScreenWidth(), h = helper.getScreenHeight();
        // An image 4w by h has to shrink by w / 4w = 0.25 to fit, and both axes get that factor.
        // An image half the screen size stays at 1 because it is not enlarged. Stretching w/2 by
        // 2h gives 2 across and 0.5 down.
        PointF shrunk = helper.getCanvasScale(CustomWallpaperHelper.IMAGE_SCALE_FIT_TO_SCREEN, w * 4, h);
        assertEquals(new PointF(0.25f, 0.25f), shrunk);
        PointF fits = helper.getCanvasScale(CustomWallpaperHelper.IMAGE_SCALE_FIT_TO_SCREEN, w / 2, h / 2);
        assertEquals(new PointF(1f, 1f), fits);
        PointF stretched = helper.getCanvasScale(CustomWallpaperHelper.IMAGE_SCALE_STRETCH_TO_SCREEN, w / 2, h * 2);
        assertEquals(new PointF(2f, 0.5f), stretched);
    }

    @Test
    public void imagePosCentresInScaledCoordinates() {
        int w = helper.getScreenWidth(), h = helper.getScreenHeight();
        Point pos = helper.getImagePos(new PointF(0.25f, 0.25f), w * 4, h);
        // At scale 0.25 the 4w by h image becomes w by h/4, so x is 0. The vertical gap h - h/4 is
        // halved and then divided by the scale because the canvas is scaled before drawing. For h
        // = 800 this gives (800 - 200) / 2 / 0.25 = 1200.
        assertEquals(new Point(0, (int) ((h - h * 0.25f) / 2f / 0.25f)), pos);
    }
}
