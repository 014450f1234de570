/*
 * Tests the four friend jobs against VkServer's friends, followers and requests lists. Accepting
 * followers moves them after the existing friends. Deleting friends leaves the followers alone.
 * The old-friend job deletes friends last seen more than 28 days ago, or deactivated ones.
 * Withdrawing requests leaves friends untouched.
 */
package com.almerel.almerel.antispamvk.methods;

import static org.junit.Assert.assertEquals;
import static com.almerel.almerel.antispamvk.Screen.ids;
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
public class FriendTest {

    @Test
    public void addFollowersMakesFollowersFriends() throws Exception {
        AntiSpamVK screen = Screen.signIn();
        list("friends").add(item("id", 9));
        list("followers").add(item("id", 2));
        list("followers").add(item("id", 3));
        Screen.run(screen, R.id.addFollowers);
        // Followers are appended after 9 in their list order, 2 then 3.
        assertEquals(Arrays.asList(9, 2, 3), ids("friends"));
        assertEquals(0, list("followers").size());
    }

    @Test
    public void deleteFriendsLeavesNoFriends() throws Exception {
        AntiSpamVK screen = Screen.signIn();
        list("friends").add(item("id", 2));
        list("friends").add(item("id", 3));
        list("followers").add(item("id", 4));
        Screen.run(screen, R.id.deleteFriends);
        assertEquals(0, list("friends").size());
        assertEquals(Arrays.asList(4), ids("followers"));
    }

    @Test
    public void deleteOldFriendDeletesFriendsAwayOver28DaysAndDeactivatedOnes() throws Exception {
        AntiSpamVK screen = Screen.signIn();
        // last_seen times are in Unix seconds, hence the division; 86400 is one day.
        long now = System.currentTimeMillis() / 1000;
        // Friend 2, seen 29 days ago, goes. Friend 3 is deleted with no last_seen and goes. Friend
        // 4 is banned and goes. Friends 5 (27 days) and 6 (an hour) stay, so the 28-day line falls
        // between 27 and 29.
        list("friends").add(item("id", 2, "last_seen", item("time", now - 29 * 86400)));
        list("friends").add(item("id", 3, "deactivated", "deleted"));
        list("friends").add(item("id", 4, "deactivated", "banned", "last_seen", item("time", now - 40 * 86400)));
        list("friends").add(item("id", 5, "last_seen", item("time", now - 27 * 86400)));
        list("friends").add(item("id", 6, "last_seen", item("time", now - 3600)));
        Screen.run(screen, R.id.deleteOldFriend);
        assertEquals(Arrays.asList(5, 6), ids("friends"));
    }

    @Test
    public void deleteRequestsWithdrawsOutgoingRequests() throws Exception {
        AntiSpamVK screen = Screen.signIn();
        list("requests").add(item("id", 5));
        list("requests").add(item("id", 6));
        list("friends").add(item("id", 2));
        Screen.run(screen, R.id.deleteRequests);
        assertEquals(0, list("requests").size());
        assertEquals(Arrays.asList(2), ids("friends"));
    }
}
