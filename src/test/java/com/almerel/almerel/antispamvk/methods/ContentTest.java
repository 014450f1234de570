/*
 * Tests the account-content jobs against lists kept by VkServer. Each job must empty the lists
 * whose names end in 1 and leave the matching lists of community -5 as they were. The fave test
 * also lowers the static pause to keep the run short, and the @After hook puts it back.
 */
package com.almerel.almerel.antispamvk.methods;

import static com.almerel.almerel.antispamvk.Screen.ids;
import static org.junit.Assert.assertEquals;
import static stub.vk.VkServer.item;
import static stub.vk.VkServer.list;

import com.almerel.almerel.antispamvk.AntiSpamVK;
import com.almerel.almerel.antispamvk.R;
import com.almerel.almerel.antispamvk.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The account's own dialogs, documents, likes, music, videos and wall posts. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * scanTime is static, so a lowered value would carry into later tests in the same process. 334
     * is its starting value.
     */
    @After
    public void restoreScanTime() {
        AntiSpamVK.scanTime = 334;
    }

    @Test
    public void deleteDialogDeletesEveryDialog() throws Exception {
        AntiSpamVK screen = Screen.signIn();
        list("dialogs").add(item("message", item("user_id", 2)));
        // A chat whose last message came from user 2.
        list("dialogs").add(item("message", item("user_id", 2, "chat_id", 7)));
        list("dialogs").add(item("message", item("user_id", 3)));
        Screen.run(screen, R.id.deleteDialog);
        assertEquals(0, list("dialogs").size());
    }

    @Test
    public void deleteDocsDeletesTheAccountsDocuments() throws Exception {
        AntiSpamVK screen = Screen.signIn();
        list("docs1").add(item("id", 10));
        list("docs1").add(item("id", 11));
        list("docs-5").add(item("id", 12));
        Screen.run(screen, R.id.deleteDocs);
        assertEquals(0, list("docs1").size());
        // Only the account's documents go; the -5 list keeps 12.
        assertEquals(Arrays.asList(12), ids("docs-5"));
    }

    @Test
    public void faveJobsTakeTheLikesOffEachKindOfItem() throws Exception {
        AntiSpamVK screen = Screen.signIn();
        for (String kind : new String[]{"photo", "video", "post"}) {
            list("fave/" + kind).add(item("id", 1, "owner_id", 2));
            list("fave/" + kind).add(item("id", 2, "owner_id", -5));
        }
        // The fave waits sleep 8 times scanTime (photos, videos) or 10 times (posts), at least 334 ms.
        AntiSpamVK.scanTime = 42;
        // With 42, each photo or video wait lasts 42 × 8 = 336 ms, just over the 334 ms floor.
        Screen.run(screen, R.id.removePhotoLike);
        assertEquals(0, list("fave/photo").size());
        Screen.run(screen, R.id.removeVideoLike);
        assertEquals(0, list("fave/video").size());
        // The post likes are still there, which shows that each fave control touches only its own
        // kind.
        assertEquals(2, list("fave/post").size());
        // Posts multiply by 10, so 34 gives 340 ms per wait; leaving 42 would give 420 ms.
        AntiSpamVK.scanTime = 34;
        Screen.run(screen, R.id.removePostLike);
        assertEquals(0, list("fave/post").size());
    }

    @Test
    public void deleteMusicDeletesTheAccountsTracks() throws Exception {
        AntiSpamVK screen = Screen.signIn();
        list("audio1").add(item("id", 1, "owner_id", 1));
        list("audio1").add(item("id", 2, "owner_id", 1));
        list("audio-5").add(item("id", 3, "owner_id", -5));
        // Below 334, the waits still last 334 ms, and the job runs to its end.
        AntiSpamVK.scanTime = 100;
        Screen.run(screen, R.id.deleteMusic);
        assertEquals(0, list("audio1").size());
        // Even with the pause raised to the floor, the job still runs to its end and leaves track
        // 3 of -5.
        assertEquals(Arrays.asList(3), ids("audio-5"));
    }

    @Test
    public void deleteVideoDeletesTheAccountsVideos() throws Exception {
        AntiSpamVK screen = Screen.signIn();
        list("video1").add(item("id", 1, "owner_id", 1));
        list("video1").add(item("id", 2, "owner_id", 1));
        list("video-5").add(item("id", 3, "owner_id", -5));
        Screen.run(screen, R.id.deleteVideo);
        assertEquals(0, list("video1").size());
        assertEquals(Arrays.asList(3), ids("video-5"));
    }

    @Test
    public void postsDeleteDeletesTheAccountsWall() throws Exception {
        AntiSpamVK screen = Screen.signIn();
        list("wall1").add(item("id", 1));
        list("wall1").add(item("id", 2));
        list("wall-5").add(item("id", 3));
        Screen.run(screen, R.id.PostsDelete);
        assertEquals(Collections.emptyList(), ids("wall1"));
        assertEquals(Arrays.asList(3), ids("wall-5"));
    }
}
