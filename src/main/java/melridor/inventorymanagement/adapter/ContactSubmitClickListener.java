/*
 * Captures the widgets and contact of one contact dialog in final fields, so that a later tap on
 * the view this listener is set on can pass them, plus the tapped view, to the ContactViewHolder
 * given at construction.
 */
package melridor.inventorymanagement.adapter;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import melridor.inventorymanagement.Pojo.Contact;

/**
 * Click listener for the contact dialog. It forwards the amount and description inputs, layout,
 * contact, progress bar, dialog and clicked view to ContactAdapter.ContactViewHolder.onReceiveClick,
 * and holds no other state.
 */
public final class ContactSubmitClickListener implements View.OnClickListener {
    private final ContactAdapter.ContactViewHolder handler;
    private final EditText amountInput;
    private final ConstraintLayout layout;
    private final EditText descriptionInput;
    private final Contact contact;
    private final ProgressBar progressBar;
    private final Dialog dialog;

    public ContactSubmitClickListener(ContactAdapter.ContactViewHolder handler, EditText amountInput, ConstraintLayout layout,
                                      EditText descriptionInput, Contact contact, ProgressBar progressBar, Dialog dialog) {
        this.handler = handler;
        this.amountInput = amountInput;
        this.layout = layout;
        this.descriptionInput = descriptionInput;
        this.contact = contact;
        this.progressBar = progressBar;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Arguments go in the order onReceiveClick declares, and this class adds no checks of its
        // own, so any input handling lives in that method.
        this.handler.onReceiveClick(amountInput, layout, descriptionInput, contact, progressBar, dialog, view);
    }
}
