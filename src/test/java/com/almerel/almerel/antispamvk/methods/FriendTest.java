package com.almerel.almerel.antispamvk.methods;

import static org.junit.Assert.assertEquals;
import static stub.vk.VkServer.item;
import static stub.vk.VkServer.list;

import com.almerel.almerel.antispamvk.AntiSpamVK;
import com.almerel.almerel.antispamvk.R;
import com.almerel.almerel.antispamvk.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendTest {

    @Test
    public void deleteFriendsLeavesNoFriends() throws Exception {
        AntiSpamVK screen = Screen.signIn();
        list("friends").add(item("id", 2));
        list("friends").add(item("id", 3));
        long t = System.currentTimeMillis();
        Screen.run(screen, R.id.deleteFriends);
        System.out.println("took " + (System.currentTimeMillis() - t));
        assertEquals(0, list("friends").size());
    }
}
