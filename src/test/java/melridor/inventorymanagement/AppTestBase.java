package melridor.inventorymanagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import melridor.inventorymanagement.Utils.GlobalVariables;

/**
 * Starts the app as the device does (the manifest's launcher activity, through the app's Application class) and
 * signs in a new account through the auth stand-in. The stand-ins keep their data for the whole JVM, so every test
 * works under a new user of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final AtomicInteger users = new AtomicInteger();
    protected static final String PASSWORD = "secret1";
    protected Application app;
    protected String mail;

    @Before
    public void newUser() {
        app = RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().signOut();
        GlobalVariables.products.clear();
        mail = "user" + users.incrementAndGet() + "." + System.nanoTime() + "@shop.test";
    }

    /** The launcher activity, with a new account created from its form; returns the home screen it opens. */
    protected MainActivity signIn() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity login = start(launch);
        ((TextView) login.findViewById(R.id.loginEmail)).setText(mail);
        ((TextView) login.findViewById(R.id.loginPassword)).setText(PASSWORD);
        login.findViewById(R.id.loginCreateAccountButton).performClick();
        return (MainActivity) startNext(login);
    }

    protected String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Builds and shows the activity an intent names, as the system would. */
    protected static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one asked for last; fails when it asked for none. */
    protected static Activity startNext(Activity from) {
        Intent next = nextIntent(from);
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
        }
        return start(next);
    }

    /** The intent the activity asked the system to start, after what is under way has settled; null for none. */
    protected static Intent nextIntent(Activity from) {
        settle();
        Intent next = shadowOf(from).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps a card of the home screen's grid (0 warehouses ... 6 settings) and starts the screen it opens. */
    protected static Activity openCard(MainActivity home, int position) {
        RecyclerView grid = home.findViewById(R.id.fragmentsList);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.homePageItemCard).performClick();
        return startNext(home);
    }

    /** Runs the main looper until the stand-ins' callbacks and the app's background threads have delivered. */
    protected static void settle() {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
