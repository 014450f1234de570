package com.almerel.almerel.antispamvk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.almerel.almerel.antispamvk.methods.Group;

import com.vk.sdk.VKSdk;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stub.vk.VkServer;
import stub.vk.VkSignIn;

/** Test helper: the screen, signed in to an empty account of the VK stand-in. */
public final class Screen {

    private Screen() {
    }

    /** Starts AntiSpamVK with no token, and answers its VK sign-in. */
    public static AntiSpamVK signIn() throws Exception {
        VkServer.start();
        VkServer.reset();
        VKSdk.logout();
        AntiSpamVK screen = Robolectric.buildActivity(AntiSpamVK.class).setup().get();
        assertTrue(VkSignIn.answer(screen));
        return screen;
    }

    /** Clicks a control and runs the main looper until the job is done. */
    public static void run(AntiSpamVK screen, int control) throws InterruptedException {
        screen.findViewById(control).performClick();
        runUntil(() -> AntiSpamVK.isDone);
    }

    /** The ids in a list of the VK stand-in's account. */
    public static List<Integer> ids(String name) throws JSONException {
        List<Integer> ids = new ArrayList<>();
        for (JSONObject item : VkServer.list(name)) {
            ids.add(item.getInt("id"));
        }
        return ids;
    }

    /** Types the community's address and resolves it with the address control. */
    public static void openCommunity(AntiSpamVK screen, String address) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.publicInput)).setText(address);
        screen.findViewById(R.id.getShortName).performClick();
        runUntil(() -> !Group.getShortNameThread.isAlive());
    }

    /** Runs the main looper, where the VK SDK answers, until the condition holds. */
    public static void runUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 120_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
