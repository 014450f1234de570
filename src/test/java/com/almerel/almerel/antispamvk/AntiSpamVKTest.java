/*
 * Robolectric tests of the start screen. Without a token, the screen must offer a labelled button
 * for each control and launch the VK SDK's sign-in activity. Stop must end a dialog job before it
 * deletes anything, and a job on an empty account must end with its progress at 0. Jobs run on
 * their own threads, so the tests pump the main looper until isDone turns true.
 */
package com.almerel.almerel.antispamvk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.vk.VkServer.item;
import static stub.vk.VkServer.list;

import android.os.Looper;
import android.widget.Button;

import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AntiSpamVKTest {

    /**
     * Every control, including the address control and stop. Each must be a Button with non-empty
     * text.
     */
    private static final int[] JOBS = {
            R.id.addFollowers, R.id.deleteFriends, R.id.deleteOldFriend, R.id.deleteRequests, R.id.deleteDialog,
            R.id.deleteDocs, R.id.removePhotoLike, R.id.removeVideoLike, R.id.removePostLike, R.id.deleteMusic,
            R.id.deleteSavedPhoto, R.id.deleteWallPhoto, R.id.deleteProfilePhoto, R.id.deleteAllPhoto,
            R.id.deleteVideo, R.id.PostsDelete, R.id.removeCommunity, R.id.getShortName, R.id.removeDogs,
            R.id.removeAllDogs, R.id.removeAll, R.id.unBanUsers, R.id.removeSystemPhotos, R.id.removeVideos,
            R.id.removeWall, R.id.removeAudios, R.id.stop};

    @Test
    public void screenOffersEveryJobAndStartsVkSignInWithoutAToken() {
        // Logging out first makes onCreate take the sign-in branch, whatever an earlier test left
        // behind.
        VKSdk.logout();
        AntiSpamVK screen = Robolectric.buildActivity(AntiSpamVK.class).setup().get();
        for (int job : JOBS) {
            assertTrue(((Button) screen.findViewById(job)).getText().length() > 0);
        }
        // The check only covers that sign-in was asked to start, through the SDK's
        // VKServiceActivity.
        assertEquals(VKServiceActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void stopEndsARunningJobBeforeItsDeletes() throws Exception {
        AntiSpamVK screen = Screen.signIn();
        list("dialogs").add(item("message", item("user_id", 2)));
        list("dialogs").add(item("message", item("user_id", 3)));
        screen.findViewById(R.id.deleteDialog).performClick();
        // Idling lets the job's first answers arrive. The sleep is meant to land stop while the
        // job is still running, before it reaches its deletes.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        screen.findViewById(R.id.stop).performClick();
        Screen.runUntil(() -> AntiSpamVK.isDone);
        // Both dialogs still present, and the progress back at 0, show that the job ended at stop.
        assertEquals(2, list("dialogs").size());
        assertEquals(0, AntiSpamVK.dialogProgress);
    }

    @Test
    public void aJobOnAnEmptyAccountEndsWithItsProgressAtZero() throws Exception {
        AntiSpamVK screen = Screen.signIn();
        Screen.run(screen, R.id.deleteMusic);
        assertEquals(0, AntiSpamVK.musicProgress);
    }
}
