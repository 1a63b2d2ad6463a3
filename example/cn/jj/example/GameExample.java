/*
 * Drives the SDK the way a game would, in one Robolectric test. It takes one TKAPI instance, sets
 * a callback that prints every event, then calls init, open, register, login, a user-info read and
 * logout in that order. Each call's return code is printed at once, while its outcome comes
 * through the callback. So after each step that expects an answer, the test idles the main looper
 * before going on.
 */
package cn.jj.example;

import android.app.Application;
import android.os.Looper;

import cn.jj.jjgamesdk.ITKAPICallback;
import cn.jj.jjgamesdk.TKAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part a game plays: it gets TKAPI, hears every answer, starts the SDK, registers, logs in,
 * reads its user and logs out. Robolectric is the Android host and the kernel stand-in in stubs/
 * the lobby. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        TKAPI api = TKAPI.getInstance(app);
        // The callback is set before init and open so that the connection events that follow open
        // are not missed.
        api.setITKAPICallback(new ITKAPICallback() {
            @Override
            public void onConnectSuccess() {
                System.out.println("game heard: connected");
            }

            @Override
            public void onConnectFailed() {
                System.out.println("game heard: connect failed");
            }

            @Override
            public void onDisconnect() {
                System.out.println("game heard: disconnected");
            }

            @Override
            public void onMsgResp(int msgRespType, int msgErrCode, String msgRespBody) {
                System.out.println("game heard: type " + msgRespType + ", code " + msgErrCode + ", body " + msgRespBody);
            }
        });

        System.out.println("init -> " + api.init(1001));
        System.out.println("open -> " + api.open());
        waitForAnswers();
        System.out.println("register -> " + api.register("13800000001", "secret1", "Hero", "123456"));
        waitForAnswers();
        System.out.println("loginWithLoginName -> " + api.loginWithLoginName("13800000001", "secret1", ""));
        waitForAnswers();
        System.out.println("getUserInfo -> " + api.getUserInfo());
        System.out.println("logout -> " + api.logout());
        waitForAnswers();
        System.out.println("isCurrentLogined -> " + api.isCurrentLogined());
    }

    private static void waitForAnswers() {
        // Runs every task now queued on the main looper, so answers posted there reach the
        // callback before the next call is made.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
