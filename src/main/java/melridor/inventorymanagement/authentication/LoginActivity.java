package melridor.inventorymanagement.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import melridor.inventorymanagement.MainActivity;
import melridor.inventorymanagement.R;

/**
 * Launcher screen, and the screen sign-out returns to. Signs in or creates an e-mail/password
 * account; a user who is already signed in goes straight on to the home screen.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText mailEdit, passwordEdit;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_login);

        mailEdit = findViewById(R.id.loginEmail);
        passwordEdit = findViewById(R.id.loginPassword);
        progressBar = findViewById(R.id.loginProgressBar);
        Button signInButton = findViewById(R.id.loginSignInButton);
        Button createAccountButton = findViewById(R.id.loginCreateAccountButton);

        signInButton.setOnClickListener(v -> handleAuthTask(FirebaseAuth.getInstance()
                .signInWithEmailAndPassword(mailEdit.getText().toString(), passwordEdit.getText().toString())));
        createAccountButton.setOnClickListener(v -> handleAuthTask(FirebaseAuth.getInstance()
                .createUserWithEmailAndPassword(mailEdit.getText().toString(), passwordEdit.getText().toString())));
    }

    /**
     * Success opens the home screen; a failure (wrong password, unknown or existing account, an
     * empty field) shows the service's message.
     */
    private void handleAuthTask(Task<?> task) {
        progressBar.setVisibility(View.VISIBLE);
        task.addOnSuccessListener(this, result -> openHome())
                .addOnFailureListener(this, e -> {
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                });
    }

    private void openHome() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
