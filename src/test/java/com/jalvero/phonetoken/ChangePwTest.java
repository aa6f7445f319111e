/*
 * Robolectric tests of the ChangePw screen against the server object from ServerTestBase. A
 * successful change updates both the server account and the stored password. Local checks refuse
 * bad input before any request. A server refusal leaves both passwords as they were, and an
 * unanswered request times out.
 */
package com.jalvero.phonetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.jalvero.phonetoken.util.SharedPrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChangePwTest extends ServerTestBase {

    private ChangePw activity;

    @Before
    public void signedIn() {
        activity = Robolectric.setupActivity(ChangePw.class);
        // Stores the signed-in uid and the current password that the screen's old-password check
        // compares against.
        SharedPrefsUtil.put(activity, "uid", "10001");
        SharedPrefsUtil.put(activity, "password", "alice123");
    }

    private String submit(String oldPw, String newPw, String confirmPw) {
        type(R.id.old_pw, oldPw);
        type(R.id.new_pw, newPw);
        type(R.id.confirm_pw, confirmPw);
        // Clears earlier toasts so the returned text comes only from this click, or is null when
        // none was shown.
        ShadowToast.reset();
        activity.findViewById(R.id.nbtn_changepw).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void changesThePasswordOnTheServerAndInTheSettings() {
        submit("alice 123", "newpass1", "new pass1"); // spaces are dropped as they are typed
        // The request runs asynchronously, and the screen finishes after success.
        waitFor(activity::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", server.account("10001").password);
        assertEquals("newpass1", SharedPrefsUtil.get(activity, "password", ""));
    }

    @Test
    public void checksEachFieldInOrder() {
        // Each submit fills all three fields anew. The expected toasts fix the order of checks:
        // old, new and confirm present; confirm matching; old equal to the stored password; new
        // length 6 to 16; new differing from old.
        assertEquals("请输入当前密码", submit("", "", ""));
        assertEquals("请输入新密码", submit("alice123", "", ""));
        assertEquals("请输入确认密码", submit("alice123", "newpass1", ""));
        assertEquals("密码不一致，请重新输入！", submit("alice123", "newpass1", "newpass2"));
        assertEquals("当前密码错误", submit("wrong123", "newpass1", "newpass1"));
        assertEquals("密码不能少于6位数", submit("alice123", "new", "new"));
        // 17 characters, one over the limit.
        assertEquals("密码不能大于16位数", submit("alice123", "newpass1newpass12", "newpass1newpass12"));
        assertEquals("修改密码重复，请重新修改", submit("alice123", "alice123", "alice123"));
        // No active network is the last check before a request would go out.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("请链接网络", submit("alice123", "newpass1", "newpass1"));
        // None of the attempts above changed the server's password.
        assertEquals("alice123", server.account("10001").password);
    }

    @Test
    public void showsTheServersRefusal() {
        // The server no longer matches the stored password, so the local check passes and the
        // server's own refusal toast appears.
        server.account("10001").password = "changed1";
        submit("alice123", "newpass1", "newpass1");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("changed1", server.account("10001").password);
        assertEquals("alice123", SharedPrefsUtil.get(activity, "password", ""));
    }

    @Test
    public void timesOutWhenNoAnswerComes() {
        // With the server stopped, the request gets no answer.
        server.stop();
        server = null;
        submit("alice123", "newpass1", "newpass1");
        waitFor(() -> {
            // Each wait step advances the main looper 100 ms so the screen's timeout can fire.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return "网络请求超时".equals(ShadowToast.getTextOfLatestToast());
        });
        // The loading dialog field is cleared once the timeout toast is shown.
        assertNull(activity.dialog);
    }
}
