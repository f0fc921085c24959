package melridor.inventorymanagement.adapter;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import melridor.inventorymanagement.Pojo.Contact;

/**
 * Click listener for the contact dialog. It forwards the name and email inputs, layout, contact,
 * progress bar, dialog and clicked view to ContactAdapter.ContactViewHolder.onReceiveClick, and
 * holds no other state.
 */
public final class ContactSubmitClickListener implements View.OnClickListener {
    private final ContactAdapter.ContactViewHolder handler;
    private final EditText nameInput;
    private final ConstraintLayout layout;
    private final EditText emailInput;
    private final Contact contact;
    private final ProgressBar progressBar;
    private final Dialog dialog;

    public ContactSubmitClickListener(ContactAdapter.ContactViewHolder handler, EditText nameInput, ConstraintLayout layout,
                                      EditText emailInput, Contact contact, ProgressBar progressBar, Dialog dialog) {
        this.handler = handler;
        this.nameInput = nameInput;
        this.layout = layout;
        this.emailInput = emailInput;
        this.contact = contact;
        this.progressBar = progressBar;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.handler.onReceiveClick(nameInput, layout, emailInput, contact, progressBar, dialog, view);
    }
}
