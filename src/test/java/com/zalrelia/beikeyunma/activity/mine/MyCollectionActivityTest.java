/*
 * Checks that each of the two rows on MyCollectionActivity starts its own screen: the practice row
 * starts PracticeCollection and the synced-video row starts CollectionActivity. No server is
 * started, since only the started intents are compared.
 */
package com.zalrelia.beikeyunma.activity.mine;

import static org.junit.Assert.assertEquals;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Wait;
import com.zalrelia.beikeyunma.activity.practice.PracticeCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

    @Test
    public void itsRowsOpenThePracticeAndVideoCollections() {
        MyCollectionActivity collections = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        collections.findViewById(R.id.practice_collection_relaticelayout).performClick();
        assertEquals(PracticeCollection.class.getName(), Wait.nextScreen().getComponent().getClassName());
        // Wait.nextScreen for the first click is read before this second click, so each assertion
        // looks at the intent from its own row.
        collections.findViewById(R.id.syn_video_collection_relaticelayout).performClick();
        assertEquals(CollectionActivity.class.getName(), Wait.nextScreen().getComponent().getClassName());
    }
}
