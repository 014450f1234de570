// Stand-in for VK's sign-in page, which can't be reached here. VKSdk.login starts the SDK's
// VKServiceActivity for a result; this answers it as the page does, with a token that the VK
// stand-in (VkServer) issued, and hands VKServiceActivity's answer back to the waiting activity.
package stub.vk;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.VKServiceActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

public final class VkSignIn {

    private VkSignIn() {
    }

    /** Answers the activity's pending VK sign-in; false when it started none. */
    public static boolean answer(Activity activity) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.IntentForResult pending = shadow.getNextStartedActivityForResult();
        if (pending == null || !VKServiceActivity.class.getName().equals(pending.intent.getComponent().getClassName())) {
            return false;
        }
        Intent page = new Intent().putExtra("extra-token-data",
                "access_token=" + VkServer.issueToken() + "&user_id=" + VkServer.USER_ID + "&expires_in=0");
        VKServiceActivity service = Robolectric.buildActivity(VKServiceActivity.class, pending.intent).get();
        service.onActivityResultPublic(VKServiceActivity.VKServiceType.Authorization.getOuterCode(), Activity.RESULT_OK, page);
        ShadowActivity answered = Shadows.shadowOf(service);
        shadow.receiveResult(pending.intent, answered.getResultCode(), answered.getResultIntent());
        return true;
    }
}
