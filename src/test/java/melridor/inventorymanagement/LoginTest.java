package melridor.inventorymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import melridor.inventorymanagement.authentication.LoginActivity;

public class LoginTest extends AppTestBase {

    private Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private void signInWith(Activity login, String password) {
        ((TextView) login.findViewById(R.id.loginEmail)).setText(mail);
        ((TextView) login.findViewById(R.id.loginPassword)).setText(password);
        click(login, R.id.loginSignInButton);
    }

    /** An account made from the form opens home; later a wrong password is refused, the right one signs in. */
    @Test
    public void createAccountThenWrongPasswordRefusedAndRightOneSignsIn() {
        signIn();
        String user = uid();
        FirebaseAuth.getInstance().signOut();

        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        signInWith(login, PASSWORD + "x");
        assertNull(nextIntent(login));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("The password is invalid or the user does not have a password.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.loginProgressBar).getVisibility());

        signInWith(login, PASSWORD);
        assertTrue(startNext(login) instanceof MainActivity);
        assertEquals(user, uid());
        assertTrue(login.isFinishing());
        // signed in, the launcher goes straight on to home
        assertTrue(startNext(launch()) instanceof MainActivity);
    }

    /** Sign out from the home menu, back to a fresh sign-in screen. */
    @Test
    public void signOutFromHomeMenuReturnsToLogin() {
        MainActivity home = signIn();
        shadowOf(home).clickMenuItem(R.id.signOut);
        Intent next = nextIntent(home);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Activity login = start(next);
        // Google's sign-out client finds no Play services on this host and says so in a dialog of its own
        for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            settle();
        }
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            ShadowAlertDialog.getLatestAlertDialog().cancel();
            settle();
        }
        assertEquals("", text(login, R.id.loginEmail));
    }
}
