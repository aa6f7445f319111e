// The README's start command (no test: surefire does not pick this class up). It starts the server
// stand-in, then the app under Robolectric from SplashActivity through the 3 s splash to
// PhoneTokenActivity (Robolectric only records a started Intent, so this code starts the next
// activity from it), prints the current activity, the visible texts and the dynamic password, and
// saves a PNG of the screen to target/start-screen.png.
// Settings: -Dstart.account=alice binds that seeded account first (settings "uid", "token" as the
// server issues them); -Dcapture.text=TEXT then taps "扫一扫" and the scanner stand-in "sees" TEXT
// (a url of the server's newQrLogin() confirms a web login: -Dcapture.text=qrlogin makes one);
// -Dstart.taps=STEP,STEP,... taps views by id name or types into them (see act) and follows the
// screens they open. -Dstart.activity=NAME starts that activity of the app in place of splash and
// main screen; with MainActivity, -Dstart.fragment=NAME adds that fragment of the app's fragment
// package to its content_frame.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvero.phonetoken.PhoneTokenActivity;
import com.jalvero.phonetoken.R;
import com.jalvero.phonetoken.SplashActivity;
import com.jalvero.phonetoken.util.SharedPreferencesUtil;
import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.jalvero.phonetoken.util.StorageTokenUtil;
import com.jalvero.phonetoken.util.Util;
import com.jalvero.phonetoken.view.CircleProgressView;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

            String account = System.getProperty("start.account", "");
            if (!account.isEmpty()) {
                Account bound = server.accountByName(account);
                Context app = RuntimeEnvironment.getApplication();
                SharedPrefsUtil.put(app, "uid", bound.uid);
                SharedPrefsUtil.put(app, "token", server.issueToken(bound));
                SharedPrefsUtil.put(app, "username", bound.username);
                SharedPrefsUtil.put(app, "password", bound.password);
                SharedPrefsUtil.put(app, "isFirst", false);
                System.out.println("Bound account " + bound.username + " (uid " + bound.uid + ", token " + bound.token + ")");
            }
            Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
            String activity = System.getProperty("start.activity", "");
            String fragment = System.getProperty("start.fragment", "");
            if (activity.isEmpty()) {
                ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
                show(splash.get());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                Intent next = shadowOf(splash.get()).getNextStartedActivity();
                System.out.println("Splash finished: " + splash.get().isFinishing() + ", started " + next.getComponent().getClassName());
                screens.push(Robolectric.buildActivity(PhoneTokenActivity.class, next).setup());
            } else {
                screens.push(Robolectric.buildActivity(Class.forName("com.jalvero.phonetoken." + activity).asSubclass(Activity.class)).setup());
                if (!fragment.isEmpty()) {
                    Fragment added = (Fragment) Class.forName("com.jalvero.phonetoken.fragment." + fragment).getConstructor().newInstance();
                    ((FragmentActivity) screens.peek().get()).getSupportFragmentManager().beginTransaction()
                            .add(R.id.content_frame, added).commit();
                }
            }
            settle();
            String capture = System.getProperty("capture.text", "");
            if (capture.equals("qrlogin")) {
                // a login page of the host whose key the screen encrypts uid and token with
                System.setProperty("capture.text", server.newQrLogin(!fragment.isEmpty() ? "web.tokenhost.example"
                        : activity.equals("MainActivity") ? "service.example" : "token.example"));
            }
            String taps = System.getProperty("start.taps", "");
            if (taps.isEmpty() && !capture.isEmpty()) {
                taps = "ll_scan";
            }
            for (String step : taps.split(",")) {
                if (!step.isEmpty()) {
                    act(screens, step);
                }
            }
            Activity current = screens.peek().get();
            if (!taps.isEmpty() && current instanceof PhoneTokenActivity) {
                // back on the token tab, whose code changes at the end of each 30 s cycle
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
                settle();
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

        /**
         * One step on the current screen: "name" taps the view of that id (on the screen or its dialog),
         * "name=text" types the text into it ({sms:MOBILE} is the SMS code the server last sent there).
         * A screen the tap starts becomes the current one; one that finishes gives way to the one below.
         */
        private static void act(Deque<ActivityController<? extends Activity>> screens, String step) throws Exception {
            Activity current = screens.peek().get();
            int eq = step.indexOf('=');
            String name = eq < 0 ? step : step.substring(0, eq);
            int id = current.getResources().getIdentifier(name, "id", current.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
                    ? dialog.findViewById(id) : topmost(current.getWindow().getDecorView(), id);
            if (view == null) {
                throw new IllegalArgumentException("no view " + name + " on " + current.getClass().getSimpleName());
            }
            if (eq >= 0) {
                Matcher sms = Pattern.compile("\\{sms:(\\d+)}").matcher(step.substring(eq + 1));
                StringBuffer text = new StringBuffer();
                while (sms.find()) {
                    sms.appendReplacement(text, server.lastSms(sms.group(1)));
                }
                shadowOf(current).setCurrentFocus(view); // the user taps into the field, then types
                ((TextView) view).setText(sms.appendTail(text));
                System.out.println("Typed into " + name + ": " + text);
                return;
            }
            System.out.println("Tapping " + name);
            view.performClick();
            settle();
            Intent started;
            while ((started = shadowOf(current).getNextStartedActivity()) != null) {
                if (started.getComponent() == null) {
                    System.out.println("Started outside the app: " + started);
                    continue;
                }
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                if (type == CaptureActivity.class) {
                    System.out.println("The scanner sees: " + System.getProperty("capture.text"));
                    Intent scan = shadowOf(current).getNextStartedActivityForResult().intent;
                    Activity capturer = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
                    shadowOf(current).receiveResult(scan, shadowOf(capturer).getResultCode(), shadowOf(capturer).getResultIntent());
                } else {
                    show(current);
                    screens.peek().pause().stop();
                    screens.push(Robolectric.buildActivity(type, started).setup());
                    current = screens.peek().get();
                }
                settle();
            }
            while (screens.size() > 1 && screens.peek().get().isFinishing()) {
                show(screens.pop().pause().stop().destroy().get());
                screens.peek().restart().start().resume();
                settle();
            }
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
                Account bound = server.account((String) SharedPrefsUtil.get(activity, "uid", ""));
                if (bound != null && !bound.token.isEmpty()) {
                    long time = System.currentTimeMillis() / 1000 + (Long) SharedPrefsUtil.get(activity, "date_value", 0L);
                    System.out.println("StorageTokenUtil's code for " + bound.username + " at the server's time: "
                            + StorageTokenUtil.generateCode(bound.uid, time - time % 30, bound.token));
                }
            }
            Fragment top = activity instanceof FragmentActivity
                    ? ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame) : null;
            if (top != null && top.getView() != null) {
                System.out.println("Top fragment: " + top.getClass().getName() + ", its texts: " + texts(top.getView(), new StringBuilder()));
                TextView password = top.getView().findViewById(R.id.dynamic_password);
                if (password != null) {
                    SharedPreferences cache = SharedPreferencesUtil.getSharedData("user_cache");
                    long time = System.currentTimeMillis() / 1000 + cache.getLong("d_value", 0);
                    System.out.println("Dynamic password: " + password.getText() + "; Util.DynamicPassword at the server's time: "
                            + Util.DynamicPassword(cache.getString("userUid", ""), time - time % 30, cache.getString("token", "")));
                }
            }
        }

        /** The view of the id drawn last, so of the fragment added on top where several hold the id. */
        private static View topmost(View view, int id) {
            if (view.getId() == id) {
                return view;
            }
            for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
                View found = topmost(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
            return null;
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
