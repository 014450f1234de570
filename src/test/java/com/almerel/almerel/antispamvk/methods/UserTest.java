/*
 * Checks that signing in leaves a token for VkServer's account, and that the asynchronous id fetch
 * stores that id in User.UserID. The id is zeroed first so the wait cannot pass on a value left by
 * an earlier test.
 */
package com.almerel.almerel.antispamvk.methods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.almerel.almerel.antispamvk.Screen;
import com.vk.sdk.VKAccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.vk.VkServer;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Test
    public void signingInLeavesTheTokenAndTheAccountsId() throws Exception {
        User.UserID = 0;
        Screen.signIn();
        assertNotNull(VKAccessToken.currentToken().accessToken);
        assertEquals(String.valueOf(VkServer.USER_ID), VKAccessToken.currentToken().userId);
        Screen.runUntil(() -> User.UserID != 0);
        assertEquals(VkServer.USER_ID, User.UserID);
    }
}
