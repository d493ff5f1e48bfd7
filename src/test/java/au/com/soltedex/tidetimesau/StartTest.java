/*
 * Launch test: after Launcher.start the model must hold regions, each with locations that point
 * back to it, and the main activity must show a ListFragment with one list row per region. It then
 * draws the decor view into target/first-screen.png, using native graphics on the 360x640 dp xhdpi
 * screen set by the class annotations.
 */
package au.com.soltedex.tidetimesau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.data.Region;
import au.com.soltedex.tidetimesau.ui.ListFragment;
import au.com.soltedex.tidetimesau.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, from the launcher; it also draws the first screen into target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    @Test
    public void launcherOpensMainActivityOnTheListWithTheBundledDataLoaded() throws Exception {
        MainActivity activity = Launcher.start();

        assertFalse(Application.getModel().regions.isEmpty());
        for (Region region : Application.getModel().regions) {
            assertFalse(region.locations.isEmpty());
            // Each location must hold the very Region instance that lists it, compared by
            // reference, so the two sides of the link are the same objects.
            assertTrue(region.locations.stream().allMatch(location -> location.region == region));
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ListFragment);
        RecyclerView list = activity.findViewById(R.id.scroll_view_location);
        // The top-level list has exactly one row per region.
        assertEquals(Application.getModel().regions.size(), list.getAdapter().getItemCount());
        assertEquals("3.25.0", Application.mVersionName);

        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out by Launcher.start; at xhdpi, 360x640 dp gives 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must exist relative to the working directory, or FileOutputStream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
