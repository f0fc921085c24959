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

import androidx.appcompat.app.c_2;
import androidx.appcompat.widget.Toolbar;

import c.c.a.b.j.e_2;
import c.c.a.b.j.f_2;
import c.c.a.b.j.g_2;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.d_2;
import com.google.firebase.auth.i_2;
import com.google.firebase.auth.l0;
import com.google.firebase.auth.u;
import com.google.firebase.auth.z;
import com.google.firebase.firestore.l;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import melridor.inventorymanagement.Pojo.Feedback;
import melridor.inventorymanagement.Pojo.HomeMenuItem;
import melridor.inventorymanagement.Utils.UserSessionStore;
import melridor.inventorymanagement.adapter.SettingsAdapter;

public class SettingsActivity extends c_2 {

    private FirebaseAuth auth;
    private u user;
    private ListView settingsList;
    private ProgressBar progressBar;
    private boolean passwordResetSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.settingToolbar);
        a(toolbar);

        auth = FirebaseAuth.getInstance();
        user = auth.b();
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

        // Positions follow the order the items were added above, so reordering that list means
        // reordering these cases too.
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
                    showFeedbackDialog();
                    break;
                case 5:
                    startActivity(new Intent(SettingsActivity.this, UserGuideActivity.class));
                    break;
            }
        });

        Objects.requireNonNull(l()).c(true);
    }

    /**
     * Reuses the layout of the suggestion dialog but hides the radio group and view3, so feedback
     * sent from here never gets a type set.
     */
    private void showFeedbackDialog() {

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

            // Sends only when both subject and details are non-empty. Otherwise the tap does
            // nothing and the dialog stays open.
            if (subjectEditText.getText() != null && detailsEditText.getText() != null &&
                    !subjectEditText.getText().toString().equals("")
                    && !detailsEditText.getText().toString().equals("")) {

                Feedback feedback = new Feedback();
                feedback.setSubject(subjectEditText.getText().toString());
                feedback.setDetails(detailsEditText.getText().toString());
                feedback.setMail(user.t());
                // The id is the millisecond clock with its first five digits dropped. For example,
                // 1712345678901 becomes "45678901".
                feedback.setId(String.valueOf(System.currentTimeMillis()).substring(5));

                // Only success is reported. The snackbar is anchored to settingsList because the
                // dialog is already gone by the time the listener runs.
                l.f().a("Feedbacks")
                        .a(feedback.getId())
                        .a(feedback).a((g_2<Void>) aVoid -> {
                    Snackbar snackbar = Snackbar.a(settingsList, R.string.successful_feedback, Snackbar.LENGTH_LONG);
                    snackbar.g().setBackgroundColor(getResources().getColor(R.color.colorGreen));
                    snackbar.l();
                });

                // Dismissed as soon as the write is issued, without waiting for the result.
                feedbackDialog.dismiss();
            }
        });

        feedbackDialog.show();
    }

    /**
     * Same send rules as showFeedbackDialog, with a type taken from the radio buttons.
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
                feedback.setMail(user.t());
                feedback.setId(String.valueOf(System.currentTimeMillis()).substring(5));

                // If neither of the first two buttons is checked, the third type value is stored.
                if (suggestion.isChecked()) feedback.setType("öneri");
                else if (notRight.isChecked()) feedback.setType("tam olarak doğru olmayan bir şey");
                else feedback.setType("övgü");

                l.f().a("Feedbacks")
                        .a(feedback.getId())
                        .a(feedback).a((g_2<Void>) aVoid -> {
                    Snackbar snackbar = Snackbar.a(settingsList, R.string.successful_feedback, Snackbar.LENGTH_LONG);
                    snackbar.g().setBackgroundColor(getResources().getColor(R.color.colorGreen));
                    snackbar.l();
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
     * Prefills the current-mail field only when both the user and its t() value are non-null,
     * otherwise it stays empty.
     */
    private void showUpdateEmailByPasswordDialog() {
        String currentMail = "";
        if (FirebaseAuth.getInstance().b() != null &&
                FirebaseAuth.getInstance().b().t() != null)
            currentMail = FirebaseAuth.getInstance().b().t();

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
            // Both the current mail and the password must be filled before reauthentication is
            // tried. The new mail is checked only after that succeeds.
            if (!currentMailEdit.getText().toString().isEmpty() && !currentPassword.getText().toString().isEmpty()) {
                d_2 cred = com.google.firebase.auth.g_2.a(currentMailEdit.getText().toString()
                        , currentPassword.getText().toString());
                FirebaseAuth.getInstance().b().b(cred)
                        .a((g_2<Void>) aVoid -> {
                            // Once reauthentication has succeeded, the dialog closes even when the
                            // new mail is empty. The user must reopen it to try again.
                            if (!newMail.getText().toString().isEmpty()) {
                                user.a(newMail.getText().toString()).a((g_2<Void>) aVoid1 ->
                                        Toast.makeText(SettingsActivity.this, getString(R.string.please_check_your_inbox), Toast.LENGTH_SHORT).show());
                            } else {
                                Toast.makeText(SettingsActivity.this, getString(R.string.fillEmail), Toast.LENGTH_LONG).show();
                            }
                            updateEmail.dismiss();
                            progressBar.setVisibility(View.GONE);
                        })
                        .a((f_2) e -> Toast.makeText(SettingsActivity.this, getString(R.string.failed_authentication), Toast.LENGTH_LONG).show());
            }
        });

        updateEmail.show();
    }

    /**
     * Shown only after a successful reauthentication in updateEmail, so it asks for nothing but
     * the new mail.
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

        // The dialog closes and the progress bar hides on every tap, whether or not a request was
        // sent.
        update.setOnClickListener(v -> {
            if (!newMail.getText().toString().isEmpty()) {
                user.a(newMail.getText().toString()).a((g_2<Void>) aVoid1 ->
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
     * Shows the progress bar first. It is hidden only by the cancel or update handlers of the
     * dialogs opened below.
     */
    private void updateEmail() {
        progressBar.setVisibility(View.VISIBLE);
        // This local shadows the field. The dialogs opened from here still use the field read in
        // onCreate.
        u user = FirebaseAuth.getInstance().b();
        if (user != null) {
            String providerId = "";
            // the last matching provider in the list wins
            List<? extends l0> providerData = user.A();
            for (l0 userInfo : providerData) {
                if (userInfo.m().equals("google.com")) {
                    providerId = "google";
                } else if (userInfo.m().equals("facebook.com")) {
                    providerId = "facebook";
                } else if (userInfo.m().equals("password")) {
                    providerId = "password";
                }
            }

            //provider'a göre reauthentication yapıyoruz
            switch (providerId) {
                case "google":
                    try {
                        // The credential is built from the locally stored access token. Any
                        // exception is only printed, so nothing is shown to the user.
                        d_2 googleCredential = z.a(UserSessionStore.getLocalAccessToken(this), null);
                        user.b(googleCredential)
                                .a((e_2<Void>) task -> {
                                    if (task.e()) {
                                        showUpdateEmailDialog();
                                    } else {
                                        Toast.makeText(SettingsActivity.this, getString(R.string.you_should_reauthenticate), Toast.LENGTH_LONG).show();
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "facebook":
                    try {
                        // Same flow as the google case, using the stored token with i_2.
                        d_2 credential = i_2.a(UserSessionStore.getLocalAccessToken(this));
                        user.b(credential).a((e_2<Void>) task -> {
                            if (task.e()) {
                                showUpdateEmailDialog();
                            } else {
                                Toast.makeText(SettingsActivity.this, getString(R.string.you_should_reauthenticate), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "password":
                    // Password accounts reauthenticate inside the dialog itself, so it is opened
                    // straight away.
                    showUpdateEmailByPasswordDialog();
                    break;
            }
        }
    }

    /**
     * passwordResetSent becomes true only after a successful send. Later taps then just show the
     * snackbar again and send nothing new. The flag lives in the instance, so a recreated activity
     * allows another send.
     */
    public void resetPassword() {
        if (user != null && user.t() != null && !passwordResetSent) {
            showProgress();
            auth.a(user.t()).a((g_2<Void>) aVoid -> {
                hideProgress();
                Snackbar snackbar = Snackbar.a(settingsList, R.string.resetPasswordToast, Snackbar.LENGTH_LONG);
                snackbar.g().setBackgroundColor(getResources().getColor(R.color.colorGreen));
                snackbar.l();
                passwordResetSent = true;
            }).a((f_2) e -> {
                hideProgress();
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                // A failed send leaves the flag false, so a later tap retries.
                passwordResetSent = false;
            });
        } else if (passwordResetSent){
            Snackbar snackbar = Snackbar.a(settingsList, R.string.resetPasswordToast, Snackbar.LENGTH_LONG);
            snackbar.g().setBackgroundColor(getResources().getColor(R.color.colorGreen));
            snackbar.l();
        }
    }
}
