/*
 * Checks that ImageManager tells downloads apart by full address, not by file name. After one
 * video1.png shows, a second with the same name at an address the server does not serve must stay
 * empty. Both static fields are cleared first, so ImageManager.from builds a new loader for this
 * test.
 */
package com.zalrelia.yunma.util;

import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ImageView;

import com.zalrelia.beikeyunma.Lists;
import com.zalrelia.beikeyunma.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

    @Test
    public void twoImagesOfOneNameInDifferentPlacesAreKeptApart() throws Exception {
        StandInServer.start();
        // A fresh loader: a reply dropped between earlier tests would leave the shared one waiting.
        ReflectionHelpers.setStaticField(ImageManager.class, "imageManager", null);
        ReflectionHelpers.setStaticField(ImageManager.class, "application", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView first = new ImageView(activity);
        ImageView second = new ImageView(activity);
        ImageManager.from(activity).displayImage(first, "http://www.app-host.example/images/video1.png", -1, 40, 40);
        Wait.until(() -> Lists.shown(first) != null);
        // No image is served at this address, so none may show.
        ImageManager.from(activity).displayImage(second, "http://www.app-host.example/other/video1.png", -1, 40, 40);
        // Waits a fixed second, since nothing signals the failed load.
        Wait.settle(1000);
        assertNull(Lists.shown(second));
    }
}
