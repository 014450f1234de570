package com.almerel.almerel.antispamvk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vk.sdk.VKSdk;

import org.robolectric.Robolectric;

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
