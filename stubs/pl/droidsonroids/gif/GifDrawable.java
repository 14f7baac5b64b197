package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * Stand-in for the GIF library's drawable (served, but its native decoder can't load under
 * Robolectric): shows the GIF's first frame.
 */
public class GifDrawable extends BitmapDrawable {
    private boolean recycled;

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, BitmapFactory.decodeResource(res, id));
        if (getBitmap() == null) {
            throw new IOException("not a GIF: " + id);
        }
    }

    public void setLoopCount(int loopCount) {
    }

    public void stop() {
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        recycled = true;
        getBitmap().recycle();
    }
}
