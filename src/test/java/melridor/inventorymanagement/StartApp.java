package melridor.inventorymanagement;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way the device would, signs in with -Dmail= and -Dpassword= (creating the account when it
 * does not exist yet), prints the texts on the home screen and saves it as a PNG to -Dpng=. Not part of the
 * default test run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dmail=.. -Dpassword=.. -Dpng=..
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity login = start(launch);
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) {
            ((TextView) login.findViewById(R.id.loginEmail)).setText(System.getProperty("mail"));
            ((TextView) login.findViewById(R.id.loginPassword)).setText(System.getProperty("password"));
            login.findViewById(R.id.loginSignInButton).performClick();
            next = nextStarted(login);
        }
        if (next == null) {
            login.findViewById(R.id.loginCreateAccountButton).performClick();
            next = nextStarted(login);
        }
        assertTrue("no screen opened after signing in", next != null);
        Activity home = start(next);
        // let what the home screen loads at start arrive
        Intent opened = nextStarted(home);
        if (opened != null) {
            System.out.println("The home screen opened " + opened);
        }
        System.out.println("Screen: " + home.getClass().getName());
        printTexts(home.getWindow().getDecorView());
        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + System.getProperty("png"));
        assertTrue("reached " + home.getClass().getName(), home instanceof MainActivity);
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper for up to 5 s, until the activity starts another; returns that intent or null. */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
