package com.velmelio.mimo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.velmelio.mimo.fragment.MimoActivity;
import com.velmelio.mimo.server.MimoServer;
import com.velmelio.mimo.server.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Helpers the job tests share: the replacement server, a signed-in user, waiting for the app's HTTP callbacks. */
public final class TestSupport {

    private TestSupport() {
    }

    public static MimoServer server() {
        return MimoServer.shared();
    }

    /** Runs the main looper until the condition holds (the app's requests answer on background threads). */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user registered on the server and signed in on the device, as LoginActivity leaves the preferences. */
    public static Store.User signedIn(String email, String password) {
        Store.User user = server().store.addUser(email, password);
        String token = server().store.signIn(user);
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("token", token)
                .putString("uid", String.valueOf(user.id))
                .putBoolean("islogin", true)
                .putString("email", email)
                .putBoolean("isThirdLogin", false)
                .commit();
        return user;
    }

    /** The launcher, built and switched to its account tab (OrderFragment) with the tab button. */
    public static MimoActivity accountTab() {
        MimoActivity main = Robolectric.buildActivity(MimoActivity.class).setup().get();
        main.findViewById(R.id.tab_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Builds the activity that from started last (as the user sees it next). */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types text into the EditText with that id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The preferences the app keeps the signed-in user in. */
    public static SharedPreferences data() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }
}
