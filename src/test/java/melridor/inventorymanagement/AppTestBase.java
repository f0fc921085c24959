package melridor.inventorymanagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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

    protected static void tap(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    /** The content of the dialog shown last. */
    protected static View dialog() {
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    }

    /** A list inside root, measured and laid out so that every row has its view holder. */
    protected static RecyclerView list(View root, int id) {
        RecyclerView list = root.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    protected static RecyclerView list(Activity activity, int id) {
        return list(activity.getWindow().getDecorView(), id);
    }

    protected static View row(View root, int id, int position) {
        return list(root, id).findViewHolderForAdapterPosition(position).itemView;
    }

    protected static View row(Activity activity, int id, int position) {
        return row(activity.getWindow().getDecorView(), id, position);
    }

    /** The text of the given view in each row of a list. */
    protected static List<String> rowTexts(View root, int id, int textId) {
        RecyclerView list = list(root, id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(list.findViewHolderForAdapterPosition(i).itemView, textId));
        }
        return texts;
    }

    protected static List<String> rowTexts(Activity activity, int id, int textId) {
        return rowTexts(activity.getWindow().getDecorView(), id, textId);
    }

    /** The text of the snackbar shown inside root, once the looper has settled; null for none. */
    protected static String snackbar(View root) {
        settle();
        TextView text = root.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    protected static String snackbar(Activity activity) {
        return snackbar(activity.getWindow().getDecorView());
    }

    /** Taps an item of the toolbar's menu, as the user does (its own click listener first). */
    protected static void menu(Activity activity, int toolbarId, int itemId) {
        ((Toolbar) activity.findViewById(toolbarId)).getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /** A row's menu button, then an option of the list dialog it opens. */
    protected static void menu(View row, int buttonId, int option) {
        row.findViewById(buttonId).performClick();
        pick(option);
    }

    /** Picks an entry of the list dialog shown last. */
    protected static void pick(int index) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        settle();
    }

    /** Picks an entry of the list dialog shown last, then confirms the question it asks, if asked to. */
    protected static void pick(int index, boolean confirm) {
        pick(index);
        if (confirm) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
    }

    /** A file where the exports' folder goes, so that no export can be written; delete it to undo. */
    protected File blockExports() throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        if (!folder.createNewFile()) throw new AssertionError(folder + " exists");
        return folder;
    }

    /** The user's node in the Realtime Database. */
    protected static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference().child(FirebaseAuth.getInstance().getUid());
    }

    /** A node of the Realtime Database as the stand-in answers it. */
    protected static DataSnapshot read(DatabaseReference ref) {
        DataSnapshot[] out = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        settle();
        return out[0];
    }

    /** The plain value stored at the path under the user's node, null when none. */
    protected static Object stored(String path) {
        return read(db().child(path)).getValue(Object.class);
    }

    protected static void store(String path, Object value) {
        db().child(path).setValue(value);
        settle();
    }
}
