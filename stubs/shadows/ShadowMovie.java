// Stand-in for the native GIF decoder behind android.graphics.Movie, which Robolectric lacks: a
// Robolectric shadow that reads the GIF with the JDK's javax.imageio and draws its frames as Bitmaps.
// Frames are composed in order over the ones before; other disposal methods are not applied.
package shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.w3c.dom.Node;

@Implements(Movie.class)
public class ShadowMovie {

    private final List<Bitmap> frames = new ArrayList<>();
    /** The time in the loop, in ms, at which each frame ends. */
    private final List<Integer> frameEnds = new ArrayList<>();
    private int width, height, frame;

    @Implementation
    protected static Movie decodeStream(InputStream is) {
        try {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(ImageIO.createImageInputStream(is));
            // The Movie gets a fixed native handle of 1, not one for a decoder the platform
            // allocates; frames and timing come only from this shadow's fields.
            Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
            ShadowMovie shadow = Shadow.extract(movie);
            shadow.read(reader);
            return movie;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private void read(ImageReader reader) throws IOException {
        IIOMetadataNode screen = child(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"),
                "LogicalScreenDescriptor");
        width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
        height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
        BufferedImage composed = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = composed.createGraphics();
        int end = 0;
        for (int i = 0; i < reader.getNumImages(true); i++) {
            Node meta = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode place = child(meta, "ImageDescriptor");
            IIOMetadataNode control = child(meta, "GraphicControlExtension");
            graphics.drawImage(reader.read(i), Integer.parseInt(place.getAttribute("imageLeftPosition")),
                    Integer.parseInt(place.getAttribute("imageTopPosition")), null);
            int[] pixels = composed.getRGB(0, 0, width, height, null, 0, width);
            frames.add(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
            // delayTime is in hundredths of a second.
            end += control == null ? 0 : Integer.parseInt(control.getAttribute("delayTime")) * 10;
            frameEnds.add(end);
        }
        graphics.dispose();
    }

    private static IIOMetadataNode child(Node tree, String name) {
        return (IIOMetadataNode) ((IIOMetadataNode) tree).getElementsByTagName(name).item(0);
    }

    @Implementation
    protected int width() {
        return width;
    }

    @Implementation
    protected int height() {
        return height;
    }

    @Implementation
    protected int duration() {
        return frameEnds.get(frameEnds.size() - 1);
    }

    @Implementation
    protected boolean setTime(int time) {
        int shown = 0;
        while (shown < frames.size() - 1 && time >= frameEnds.get(shown)) {
            shown++;
        }
        boolean changed = shown != frame;
        frame = shown;
        return changed;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        canvas.drawBitmap(frames.get(frame), x, y, null);
    }
}
