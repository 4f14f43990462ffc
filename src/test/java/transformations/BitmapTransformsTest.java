/*
 * Checks the sizes BitmapTransforms produces on Robolectric bitmaps: centerCrop fills a square
 * target, returns an already matching bitmap unchanged and passes null through, while fitCenter
 * keeps the aspect ratio inside the target.
 */
package transformations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapTransformsTest {
    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void centerCropFillsTheTargetAndKeepsAMatchingBitmap() {
        // Worked numbers for 400x200 into 100x100: scaling by max(100/400, 100/200) = 0.5 gives
        // 200x100, and cropping the middle leaves exactly 100x100.
        Bitmap cropped = BitmapTransforms.centerCrop(null, bitmap(400, 200), 100, 100);
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());

        Bitmap same = bitmap(100, 100);
        // A bitmap already 100x100 must come back as the same instance, and null input must give
        // null.
        assertSame(same, BitmapTransforms.centerCrop(null, same, 100, 100));
        assertNull(BitmapTransforms.centerCrop(null, null, 100, 100));
    }

    @Test
    public void fitCenterKeepsTheAspectRatioInsideTheTarget() {
        // Scaling by min(100/400, 100/200) = 0.25 turns 400x200 into 100x50, which fits inside the
        // 100x100 target.
        Bitmap fitted = BitmapTransforms.fitCenter(bitmap(400, 200), new BitmapPoolAdapter(), 100, 100);
        assertEquals(100, fitted.getWidth());
        assertEquals(50, fitted.getHeight());
    }
}
