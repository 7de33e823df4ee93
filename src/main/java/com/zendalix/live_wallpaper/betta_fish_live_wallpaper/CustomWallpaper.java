/*
 * Animates a GIF from the raw resources as a live wallpaper, drawing each frame over a
 * screen-sized background. The engine decodes the GIF once and asks the helper, once, for a
 * fit-to-screen scale and a centered position. Each frame is drawn by animGIF, which locks the
 * surface, works out the current GIF time, draws, and then posts itself again on the shared
 * handler while the wallpaper is visible. Becoming visible starts this loop, and hiding or
 * destroying the engine cancels the pending frame.
 */
package com.zendalix.live_wallpaper.betta_fish_live_wallpaper;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;

public class CustomWallpaper extends WallpaperService {

    /**
     * Shared by every engine and created when the class is initialized, so it runs its callbacks
     * on that thread's looper.
     */
    final static Handler mAnimGIFHandler = new Handler();

    @Override
    public Engine onCreateEngine() {
        AnimGIFEngine engine = null;
        try {
            engine = new AnimGIFEngine();
        } catch (IOException e) {
            // unhandled
        }
        return engine;
    }

    class AnimGIFEngine extends Engine {

        private String mImageScale = CustomWallpaperHelper.IMAGE_SCALE_FIT_TO_SCREEN;
        /**
         * Field initializers run before the constructor body, so screen size and background bitmap
         * are ready when the constructor asks for scale and position.
         */
        private CustomWallpaperHelper customWallpaperHelper = new CustomWallpaperHelper(getApplicationContext(), getResources());
        private final Movie mAnimGIF;
        private final int mAnimGIFDuration;
        private final int mAnimGIFWidth, mAnimGIFHeight;
        private final PointF mScale;
        private final Point mPos;
        /**
         * Milliseconds into the current GIF loop, passed to Movie.setTime.
         */
        private int mWhen;
        /**
         * Uptime of the first drawn frame; 0 means no frame has been timed yet.
         */
        private long mStart;
        private final Runnable mAnimGIFRunnable;

        public  AnimGIFEngine() throws IOException {
            InputStream is = getResources().openRawResource(R.raw.anim_gif);
            if (is != null) {
                try {
                    mAnimGIF = Movie.decodeStream(is);
                    mAnimGIFDuration = mAnimGIF.duration();
                } finally {
                    is.close();
                }
                mAnimGIFWidth = mAnimGIF.width();
                mAnimGIFHeight = mAnimGIF.height();
            } else {
                throw new IOException("Unable to open R.raw.anim_gif");
            }
            // With fit-to-screen, a GIF larger than the screen is shrunk uniformly, and a smaller
            // one keeps its size.
            mScale = customWallpaperHelper.getCanvasScale(mImageScale, mAnimGIFWidth, mAnimGIFHeight);
            mPos = customWallpaperHelper.getImagePos(mScale, mAnimGIFWidth, mAnimGIFHeight);
            mStart = 0;
            mAnimGIFRunnable = new Runnable() {
                @Override
                public void run() {
                    animGIF();
                }
            };
        }

        @Override
        public void onDestroy() {
            // Drops any queued frame so the runnable does not draw to this engine's surface after
            // teardown.
            mAnimGIFHandler.removeCallbacks(mAnimGIFRunnable);
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // mStart is never reset, so after being hidden the animation resumes at the point the
            // elapsed uptime gives, not where it stopped.
            if (visible) {
                animGIF();
            } else {
                mAnimGIFHandler.removeCallbacks(mAnimGIFRunnable);
            }
        }

        void updateAnimGIFFrameTime() {
            if (mStart == 0) {
                mStart = SystemClock.uptimeMillis();
            }
            // Example: mStart 10000, now 12500, duration 1000 gives (2500 % 1000) = 500 ms into
            // the loop.
            mWhen = (int) ((SystemClock.uptimeMillis() - mStart) % mAnimGIFDuration);
        }

        void drawAnimGIFFrame(Canvas c) {
            mAnimGIF.setTime(mWhen);
            // Drawn before scaling so the background covers the whole unscaled canvas.
            customWallpaperHelper.setBackground(c);
            // The saved matrix is restored after drawing, so the scale applies only to this GIF
            // frame.
            c.save(Canvas.MATRIX_SAVE_FLAG);
            c.scale(mScale.x, mScale.y);
            mAnimGIF.draw(c, mPos.x, mPos.y);
            c.restore();
        }

        void animGIF() {
            SurfaceHolder sh = getSurfaceHolder();
            Canvas c = null;
            try {
                // A null canvas skips drawing but still reschedules, so the loop continues until
                // the surface can be locked.
                c = sh.lockCanvas();
                if (c != null) {
                    updateAnimGIFFrameTime();
                    drawAnimGIFFrame(c);
                }
            } finally {
                // Posting in finally releases the surface even if drawing throws.
                if (c != null) {
                    sh.unlockCanvasAndPost(c);
                }
            }
            // Reschedule the next frame while the wallpaper is visible
            mAnimGIFHandler.removeCallbacks(mAnimGIFRunnable);
            // Removing first keeps at most one queued frame, even when onVisibilityChanged also
            // calls animGIF directly.
            if (isVisible()) {
                mAnimGIFHandler.post(mAnimGIFRunnable);
            }
        }
    }
}
