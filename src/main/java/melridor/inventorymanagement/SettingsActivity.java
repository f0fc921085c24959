/*
 * Builds a settings screen whose list rows open a purchase screen, send a password-reset mail,
 * change the account email, store suggestions or bug reports in the Firestore "Feedbacks"
 * collection, or open a user guide. onCreate fills the list, maps each clicked position to one of
 * these actions, and keeps the signed-in FirebaseUser in a field that the reset, feedback and
 * email dialogs read later. An email change first reauthenticates with the provider found on the
 * account and then opens one of two dialogs. A shared progress bar is shown at the start of that
 * flow and hidden by those dialogs or by the failure handlers. A flag remembers a successful reset
 * mail so that later taps do not send another one.
 */
package melridor.inventorymanagement;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import melridor.inventorymanagement.Pojo.Feedback;
import melridor.inventorymanagement.Pojo.HomeMenuItem;
import melridor.inventorymanagement.Utils.UserSessionStore;
import melridor.inventorymanagement.adapter.SettingsAdapter;

public class SettingsActivity extends AppCompatActivity {

    private FirebaseAuth auth;
    /**
     * Current user read once in onCreate and may be null when nobody is signed in. resetPassword
     * checks it, while the feedback senders and the email dialogs call it directly.
     */
    private FirebaseUser user;
    private ListView settingsList;
    private ProgressBar progressBar;
    /**
     * Set true only after the reset mail succeeds, and back to false on failure. It lives as long
     * as this activity instance, so a new SettingsActivity starts again at false.
     */
    private boolean passwordResetSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.settingToolbar);
        setSupportActionBar(toolbar);

        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();
        //initViews
        settingsList = findViewById(R.id.settingsList);
        progressBar = findViewById(R.id.settingsProgressBar);

        //initListView
        ArrayList<HomeMenuItem> items = new ArrayList<>();
        items.add(new HomeMenuItem(getString(R.string.purchase), R.drawable.ic_purchase));
        items.add(new HomeMenuItem(getString(R.string.reset_password), R.drawable.ic_reset_password));
        items.add(new HomeMenuItem(getString(R.string.update_email), R.drawable.ic_email));
        items.add(new HomeMenuItem(getString(R.string.send_feedback), R.drawable.ic_send_feedback));
        items.add(new HomeMenuItem(getString(R.string.report_bug), R.drawable.ic_bug));
        items.add(new HomeMenuItem(getString(R.string.user_guide), R.drawable.ic_info));

        SettingsAdapter adapter = new SettingsAdapter(items, getApplicationContext());
        settingsList.setAdapter(adapter);

        // Positions 0 and 5 start other activities, and positions 1 to 4 run dialogs or requests
        // in this activity. Any other position falls through the switch and does nothing.
        settingsList.setOnItemClickListener((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    startActivity(new Intent(SettingsActivity.this, PurchaseActivity.class));
                    break;
                case 1:
                    resetPassword();
                    break;
                case 2:
                    updateEmail();
                    break;
                case 3:
                    showSuggestionDialog();
                    break;
                case 4:
                    showBugReportDialog();
                    break;
                case 5:
                    startActivity(new Intent(SettingsActivity.this, UserGuideActivity.class));
                    break;
            }
        });

        // requireNonNull turns a missing action bar into an immediate NullPointerException here
        // rather than a later failure.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Reuses the feedback layout but hides the type radio group and the view3 element, so the
     * Feedback stored from here never has a type set.
     */
    private void showBugReportDialog() {

        Dialog feedbackDialog = new Dialog(this);
        feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        feedbackDialog.setContentView(R.layout.dialog_feedback);

        RadioGroup radioGroup = feedbackDialog.findViewById(R.id.typeRadioButton);
        EditText subjectEditText = feedbackDialog.findViewById(R.id.feedback_subject_editText);
        EditText detailsEditText = feedbackDialog.findViewById(R.id.feedback_detail_editText);
        TextView cancelButton = feedbackDialog.findViewById(R.id.feedbackDialogCancel);
        TextView sendButton = feedbackDialog.findViewById(R.id.feedbackDialogCreate);
        feedbackDialog.findViewById(R.id.view3).setVisibility(View.GONE);

        radioGroup.setVisibility(View.GONE);

        cancelButton.setOnClickListener(v -> feedbackDialog.dismiss());

        sendButton.setOnClickListener(v -> {

            // Both fields must be non-empty, otherwise the tap does nothing and the dialog stays
            // open. Text made only of spaces still passes this check.
            if (subjectEditText.getText() != null && detailsEditText.getText() != null &&
                    !subjectEditText.getText().toString().equals("")
                    && !detailsEditText.getText().toString().equals("")) {

                Feedback feedback = new Feedback();
                feedback.setSubject(subjectEditText.getText().toString());
                feedback.setDetails(detailsEditText.getText().toString());
                feedback.setMail(user.getEmail());
                // The id is the current epoch-millis string with its first five characters
                // dropped, e.g. "1234567890123" becomes "67890123". It is also the document id, so
                // set() replaces any existing document with the same id.
                feedback.setId(String.valueOf(System.currentTimeMillis()).substring(5));

                // The write runs asynchronously. The dialog is dismissed right after the write is
                // started, and the green snackbar appears only on success, anchored to the list
                // because the dialog is already gone.
                FirebaseFirestore.getInstance().collection("Feedbacks")
                        .document(feedback.getId())
                        .set(feedback).addOnSuccessListener(aVoid -> {
                    Snackbar snackbar = Snackbar.make(settingsList, R.string.successful_feedback, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGreen));
                    snackbar.show();
                });

                feedbackDialog.dismiss();
            }
        });

        feedbackDialog.show();
    }

    /**
     * Same send rules as showBugReportDialog, with a type taken from the radio buttons.
     */
    private void showSuggestionDialog() {
        Dialog feedbackDialog = new Dialog(this);
        feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        feedbackDialog.setContentView(R.layout.dialog_feedback);

        RadioButton suggestion = feedbackDialog.findViewById(R.id.suggestionButton);
        RadioButton notRight = feedbackDialog.findViewById(R.id.notRightButton);
        EditText subjectEditText = feedbackDialog.findViewById(R.id.feedback_subject_editText);
        EditText detailsEditText = feedbackDialog.findViewById(R.id.feedback_detail_editText);
        TextView cancelButton = feedbackDialog.findViewById(R.id.feedbackDialogCancel);
        TextView sendButton = feedbackDialog.findViewById(R.id.feedbackDialogCreate);

        cancelButton.setOnClickListener(v -> feedbackDialog.dismiss());

        sendButton.setOnClickListener(v -> {

            if (subjectEditText.getText() != null && detailsEditText.getText() != null &&
                    !subjectEditText.getText().toString().equals("")
                    && !detailsEditText.getText().toString().equals("")) {

                Feedback feedback = new Feedback();
                feedback.setSubject(subjectEditText.getText().toString());
                feedback.setDetails(detailsEditText.getText().toString());
                feedback.setMail(user.getEmail());
                feedback.setId(String.valueOf(System.currentTimeMillis()).substring(5));

                // A checked suggestion button wins, then notRight. When neither is checked,
                // including when no button is selected at all, the third type string is stored.
                if (suggestion.isChecked()) feedback.setType("öneri");
                else if (notRight.isChecked()) feedback.setType("tam olarak doğru olmayan bir şey");
                else feedback.setType("övgü");

                FirebaseFirestore.getInstance().collection("Feedbacks")
                        .document(feedback.getId())
                        .set(feedback).addOnSuccessListener(aVoid -> {
                    Snackbar snackbar = Snackbar.make(settingsList, R.string.successful_feedback, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGreen));
                    snackbar.show();
                });

                feedbackDialog.dismiss();
            }
        });

        feedbackDialog.show();
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Prefills the current-mail field only when both the user and its mail are non-null,
     * otherwise it stays empty.
     */
    private void showUpdateEmailByPasswordDialog() {
        String currentMail = "";
        if (FirebaseAuth.getInstance().getCurrentUser() != null &&
                FirebaseAuth.getInstance().getCurrentUser().getEmail() != null)
            currentMail = FirebaseAuth.getInstance().getCurrentUser().getEmail();

        Dialog updateEmail = new Dialog(this);
        updateEmail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateEmail.setContentView(R.layout.dialog_update_email_by_password);

        EditText currentMailEdit = updateEmail.findViewById(R.id.dialogUpdateEmailCurrentEmailEdit);
        currentMailEdit.setText(currentMail);
        EditText currentPassword = updateEmail.findViewById(R.id.dialogUpdateEmailCurrentPasswordEdit);
        EditText newMail = updateEmail.findViewById(R.id.dialogUpdateEmailNewEmailEdit);
        TextView cancel = updateEmail.findViewById(R.id.dialogUpdateEmailCancelButton);
        TextView update = updateEmail.findViewById(R.id.dialogUpdateEmailUpdateButton);

        cancel.setOnClickListener(v -> {
            updateEmail.dismiss();
            progressBar.setVisibility(View.GONE);
        });

        update.setOnClickListener(v -> {
            // If the current mail or the password is empty the tap is ignored and the dialog stays
            // open.
            if (!currentMailEdit.getText().toString().isEmpty() && !currentPassword.getText().toString().isEmpty()) {
                AuthCredential cred = com.google.firebase.auth.EmailAuthProvider.getCredential(currentMailEdit.getText().toString()
                        , currentPassword.getText().toString());
                // Only after reauthentication succeeds is the new mail checked, so an empty new
                // mail still goes through a successful reauthentication and then only shows a
                // prompt. On failure a toast appears while the dialog and progress bar stay up for
                // another attempt.
                FirebaseAuth.getInstance().getCurrentUser().reauthenticate(cred)
                        .addOnSuccessListener(aVoid -> {
                            if (!newMail.getText().toString().isEmpty()) {
                                // The update uses the user read in onCreate. The inbox toast
                                // appears only when the update succeeds, and the dialog closes as
                                // soon as the request has started.
                                user.updateEmail(newMail.getText().toString()).addOnSuccessListener(aVoid1 ->
                                        Toast.makeText(SettingsActivity.this, getString(R.string.please_check_your_inbox), Toast.LENGTH_SHORT).show());
                            } else {
                                Toast.makeText(SettingsActivity.this, getString(R.string.fillEmail), Toast.LENGTH_LONG).show();
                            }
                            updateEmail.dismiss();
                            progressBar.setVisibility(View.GONE);
                        })
                        .addOnFailureListener(e -> Toast.makeText(SettingsActivity.this, getString(R.string.failed_authentication), Toast.LENGTH_LONG).show());
            }
        });

        updateEmail.show();
    }

    /**
     * Opened only after updateEmail has reauthenticated a Google or Facebook account, so this
     * dialog asks for the new mail alone.
     */
    private void showUpdateEmailDialog() {
        Dialog updateEmail = new Dialog(this);
        updateEmail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateEmail.setContentView(R.layout.dialog_update_email);

        EditText newMail = updateEmail.findViewById(R.id.dialogUpdateEmail2NewEmailEdit);
        TextView cancel = updateEmail.findViewById(R.id.dialogUpdateEmail2CancelButton);
        TextView update = updateEmail.findViewById(R.id.dialogUpdateEmail2UpdateButton);

        cancel.setOnClickListener(v -> {
            updateEmail.dismiss();
            progressBar.setVisibility(View.GONE);
        });

        update.setOnClickListener(v -> {
            // The dialog closes and the progress bar hides whether the field was empty or the
            // request was sent. Only a successful update shows the inbox toast.
            if (!newMail.getText().toString().isEmpty()) {
                user.updateEmail(newMail.getText().toString()).addOnSuccessListener(aVoid1 ->
                        Toast.makeText(SettingsActivity.this, getString(R.string.please_check_your_inbox), Toast.LENGTH_LONG).show());
            } else {
                Toast.makeText(SettingsActivity.this, getString(R.string.fillEmail), Toast.LENGTH_LONG).show();
            }
            progressBar.setVisibility(View.GONE);
            updateEmail.dismiss();
        });

        updateEmail.show();
    }

    /**
     * Shows the progress bar first. It is hidden by the cancel or update handlers of the dialogs
     * opened below, or when reauthentication fails.
     */
    private void updateEmail() {
        progressBar.setVisibility(View.VISIBLE);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user nothing follows the progress bar being shown.
        if (user != null) {
            // Stays empty when no provider id matches one of the three below. Then no switch case
            // runs, no dialog opens, and the progress bar stays visible.
            String providerId = "";
            // the last matching provider in the list wins
            List<? extends UserInfo> providerData = user.getProviderData();
            // Ids other than the three checked ones leave the value unchanged. For example,
            // provider ids "password" followed by "google.com" give "google".
            for (UserInfo userInfo : providerData) {
                if (userInfo.getProviderId().equals("google.com")) {
                    providerId = "google";
                } else if (userInfo.getProviderId().equals("facebook.com")) {
                    providerId = "facebook";
                } else if (userInfo.getProviderId().equals("password")) {
                    providerId = "password";
                }
            }

            //provider'a göre reauthentication yapıyoruz
            switch (providerId) {
                case "google":
                    try {
                        // The credential is built from the locally stored access token. An
                        // exception hides the progress bar and asks the user to sign in again.
                        AuthCredential googleCredential = GoogleAuthProvider.getCredential(UserSessionStore.getLocalAccessToken(this), null);
                        user.reauthenticate(googleCredential)
                                .addOnCompleteListener(task -> {
                                    if (task.isSuccessful()) {
                                        showUpdateEmailDialog();
                                    } else {
                                        hideProgress();
                                        Toast.makeText(SettingsActivity.this, getString(R.string.you_should_reauthenticate), Toast.LENGTH_LONG).show();
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideProgress();
                        Toast.makeText(SettingsActivity.this, getString(R.string.you_should_reauthenticate), Toast.LENGTH_LONG).show();
                    }
                    break;
                case "facebook":
                    try {
                        // Same flow as the google case, using the stored token with FacebookAuthProvider.
                        AuthCredential credential = FacebookAuthProvider.getCredential(UserSessionStore.getLocalAccessToken(this));
                        user.reauthenticate(credential).addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                showUpdateEmailDialog();
                            } else {
                                hideProgress();
                                Toast.makeText(SettingsActivity.this, getString(R.string.you_should_reauthenticate), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideProgress();
                        Toast.makeText(SettingsActivity.this, getString(R.string.you_should_reauthenticate), Toast.LENGTH_LONG).show();
                    }
                    break;
                case "password":
                    // Password accounts reauthenticate inside the dialog itself, because the user
                    // has to type the current password there.
                    showUpdateEmailByPasswordDialog();
                    break;
            }
        }
    }

    public void resetPassword() {
        // A mail is sent only when the cached user has one and no reset was sent yet. After a
        // success, later taps just repeat the confirmation snackbar. With no user or no mail and
        // no earlier success, the tap does nothing.
        if (user != null && user.getEmail() != null && !passwordResetSent) {
            showProgress();
            auth.sendPasswordResetEmail(user.getEmail()).addOnSuccessListener(aVoid -> {
                hideProgress();
                Snackbar snackbar = Snackbar.make(settingsList, R.string.resetPasswordToast, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGreen));
                snackbar.show();
                passwordResetSent = true;
            }).addOnFailureListener(e -> {
                hideProgress();
                // Clearing the flag lets the next tap try sending again.
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                passwordResetSent = false;
            });
        } else if (passwordResetSent){
            Snackbar snackbar = Snackbar.make(settingsList, R.string.resetPasswordToast, Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGreen));
            snackbar.show();
        }
    }
}
