// The app's host here: Robolectric stands for the Android device. It starts the VK stand-in,
// launches AntiSpamVK, signs in through the sign-in stand-in and prints what the screen shows.
// README: mvn -q test -Dtest=AppHost
package stub.vk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almerel.almerel.antispamvk.AntiSpamVK;
import com.vk.sdk.VKAccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        VkServer.start();
        AntiSpamVK screen = Robolectric.buildActivity(AntiSpamVK.class).setup().get();
        System.out.println("VK sign-in answered: " + VkSignIn.answer(screen));
        shadowOf(Looper.getMainLooper()).idle();
        VKAccessToken token = VKAccessToken.currentToken();
        System.out.println("Signed in as VK user " + (token == null ? "none" : token.userId));
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        if (view instanceof EditText) {
            System.out.println(indent + "[field: " + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView) {
            System.out.println(indent + "[" + ((TextView) view).getText() + "]");
        } else if (view instanceof ProgressBar) {
            System.out.println(indent + "progress " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
