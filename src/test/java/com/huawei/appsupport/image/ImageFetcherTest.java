/*
 * One test serves a generated PNG from a local file server and fetches it twice through
 * ImageFetcher. It checks that the image is scaled and fetched over the network once, then that
 * the memory cache returns the same Bitmap object. The other test sizes a DiskLruCache to hold two
 * files, measured with a separate probe cache. It checks which file is dropped and that similar
 * keys keep separate files.
 */
package com.huawei.appsupport.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.huawei.appsupport.AppsTestUtil;
import com.huawei.stubs.FileServerStub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Images from a URL through the disk and memory caches. */
@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {

    /**
     * A blank RGB image encoded as PNG, so the fetcher has real image bytes to decode.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void aSecondLoadComesFromTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppsTestUtil.wifiOn(app);
        FileServerStub server = new FileServerStub().start(0);
        try {
            server.put("/icons/router.png", png(96, 96));
            ImageFetcher fetcher = new ImageFetcher(app, 48, "127.0.0.1");
            String url = server.url("/icons/router.png");
            Bitmap first = fetcher.processBitmap("router.png", url);
            assertNotNull(first);
            // The 96-pixel source comes back 48 wide, the size given to the fetcher.
            assertEquals(48, first.getWidth());
            assertNotNull(fetcher.processBitmap("router.png", url));
            // A single request on the server means the second fetch was served from a cache.
            assertEquals(1, server.requests.size());

            // the host keeps what it shows in memory; a later lookup needs no decode
            ImageCache cache = ImageCache.findOrCreateCache(app);
            cache.addBitmapToCache("router.png", first);
            assertSame(first, cache.getBitmapCache("router.png"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theDiskCacheDropsTheLeastRecentlyUsedFileWhenFull() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "lru");
        DiskLruCache probe = DiskLruCache.openCache(app, new File(app.getCacheDir(), "probe"), 1 << 20);
        probe.put("p", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The disk size of one 8 × 8 bitmap, read from a probe cache in its own directory so the
        // real cache can be sized in files.
        long one = new File(probe.createFilePath("p")).length();

        // A limit of 2.5 files: two fit and a third forces an eviction; if one file is 100 bytes,
        // the limit is 250.
        DiskLruCache cache = DiskLruCache.openCache(app, dir, one * 5 / 2);
        cache.put("a", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        cache.put("b", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Reading "a" makes "b" the least recently used, so "b" is the one dropped.
        assertNotNull(cache.get("a"));
        cache.put("c", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertTrue(new File(cache.createFilePath("a")).exists());
        assertFalse(new File(cache.createFilePath("b")).exists());
        assertTrue(new File(cache.createFilePath("c")).exists());

        // keys that end alike keep their own files
        cache.put("x%2Fb", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        cache.put("y%2Fb", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertEquals(8, cache.get("x%2Fb").getWidth());
        assertEquals(4, cache.get("y%2Fb").getWidth());
    }
}
