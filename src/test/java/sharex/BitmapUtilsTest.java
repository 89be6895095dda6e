/*
 * Exercises BitmapUtils under Robolectric with native graphics, so real pixels are drawn, cropped,
 * encoded and decoded. Most inputs come from bands(), whose fixed colour rows let one getPixel
 * call show which part of the source survived a crop or a save. Files go to a TemporaryFolder that
 * JUnit creates before and deletes after each test. The one exception is the private save, which
 * lands in the application's files directory.
 */
package sharex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Rows 0-99 red, 100-299 green, 300-399 blue. */
    private static Bitmap bands() {
        // ARGB_8888 with solid fills keeps each band an exact Color constant, so getPixel can be
        // compared with assertEquals.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 400, 100, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(0, 100, 400, 300, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(0, 300, 400, 400, paint);
        return bitmap;
    }

    @Test
    public void scaleBitmapResizesAndPassesNullThrough() {
        Bitmap scaled = BitmapUtils.scaleBitmap(bands(), 40, 20);
        assertEquals(40, scaled.getWidth());
        assertEquals(20, scaled.getHeight());
        assertNull(BitmapUtils.scaleBitmap(null, 10, 10));
    }

    @Test
    public void cropBitmapCutsRowsFromTheTopOrCentreAndRecyclesTheSource() {
        Bitmap source = bands();
        // A 2:1 target on a 400x400 source keeps 200 full-width rows; centred, those are rows 100
        // to 299, all green, scaled down to 100x50. The source is recycled afterwards, so a caller
        // must not use the bitmap it passed in.
        Bitmap centred = BitmapUtils.cropBitmap(source, 100, 50, false);
        assertEquals(100, centred.getWidth());
        assertEquals(50, centred.getHeight());
        assertEquals(Color.GREEN, centred.getPixel(50, 2));
        assertTrue(source.isRecycled());

        // From the top the same cut keeps rows 0 to 199, so the result starts red and is green by
        // row 47, which maps back to source row 188.
        Bitmap fromTop = BitmapUtils.cropBitmap(bands(), 100, 50, true);
        assertEquals(Color.RED, fromTop.getPixel(50, 2));
        assertEquals(Color.GREEN, fromTop.getPixel(50, 47));

        // A 1:2 target keeps the full height and narrows the width instead; only the output size
        // is checked here.
        Bitmap wide = BitmapUtils.cropBitmap(bands(), 50, 100, false);
        assertEquals(50, wide.getWidth());
        assertEquals(100, wide.getHeight());
    }

    @Test
    public void savedBitmapsDecodeBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = folder.getRoot();
        assertTrue(BitmapUtils.saveBitmap(app, dir.getPath(), "shot.png", bands()));
        Bitmap decoded = BitmapUtils.decodeBitmap(new File(dir, "shot.png").getPath());
        assertEquals(400, decoded.getWidth());
        assertEquals(Color.BLUE, decoded.getPixel(10, 390));

        // A null directory with the trailing false puts the file in the application's files
        // directory, which is where the decode below looks.
        assertTrue(BitmapUtils.saveBitmap(app, null, "private.png", bands(), false));
        assertEquals(400, BitmapUtils.decodeBitmap(new File(app.getFilesDir(), "private.png").getPath()).getHeight());
        // A missing file decodes to null rather than throwing.
        assertNull(BitmapUtils.decodeBitmap(new File(dir, "missing.png").getPath()));
    }

    @Test
    public void saveBitmapFailsWithoutABitmapOrWhenTheWriteFails() {
        assertFalse(BitmapUtils.saveBitmap(RuntimeEnvironment.getApplication(), folder.getRoot().getPath(), "none.png", null));
        // /dev/full is the Linux device whose every write fails for lack of space, so the save
        // must report false instead of throwing.
        assertFalse(BitmapUtils.saveBitmap(RuntimeEnvironment.getApplication(), "/dev", "full", bands()));
    }

    @Test
    public void aBitmapPastTheSizeLimitIsSavedWithLowerQuality() throws Exception {
        Bitmap large = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        new Canvas(large).drawColor(Color.GREEN);
        // At 600x600 the bitmap is past the size limit that 400x400 stays under, so it is written
        // lossily even though the name ends in .png.
        assertTrue(BitmapUtils.saveBitmap(RuntimeEnvironment.getApplication(), folder.getRoot().getPath(), "avatar.png", large));
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(new File(folder.getRoot(), "avatar.png"))) {
            assertEquals(2, in.read(head));
        }
        // The first two bytes, read big-endian, must be 0xffd8, the JPEG start-of-image marker.
        assertEquals(0xffd8, ((head[0] & 0xff) << 8) | (head[1] & 0xff));
        // The lossy file still decodes at full width.
        assertEquals(600, BitmapUtils.decodeBitmap(new File(folder.getRoot(), "avatar.png").getPath()).getWidth());
    }
}
