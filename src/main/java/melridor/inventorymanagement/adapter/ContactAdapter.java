/*
 * Shows contacts as RecyclerView rows with name and photo, and from each row lets the user call
 * the contact, open its details, or, with a long press, record a payment or a receipt. Clicks in
 * ContactViewHolder look up the contact at the holder's current adapter position in the shared
 * contacts list, which setContacts can replace. A recorded transaction goes two ways:
 * saveTransaction writes an AccountTransaction to Firestore and sets the userId field.
 * updateBalance then adds the amount to the contact's running total and writes the whole contact
 * to the Realtime Database under that userId, so the two calls must run in that order.
 */
package melridor.inventorymanagement.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;

import melridor.inventorymanagement.ContactDetailsActivity;
import melridor.inventorymanagement.Pojo.AccountTransaction;
import melridor.inventorymanagement.Pojo.Contact;
import melridor.inventorymanagement.R;
import melridor.inventorymanagement.Utils.GlobalVariables;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    /**
     * Held by reference exactly as passed in; setContacts swaps it for another list and redraws.
     */
    private ArrayList<Contact> contacts;
    /**
     * Used only to request the call permission in callContact.
     */
    private Activity activity;
    /**
     * Set by saveTransaction from the signed-in user and then read by updateBalance to build the
     * Realtime Database path; it is null until the first save, and also when nobody is signed in.
     */
    private String userId;


    public ContactAdapter(Activity activity, ArrayList<Contact> contacts)
    {
        this.contacts = contacts;
        this.activity = activity;

    }



    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflated without attaching, because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contact, viewGroup, false);
        return new ContactViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(ContactViewHolder viewHolder, int i) {

        Contact currentContact = contacts.get(i);
        viewHolder.nameText.setText(currentContact.getPersonName());
        // With no photo URL the avatar shows, in place of a reused row's earlier photo.
        if (currentContact.getPersonPhotoUrl() != null) {
            // Glide loads the photo from the URL and shows the avatar both while loading and when
            // the load fails.
            Glide.with(viewHolder.photoImage.getContext())
                    .load(currentContact.getPersonPhotoUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.user_avatar).error(R.drawable.user_avatar))
                    .into(viewHolder.photoImage);
        } else {
            // Clearing cancels any load still pending for this reused view, so that load cannot
            // overwrite the avatar set next.
            Glide.with(viewHolder.photoImage.getContext()).clear(viewHolder.photoImage);
            viewHolder.photoImage.setImageResource(R.drawable.user_avatar);
        }

    }


    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Replaces the whole list and redraws every row, since no finer change notice is sent.
     */
    public void setContacts(ArrayList<Contact> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    /**
     * Inner, not static, so its listeners can reach the adapter's contacts, activity and userId.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView photoImage;
        TextView nameText;

        ImageView callButton;


        /**
         * Context of the row view, used for dialogs, toasts, strings and intents.
         */
        Context cxt;


        private ContactViewHolder(View v) {

            super(v);
            cardView = v.findViewById(R.id.item_contact);
            photoImage = v.findViewById(R.id.item_contact_photo);
            nameText = v.findViewById(R.id.item_contact_name);
            callButton = v.findViewById(R.id.item_contact_call_button);
            cxt = v.getContext();
            // Listeners are set once per holder and read getAdapterPosition at click time, so a
            // recycled holder acts on whichever contact it shows now.
            callButton.setOnClickListener(view -> callContact(contacts.get(getAdapterPosition()).getPhoneNumber()));
            cardView.setOnLongClickListener(view -> {
                showTransactionDialog(contacts.get(getAdapterPosition()));
                return true;
            });
            cardView.setOnClickListener(view -> {
                Contact contact = contacts.get(getAdapterPosition());
                Intent contactIntent = new Intent(cxt, ContactDetailsActivity.class);
                // The contact object travels as an intent extra for the details screen.
                contactIntent.putExtra("contact",contact);
                cxt.startActivity(contactIntent);

            });
        }

        /**
         * Builds a title-less dialog with amount and description fields; receiving and paying run
         * the same checks and differ only in recording income as true or false.
         */
        private void showTransactionDialog(final Contact contact) {
            final Dialog dialog = new Dialog(cxt);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_account_transaction);
            Button receiveButton = dialog.findViewById(R.id.dialog_receive_button);
            Button payButton = dialog.findViewById(R.id.dialog_pay_button);
            final EditText descriptionEdit = dialog.findViewById(R.id.acc_transaction_desc_editText);
            final EditText amountEdit = dialog.findViewById(R.id.acc_transaction_amount_editText);
            final ProgressBar progressBar = dialog.findViewById(R.id.acc_transaction_progress);

            final ConstraintLayout dialogLayout = dialog.findViewById(R.id.acc_transaction_dialog_layout);

            // Receipts are handled by ContactSubmitClickListener, which is handed this holder and
            // every view involved, including the dialog to dismiss.
            receiveButton.setOnClickListener(new ContactSubmitClickListener(this,amountEdit, dialogLayout,descriptionEdit, contact, progressBar,dialog));

            payButton.setOnClickListener(view -> {


                // An empty amount field, or one Double.parseDouble cannot read, is rejected.
                if(!amountEdit.getText().toString().equals("")) {
                    double amount;
                    try {
                        amount = Double.parseDouble(amountEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        amountEdit.setError(cxt.getString(R.string.check_the_entered_number));
                        return;
                    }
                    dialogLayout.setVisibility(View.INVISIBLE);
                    String desc = descriptionEdit.getText().toString();
                    // Order matters here: saveTransaction sets userId, which updateBalance then
                    // reads. false marks a payment, so the amount goes into totalPayed; 50 paid to
                    // a contact with 120 paid before leaves 170.
                    saveTransaction(contact,amount, desc,false, progressBar);
                    updateBalance(contact, amount, false);
                    dialog.dismiss();


                }else{
                    amountEdit.setError(cxt.getString(R.string.must_fill_fields));
                }
            });

            dialog.show();
        }

        /**
         * Builds the tel: intent first but starts it only after the user accepts the charges
         * warning.
         */
        private void makeCall(String number){
            final Intent call = new Intent(Intent.ACTION_CALL);
            call.setData(Uri.parse("tel:" + number));

            try{

                AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
                builder.setMessage(cxt.getString(R.string.incur_charges));
                builder.setCancelable(true);

                builder.setPositiveButton(
                        cxt.getString(R.string.yes),
                        (dialog, id) -> {
                            // If CALL_PHONE is not granted by the time yes is pressed, nothing
                            // happens.
                            if (ContextCompat.checkSelfPermission(cxt,Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
                                return;
                            }
                            // Started after the dialog, so a device with no phone app is caught here.
                            try {
                                cxt.startActivity(call);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(cxt, cxt.getString(R.string.errorString), Toast.LENGTH_SHORT).show();
                            }
                        });


                builder.setNegativeButton(
                        cxt.getString(R.string.no),
                        (dialog, id) -> dialog.cancel());

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }catch (ActivityNotFoundException e){

                Toast.makeText(cxt, cxt.getString(R.string.errorString), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same steps as the pay button, except the transaction is marked as income and the amount
         * is added to totalReceived.
         */
        public void onReceiveClick(EditText amountEdit, ConstraintLayout dialogLayout, EditText descriptionEdit, Contact contact, ProgressBar progressBar, Dialog dialog, View v) {
            if(!amountEdit.getText().toString().equals("")) {
                double amount;
                try {
                    amount = Double.parseDouble(amountEdit.getText().toString());
                } catch (NumberFormatException e) {
                    amountEdit.setError(cxt.getString(R.string.check_the_entered_number));
                    return;
                }
                dialogLayout.setVisibility(View.INVISIBLE);
                String desc = descriptionEdit.getText().toString();
                saveTransaction(contact,amount, desc,true, progressBar);
                updateBalance(contact, amount, true);
                dialog.dismiss();


            }else{
                amountEdit.setError(cxt.getString(R.string.must_fill_fields));
            }
        }

        /**
         * The confirmation dialog appears only when GlobalVariables.requestCallPermission returns
         * true; otherwise a toast says the permission is needed.
         */
        private void callContact(String number) {
            if(GlobalVariables.requestCallPermission(activity)){
                makeCall(number);
            }
            else{
                Toast.makeText(cxt,"You must accept call permission to use of call feature",Toast.LENGTH_SHORT).show();

            }
        }

        /**
         * Returns null when no user is signed in.
         */
        private String getUserId(){
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            String userId = null;

            if(currentUser != null){
                userId = currentUser.getUid();
            }
            return  userId;
        }

        /**
         * Root reference of the default Realtime Database; updateBalance builds its paths under
         * it.
         */
        public DatabaseReference getDatabase(){
            return FirebaseDatabase.getInstance().getReference();
        }

        /**
         * Shows the progress bar, then writes the transaction under
         * UserData/{userId}/AccountTransactions in Firestore, keyed by its id; the completion
         * listener hides the bar again.
         */
        private void saveTransaction(Contact contact, double amount, String desc, boolean incoming, final ProgressBar progressBar)
        {
            userId = getUserId();
            progressBar.setVisibility(View.VISIBLE);

            final AccountTransaction accountTransaction = new AccountTransaction();
            // The trailing digits of the current time serve as the transaction id
            accountTransaction.setId(String.valueOf(System.currentTimeMillis()).substring(6));
            accountTransaction.setAmount(amount);
            accountTransaction.setDescription(desc);
            // Carries the contact's customer flag and id so the transaction can be tied back to
            // that contact.
            accountTransaction.setCustomer(contact.isCustomer());
            accountTransaction.setContactID(contact.getContactID());
            accountTransaction.setIncome(incoming);

            FirebaseFirestore.getInstance().collection("UserData").document(userId).collection("AccountTransactions").
                    document(accountTransaction.getId()).set(accountTransaction)

                    .addOnCompleteListener(task -> {
                        // Runs on completion; a failed write says so.
                        Toast.makeText(cxt,cxt.getString(task.isSuccessful() ? R.string.saved_transaction : R.string.errorString), Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.INVISIBLE);
                    });
        }

        /**
         * Changes the passed Contact in place, which is the same object the adapter's list holds,
         * then overwrites its node under Customers or Suppliers according to isCustomer. increment
         * true adds the amount to totalReceived and false adds it to totalPayed.
         */
        private void updateBalance(Contact contact, double amount, boolean increment){

            DatabaseReference myRef = getDatabase();

            if(increment){
                contact.setTotalReceived(contact.getTotalReceived() + amount);
            }else {
                contact.setTotalPayed(contact.getTotalPayed() + amount);
            }

            if(contact.isCustomer()) {
                myRef.child(userId).child("Customers").child(contact.getContactID()).setValue(contact).addOnCompleteListener(task -> Log.d("Account Balance","Balance is updated"));
            }else {
                myRef.child(userId).child("Suppliers").child(contact.getContactID()).setValue(contact).addOnCompleteListener(task -> Log.d("Account Balance","Balance is updated"));

            }

        }

    }

}
