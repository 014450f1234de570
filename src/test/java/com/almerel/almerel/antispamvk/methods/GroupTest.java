/*
 * Each test except the leave test first resolves club5 through the address control, which sets
 * Group.publicID to 5. It then runs a job and checks the community's lists in VkServer. The member
 * jobs differ only in which deactivated members they remove. The content jobs must leave the
 * account's own lists alone. Without admin rights a job must raise isStop and change nothing, and
 * an unknown address must clear publicID so that a later job removes no one.
 */
package com.almerel.almerel.antispamvk.methods;

import static com.almerel.almerel.antispamvk.Screen.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stub.vk.VkServer.item;
import static stub.vk.VkServer.list;

import com.almerel.almerel.antispamvk.AntiSpamVK;
import com.almerel.almerel.antispamvk.R;
import com.almerel.almerel.antispamvk.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stub.vk.VkServer;

/** The community jobs, on community 5 ("club5"), which the account administers. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    private AntiSpamVK openClub5() throws Exception {
        AntiSpamVK screen = Screen.signIn();
        // The name and the admin right must be registered before the lookup for club5 to resolve
        // to 5.
        VkServer.screenNames.put("club5", 5);
        VkServer.administered.add(5);
        Screen.openCommunity(screen, "club5");
        assertEquals(5, Group.publicID);
        return screen;
    }

    /**
     * Two banned members, one deleted and one active (6), so each member job leaves a different
     * set behind.
     */
    private void fillMembers() {
        list("members5").add(item("id", 2, "deactivated", "banned"));
        list("members5").add(item("id", 3, "deactivated", "banned"));
        list("members5").add(item("id", 4, "deactivated", "deleted"));
        list("members5").add(item("id", 6));
    }

    @Test
    public void removeDogsRemovesBannedMembers() throws Exception {
        AntiSpamVK screen = openClub5();
        fillMembers();
        Screen.run(screen, R.id.removeDogs);
        // Only the banned members 2 and 3 go.
        assertEquals(Arrays.asList(4, 6), ids("members5"));
    }

    @Test
    public void removeAllDogsRemovesBannedAndDeletedMembers() throws Exception {
        AntiSpamVK screen = openClub5();
        fillMembers();
        Screen.run(screen, R.id.removeAllDogs);
        // Banned and deleted members go; only the active 6 stays.
        assertEquals(Arrays.asList(6), ids("members5"));
    }

    @Test
    public void removeAllRemovesEveryMember() throws Exception {
        AntiSpamVK screen = openClub5();
        fillMembers();
        Screen.run(screen, R.id.removeAll);
        assertEquals(0, list("members5").size());
    }

    @Test
    public void unBanUsersEmptiesTheBanList() throws Exception {
        AntiSpamVK screen = openClub5();
        list("banned5").add(item("id", 2));
        list("banned5").add(item("id", 3));
        Screen.run(screen, R.id.unBanUsers);
        assertEquals(0, list("banned5").size());
    }

    @Test
    public void removeSystemPhotosDeletesTheWallAlbumAndShowsItsOwnProgress() throws Exception {
        AntiSpamVK screen = openClub5();
        // Only the wall album is emptied; album 100 keeps photo 3.
        list("photos-5/wall").add(item("id", 1));
        list("photos-5/wall").add(item("id", 2));
        list("photos-5/100").add(item("id", 3));
        Screen.run(screen, R.id.removeSystemPhotos);
        assertEquals(0, list("photos-5/wall").size());
        assertEquals(Arrays.asList(3), ids("photos-5/100"));
        // Both fields read 0 after the run. The screen reads groupPhotoProgress for this control,
        // and photoProgress belongs to deleteAllPhoto.
        assertEquals(0, AntiSpamVK.photoProgress);
        assertEquals(0, AntiSpamVK.groupPhotoProgress);
    }

    @Test
    public void removeVideosWallAndAudiosDeleteTheCommunitysOwn() throws Exception {
        AntiSpamVK screen = openClub5();
        list("video-5").add(item("id", 1, "owner_id", -5));
        list("video-5").add(item("id", 2, "owner_id", -5));
        // The account's own lists, ending in 1, sit beside the community's to show that each job
        // keeps to owner -5.
        list("video1").add(item("id", 3, "owner_id", 1));
        list("wall-5").add(item("id", 1));
        list("wall-5").add(item("id", 2));
        list("wall1").add(item("id", 3));
        list("audio-5").add(item("id", 1, "owner_id", -5));
        list("audio-5").add(item("id", 2, "owner_id", -5));
        list("audio1").add(item("id", 3, "owner_id", 1));
        Screen.run(screen, R.id.removeVideos);
        assertEquals(0, list("video-5").size());
        Screen.run(screen, R.id.removeWall);
        assertEquals(0, list("wall-5").size());
        Screen.run(screen, R.id.removeAudios);
        assertEquals(0, list("audio-5").size());
        assertEquals(Arrays.asList(3), ids("video1"));
        assertEquals(Arrays.asList(3), ids("wall1"));
        assertEquals(Arrays.asList(3), ids("audio1"));
    }

    @Test
    public void removeCommunityLeavesEveryCommunity() throws Exception {
        AntiSpamVK screen = Screen.signIn();
        list("groups").add(item("id", 5));
        list("groups").add(item("id", 6));
        // Leaving communities needs no lookup; it works on the account's groups list.
        Screen.run(screen, R.id.removeCommunity);
        assertEquals(0, list("groups").size());
    }

    @Test
    public void aCommunityThatTheAccountDoesNotAdministerStopsTheJobUnchanged() throws Exception {
        AntiSpamVK screen = openClub5();
        // The rights are cleared after the lookup, so publicID is still 5 when the jobs run.
        VkServer.administered.clear();
        list("banned5").add(item("id", 2));
        list("video-5").add(item("id", 1, "owner_id", -5));
        list("video-5").add(item("id", 2, "owner_id", -5));
        Screen.run(screen, R.id.unBanUsers);
        assertTrue(AntiSpamVK.isStop);
        assertEquals(Arrays.asList(2), ids("banned5"));
        // The second job starts with isStop still true from the first, and it also changes
        // nothing.
        Screen.run(screen, R.id.removeVideos);
        assertTrue(AntiSpamVK.isStop);
        assertEquals(Arrays.asList(1, 2), ids("video-5"));
    }

    @Test
    public void anUnknownAddressLeavesNoCommunitySelected() throws Exception {
        AntiSpamVK screen = openClub5();
        fillMembers();
        Screen.openCommunity(screen, "nosuchclub");
        // A failed lookup resets publicID to 0 rather than keeping the 5 from before.
        assertEquals(0, Group.publicID);
        Screen.run(screen, R.id.removeAll);
        // All four members remain, so removeAll acted on no community.
        assertEquals(4, list("members5").size());
    }
}
