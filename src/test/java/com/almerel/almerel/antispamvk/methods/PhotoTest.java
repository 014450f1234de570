/*
 * Tests the photo jobs. Each of the three album controls shares one job and differs only in the
 * album name it sets. Each must empty its own album and leave the others. deleteAllPhoto must
 * empty the albums named in albums1, plus the saved and wall albums, which that list does not
 * name.
 */
package com.almerel.almerel.antispamvk.methods;

import static com.almerel.almerel.antispamvk.Screen.ids;
import static org.junit.Assert.assertEquals;
import static stub.vk.VkServer.item;
import static stub.vk.VkServer.list;

import com.almerel.almerel.antispamvk.AntiSpamVK;
import com.almerel.almerel.antispamvk.R;
import com.almerel.almerel.antispamvk.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Test
    public void eachAlbumControlEmptiesItsAlbumOnly() throws Exception {
        AntiSpamVK screen = Screen.signIn();
        list("photos1/saved").add(item("id", 1));
        list("photos1/saved").add(item("id", 2));
        list("photos1/wall").add(item("id", 3));
        list("photos1/wall").add(item("id", 4));
        list("photos1/profile").add(item("id", 5));
        list("photos1/profile").add(item("id", 6));
        // Run in the order saved, wall, profile, so each step also shows that the album name set
        // by the previous control did not stick.
        Screen.run(screen, R.id.deleteSavedPhoto);
        assertEquals(0, list("photos1/saved").size());
        assertEquals(Arrays.asList(3, 4), ids("photos1/wall"));
        assertEquals(Arrays.asList(5, 6), ids("photos1/profile"));
        Screen.run(screen, R.id.deleteWallPhoto);
        assertEquals(0, list("photos1/wall").size());
        assertEquals(Arrays.asList(5, 6), ids("photos1/profile"));
        Screen.run(screen, R.id.deleteProfilePhoto);
        assertEquals(0, list("photos1/profile").size());
    }

    @Test
    public void deleteAllPhotoEmptiesEveryAlbumTheSystemOnesToo() throws Exception {
        AntiSpamVK screen = Screen.signIn();
        // albums1 names only 100 and 101, yet the saved and wall albums must be emptied as well.
        list("albums1").add(item("id", 100));
        list("albums1").add(item("id", 101));
        list("photos1/100").add(item("id", 1));
        list("photos1/100").add(item("id", 2));
        list("photos1/101").add(item("id", 3));
        list("photos1/saved").add(item("id", 4));
        list("photos1/wall").add(item("id", 5));
        Screen.run(screen, R.id.deleteAllPhoto);
        assertEquals(0, list("photos1/100").size());
        assertEquals(0, list("photos1/101").size());
        assertEquals(0, list("photos1/saved").size());
        assertEquals(0, list("photos1/wall").size());
    }
}
