// The README's start command (no test: surefire does not pick this class up). It starts the server
// stand-in, then the app under Robolectric from SplashActivity through the 3 s splash to
// PhoneTokenActivity (Robolectric only records a started Intent, so this code starts the next
// activity from it), prints the current activity, the visible texts and the dynamic password, and
// saves a PNG of the screen to target/start-screen.png.
// Settings: -Dstart.account=alice binds that seeded account first (settings "uid", "token" as the
// server issues them); -Dcapture.text=TEXT then taps "扫一扫" and the scanner stand-in "sees" TEXT
// (a url of the server's newQrLogin() confirms a web login: -Dcapture.text=qrlogin makes one).
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvero.phonetoken.PhoneTokenActivity;
import com.jalvero.phonetoken.R;
import com.jalvero.phonetoken.SplashActivity;
import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.jalvero.phonetoken.util.StorageTokenUtil;
import com.jalvero.phonetoken.view.CircleProgressView;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.Account;
import stubserver.StubServer;

public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("Start failed: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {

        private static StubServer server;

        @Test
        public void start() throws Exception {
            server = StubServer.start(0);
            server.useAsProxy();
            System.out.println("Server stand-in on 127.0.0.1:" + server.port());

            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            String account = System.getProperty("start.account", "");
            if (!account.isEmpty()) {
                Account bound = server.accountByName(account);
                SharedPrefsUtil.put(splash.get(), "uid", bound.uid);
                SharedPrefsUtil.put(splash.get(), "token", server.issueToken(bound));
                SharedPrefsUtil.put(splash.get(), "username", bound.username);
                SharedPrefsUtil.put(splash.get(), "password", bound.password);
                SharedPrefsUtil.put(splash.get(), "isFirst", false);
                System.out.println("Bound account " + bound.username + " (uid " + bound.uid + ", token " + bound.token + ")");
            }
            System.out.println("Current activity: " + splash.get().getClass().getName());
            System.out.println("Visible texts: " + texts(splash.get().getWindow().getDecorView(), new StringBuilder()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(splash.get()).getNextStartedActivity();
            System.out.println("Splash finished: " + splash.get().isFinishing() + ", started " + next.getComponent().getClassName());

            PhoneTokenActivity main = Robolectric.buildActivity(PhoneTokenActivity.class, next).setup().get();
            settle();
            Activity current = main;
            String capture = System.getProperty("capture.text", "");
            if (!capture.isEmpty()) {
                if (capture.equals("qrlogin")) {
                    System.setProperty("capture.text", server.newQrLogin());
                }
                System.out.println("Tapping 扫一扫; the scanner sees: " + System.getProperty("capture.text"));
                main.findViewById(R.id.ll_scan).performClick();
                Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
                shadowOf(main).getNextStartedActivity(); // the same start, seen
                Activity capturer = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
                shadowOf(main).receiveResult(scan, shadowOf(capturer).getResultCode(), shadowOf(capturer).getResultIntent());
                settle();
                Intent opened = shadowOf(main).getNextStartedActivity();
                if (opened != null) {
                    show(main);
                    current = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
                            .asSubclass(Activity.class), opened).setup().get();
                    settle();
                }
            }
            show(current);

            View decor = current.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
            server.stop();
        }

        /** Prints what the activity's screen shows. */
        private static void show(Activity activity) {
            System.out.println("Current activity: " + activity.getClass().getName());
            System.out.println("Visible texts: " + texts(activity.getWindow().getDecorView(), new StringBuilder()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog texts: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
            }
            View code = activity.findViewById(R.id.cpv);
            if (code != null) {
                System.out.println("Dynamic password: " + ((CircleProgressView) code).getCenterText());
                Account bound = server.accountByName(System.getProperty("start.account", ""));
                if (bound != null) {
                    long time = server.now();
                    System.out.println("StorageTokenUtil's code for " + bound.username + " at the server's time: "
                            + StorageTokenUtil.generateCode(bound.uid, time - time % 30, bound.token));
                }
            }
        }

        /** Lets the start-up requests answer (they arrive on the main looper). */
        private static void settle() throws InterruptedException {
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }

        private static StringBuilder texts(View view, StringBuilder out) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                out.append(out.length() == 0 ? "" : " | ").append(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
            return out;
        }
    }
}
