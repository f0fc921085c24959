/*
 * Shows money transactions as cards in a RecyclerView, each with a date, an optional description,
 * a currency amount, and an income or expense icon and colour. A long press on a card opens a
 * two-item menu: share the card as a PNG image, or delete the record after a yes/no confirmation.
 * Deletion removes the Firestore document first. Only on success does it drop the row from the
 * shared list, subtract the amount from the held MoneyAccount totals and write those totals to the
 * Realtime Database. The isAccountTransactions flag chooses both the Firestore collection and
 * where the totals are written, so it must match the list being shown.
 */
package melridor.inventorymanagement.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import melridor.inventorymanagement.Pojo.AccountTransaction;
import melridor.inventorymanagement.Pojo.MoneyAccount;
import melridor.inventorymanagement.R;

public class AccountTransactionAdapter extends RecyclerView.Adapter<AccountTransactionAdapter.AccountTransactionViewHolder> {

    /**
     * This is the caller's own list, held by reference. Deletion removes from it in place, so the
     * caller's list changes too.
     */
    private ArrayList<AccountTransaction> transactions;
    private Context context;
    /**
     * False means the main money account: the Firestore MoneyAccountTransactions collection and
     * the MoneyAccount/1 node. True means one contact's transactions: the Firestore
     * AccountTransactions collection and that contact's tp and tr fields under Customers or
     * Suppliers.
     */
    private boolean isAccountTransactions;
    /**
     * The totals that deletions adjust: the main account's, or the one contact's this list shows.
     */
    private MoneyAccount moneyAccount;

    public AccountTransactionAdapter(Context context, ArrayList<AccountTransaction> transactions, boolean isAccountTransactions, MoneyAccount moneyAccount) {
        this.transactions = transactions;
        this.context = context;
        this.isAccountTransactions = isAccountTransactions;
        this.moneyAccount = moneyAccount;
    }

    @Override
    public AccountTransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_transaction, parent, false);
        return new AccountTransactionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AccountTransactionViewHolder holder, int position) {
        AccountTransaction transaction = transactions.get(position);
        if (transaction.getTimestamp() != null) {
            String date = DateFormat.format("dd MMM EEE  HH:mm", transaction.getTimestamp().toDate()).toString();
            holder.dateView.setText(date);
        } else {
            holder.dateView.setText("");
        }
        // Null and empty descriptions both hide the view, so a row with no text takes no space.
        if (transaction.getDescription() != null && !transaction.getDescription().equals("")) {
            holder.descriptionView.setText(transaction.getDescription());
            holder.descriptionView.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionView.setVisibility(View.GONE);
        }

        // Income and expense amounts go through the same formatting; only the icon and the green
        // or red colour tell them apart.
        if (transaction.isIncome()) {
            holder.iconView.setImageResource(R.drawable.ic_get_money);
            holder.amountView.setText(formatAmount(transaction.getAmount()));
            holder.amountView.setTextColor(context.getResources().getColor(R.color.colorDarkGreen));
        } else {
            holder.iconView.setImageResource(R.drawable.ic_give_money);
            String showValue = formatAmount(transaction.getAmount());
            holder.amountView.setText(showValue);
            holder.amountView.setTextColor(context.getResources().getColor(R.color.colorSoftRed));
        }
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Replaces the totals that later deletions subtract from. It must be called when fresh totals
     * are loaded, or a deletion would write back totals computed from the old values.
     */
    public void setMoneyAccount(MoneyAccount moneyAccount) {
        this.moneyAccount = moneyAccount;
        notifyDataSetChanged();
    }

    /**
     * Rounds to two decimals first, then formats as currency in the device's default locale. For
     * example, 3.14159 becomes "3.14", is parsed back to 3.14 and, in a US locale, shows as
     * "$3.14".
     */
    private String formatAmount(double amount) {
        // ASCII digits too, which Double.parseDouble needs whatever the locale's own digits.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
        symbols.setDecimalSeparator('.');
        String formatted = new DecimalFormat("0.00", symbols).format(amount);
        // The currency formatter adds the locale's symbol and grouping. For example, 1234.5 passes
        // through as "1234.50" and shows as "$1,234.50" in a US locale.
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        return nf.format(Double.parseDouble(formatted));
    }

    /**
     * Holds one card's views and runs its long-press menu. As a non-static inner class it reaches
     * the adapter's list, context, flag and totals directly.
     */
    class AccountTransactionViewHolder extends RecyclerView.ViewHolder {
        private TextView amountView;
        private TextView dateView;
        private TextView descriptionView;
        private ImageView iconView;
        private CardView cardView;

        AccountTransactionViewHolder(View itemView) {
            super(itemView);
            amountView = itemView.findViewById(R.id.item_acc_tr_amount);
            dateView = itemView.findViewById(R.id.item_acc_tr_date);
            descriptionView = itemView.findViewById(R.id.item_acc_tr_desc);
            iconView = itemView.findViewById(R.id.ic_acc_tr_image);
            cardView = itemView.findViewById(R.id.item_acc_tr_all_layout);

            // Returning true consumes the long press, so no ordinary click follows it.
            cardView.setOnLongClickListener(v -> {
                showOptionsMenu();
                return true;
            });
        }


        /**
         * Takes entries 0 and 4 of os_menu_items, so in this dialog index 0 is share and index 1
         * is remove, whatever the array's other entries hold.
         */
        private void showOptionsMenu() {
            String shareImageString = context.getResources().getStringArray(R.array.os_menu_items)[0];
            String removeString = context.getResources().getStringArray(R.array.os_menu_items)[4];
            String[] items = {shareImageString, removeString};

            final AlertDialog.Builder menuDialogBuilder = new AlertDialog.Builder(itemView.getContext());

            menuDialogBuilder.setItems(items, (dialogInterface, clickedIndex) -> {

                if (clickedIndex == 0) {
                    shareCardAsImage(cardView);
                }
                if (clickedIndex == 1) {
                    // The row is looked up when the item is chosen, using this holder's current
                    // adapter position at that moment.
                    confirmDelete(transactions.get(getAdapterPosition()));
                }


            });

            final AlertDialog itemsMenuDialog = menuDialogBuilder.create();
            itemsMenuDialog.show();
        }

        private void confirmDelete(AccountTransaction transaction) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(itemView.getContext());
            alertDialog.setMessage(context.getString(R.string.delete_transaction_record));
            alertDialog.setNegativeButton(context.getString(R.string.no), (dialog, which) -> dialog.dismiss());
            // Only the yes button deletes; choosing no or dismissing the dialog leaves the record
            // as it is.
            alertDialog.setPositiveButton(context.getString(R.string.yes), (dialogInterface, i) -> deleteTransaction(transaction));
            alertDialog.create().show();
        }


        /**
         * Writes the card as a PNG under a fixed name in the external cache, replacing the
         * previous share. Any exception is printed and the user is told it failed.
         */
        private void shareCardAsImage(CardView cardView) {
            // The card must already be laid out, because captureView sizes the bitmap from its
            // width and height, and Bitmap.createBitmap rejects zero.
            Bitmap bitmap = captureView(cardView);
            try {
                File file = new File(context.getExternalCacheDir()
                        , "logicchip.png");
                FileOutputStream fOut = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                // Made readable by every app so the receiving app can open the plain file URI
                // placed in the intent.
                file.setReadable(true, false);
                final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.setType("image/png");
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_image_via)));
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar.make(itemView, R.string.errorString, Snackbar.LENGTH_SHORT).show();
            }
        }

        /**
         * Renders the view into an ARGB_8888 bitmap of its on-screen size. The background, or
         * white when there is none, is painted first so the image gets an opaque base instead of
         * the bitmap's initial transparency.
         */
        private Bitmap captureView(View view) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                    view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                //üzerine çiz
                canvas.drawColor(Color.WHITE);
            }
            view.draw(canvas);
            return bitmap;
        }

        /**
         * Undoes the deleted transaction's effect on the totals: income comes off totalReceived,
         * and an expense comes off totalPayed. For example, with 500 received, deleting a 120
         * income leaves 380. The main account is written whole to MoneyAccount/1. A contact's
         * totals go only to its tp and tr fields, under Customers or Suppliers as isCustomer
         * chooses, keyed by the contact ID.
         */
        private void saveAccountTotals(AccountTransaction transaction, String userId) {
            DatabaseReference database = FirebaseDatabase.getInstance().getReference();
            // geri al i.e yapılan işlemi geri al veya iptal et
            if (transaction.isIncome()) {
                moneyAccount.setTotalReceived(moneyAccount.getTotalReceived() - transaction.getAmount());
            } else {
                moneyAccount.setTotalPayed(moneyAccount.getTotalPayed() - transaction.getAmount());
            }
            if (!isAccountTransactions) {
                database.child(userId).child("MoneyAccount").child("1").setValue(moneyAccount);
            } else {
                if (transaction.isCustomer()) {
                    Log.d("Hebele", moneyAccount.getTotalPayed() + " payed \n " +
                            moneyAccount.getTotalReceived() + " received");
                    database.child(userId).child("Customers").child(transaction.getContactID())
                            .child("tp").setValue(moneyAccount.getTotalPayed());
                    database.child(userId).child("Customers").child(transaction.getContactID())
                            .child("tr").setValue(moneyAccount.getTotalReceived());
                } else {
                    Log.d("Hebele", moneyAccount.getTotalPayed() + " payed \n " +
                            moneyAccount.getTotalReceived() + " received");
                    database.child(userId).child("Suppliers").child(transaction.getContactID())
                            .child("tp").setValue(moneyAccount.getTotalPayed());
                    database.child(userId).child("Suppliers").child(transaction.getContactID())
                            .child("tr").setValue(moneyAccount.getTotalReceived());
                }
            }
        }

        private void deleteTransaction(AccountTransaction transaction) {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            FirebaseAuth mAuth;
            mAuth = FirebaseAuth.getInstance();
            String userId = mAuth.getUid();
            DocumentReference docRef = null;
            Log.d("belgeID", transaction.getId());
            // Needs a signed-in user. With no user ID no document is chosen and nothing further
            // happens, not even a message.
            if (userId != null) {
                if (!isAccountTransactions) {
                    docRef = db.collection("UserData").document(userId).collection("MoneyAccountTransactions").document(transaction.getId());
                } else {
                    docRef = db.collection("UserData").document(userId).collection("AccountTransactions").document(transaction.getId());
                }
            }
            if (docRef != null) {
                // The list, the totals and the screen change only after Firestore confirms the
                // deletion. A failed delete leaves all three as they were and only logs a warning.
                docRef.delete()
                        .addOnSuccessListener(unused -> {
                            Log.d("DocumentReading", "DocumentSnapshot successfully deleted!");
                            Snackbar s = Snackbar.make(itemView.getRootView(), R.string.os_deleted, Snackbar.LENGTH_SHORT);
                            s.show();
                            // Removes by object rather than index, since rows may have moved while
                            // the delete was in flight.
                            transactions.remove(transaction);
                            // Kasa bilgilerini kaydet.
                            saveAccountTotals(transaction, userId);
                            notifyDataSetChanged();
                        })
                        .addOnFailureListener(e -> Log.w("DocumentReading", "Error deleting document", e));
            }
        }
    }
}
