/*
 * Measures the screen once at construction and prepares a background bitmap stretched to that
 * size. It also supplies the scale and offset to draw an image centered on that screen.
 * getCanvasScale gives per-axis canvas scale factors, and getImagePos turns the centering offset
 * into units of the scaled canvas. setBackground paints the stored bitmap, or black when there is
 * none. The screen size is not updated after the constructor.
 */
package com.zendalix.live_wallpaper.betta_fish_live_wallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class CustomWallpaperHelper {

    public static final String IMAGE_SCALE_FIT_TO_SCREEN = "Fit to screen";
    public static final String IMAGE_SCALE_STRETCH_TO_SCREEN = "Stretch to screen";

    private Context mContext;
    private Resources mResources;
    private Point screenSize = new Point();
    private Point bgImagePos = new Point(0, 0);
    private Bitmap bgImageScaled;

    public CustomWallpaperHelper(Context context, Resources resources) {
        this.mContext = context;
        this.mResources = resources;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // getRealSize on API 17+ includes system decoration areas; older levels fall back to
        // getSize or the deprecated width/height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(screenSize);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(screenSize);
        } else {
            screenSize.x = display.getWidth();
            screenSize.y = display.getHeight();
        }

        // Must follow the screen measurement, since the bitmap is scaled to screenSize.
        scaleBackground();
    }

    private void scaleBackground() {
        Bitmap bgImage = BitmapFactory.decodeResource(mResources, R.drawable.bg_image);
        String bgImageScale = IMAGE_SCALE_STRETCH_TO_SCREEN;
        // Stretch mode scales the bitmap to exactly the screen size, ignoring aspect ratio, and
        // places it at the top-left.
        if (bgImageScale.equals(IMAGE_SCALE_STRETCH_TO_SCREEN)) {
            bgImagePos = new Point(0, 0);
            bgImageScaled = Bitmap.createScaledBitmap(bgImage, screenSize.x, screenSize.y, true);
        }
    }

    public void setBackground(Canvas canvas) {
        if (bgImageScaled != null) {
            canvas.drawBitmap(bgImageScaled, bgImagePos.x, bgImagePos.y, null);
        } else {
            canvas.drawColor(Color.BLACK);
        }
    }

    public int getScreenWidth() {
        return screenSize.x;
    }

    public int getScreenHeight() {
        return screenSize.y;
    }

    public Point getImagePos(PointF canvasScale, int imageWidth, int imageHeight) {
        // Centers the image on screen, in the scaled canvas coordinates
        Point imagePos = new Point();
        // Dividing by the scale converts a screen-pixel offset into scaled canvas units. Example:
        // screen 1080x1920, image 2160x1920, scale 0.5 gives x = (1080-1080)/2/0.5 = 0 and y =
        // (1920-960)/2/0.5 = 960, which is 480 screen pixels.
        imagePos.x = (int) ((getScreenWidth() - imageWidth * canvasScale.x) / 2f / canvasScale.x);
        imagePos.y = (int) ((getScreenHeight() - imageHeight * canvasScale.y) / 2f / canvasScale.y);
        return imagePos;
    }

    public PointF getCanvasScale(String imageScale, int width, int height) {
        PointF canvasScale = new PointF(1f, 1f);
        // The float cast avoids integer division. Example: 1080 / 2160 = 0.5.
        float scaleWidth = getScreenWidth() / (float) width;
        float scaleHeight = getScreenHeight() / (float) height;

        if (imageScale.equals(IMAGE_SCALE_STRETCH_TO_SCREEN)) {
            canvasScale.x = scaleWidth;
            canvasScale.y = scaleHeight;
        } else {
            // Fit: only shrink images larger than the screen, keeping aspect ratio
            float scale = Math.min(scaleWidth, scaleHeight);
            // A scale of 1 or more leaves the factor at 1, so images smaller than the screen are
            // not enlarged.
            if (scale < 1) {
                canvasScale.x = scale;
                canvasScale.y = scale;
            }
        }
        return canvasScale;
    }
}
