package com.zalrelia.yunma.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.ImageView;

import com.zalrelia.beikeyunma.Lists;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Wait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void showsAResourceDrawable() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ImageView view = new ImageView(activity);
        ImageManager.from(activity).displayResoureImage(view, R.drawable.loading_image1);
        assertEquals(32, Lists.shown(view).getWidth());
    }

    @Test
    public void showsTheRemoteImageAfterThePlaceholder() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ImageView view = new ImageView(activity);
        ImageManager.from(activity).displayImage(view, "http://www.app-host.example/images/avatar.png", R.drawable.loading_image, 64, 64);
        assertNotNull(view.getDrawable());
        Wait.until(() -> Lists.shown(view) != null && Lists.shown(view).getWidth() == 64);
    }
}
