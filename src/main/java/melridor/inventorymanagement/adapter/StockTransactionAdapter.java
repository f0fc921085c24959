/*
 * Lists stock transaction records in a RecyclerView and offers sharing, printing and deletion for
 * each row. onBindViewHolder turns a StockTransaction into texts and visibility settings, looking
 * up currency symbols and amount-type labels by the integer indexes the record stores. A menu
 * button on each row opens a three-option list whose choices act on the record at the holder's
 * current adapter position. Sharing builds plain text for a chooser, printing draws the row's
 * layout into a bitmap for PrintHelper, and deletion asks for confirmation, then removes the
 * record from Firestore when a user is signed in and from both in-memory lists.
 */
package melridor.inventorymanagement.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.print.PrintHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;

import melridor.inventorymanagement.Pojo.StockTransaction;
import melridor.inventorymanagement.R;
import melridor.inventorymanagement.StockTransactionsActivity;

public class StockTransactionAdapter extends RecyclerView.Adapter<StockTransactionAdapter.StockTransactionViewHolder> {
    /**
     * Public, and swapped wholesale by updateTransactions; deleteTransaction also removes entries
     * from it directly.
     */
    public ArrayList<StockTransaction> transactions;
    /**
     * Used for resource lookups, the share chooser and PrintHelper; the dialogs use the row's own
     * context instead.
     */
    private Context context;

    public StockTransactionAdapter(Context context, ArrayList<StockTransaction> transactions){
        this.transactions = transactions;
        this.context = context;
    }

    @Override
    public StockTransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_stock_transaction, parent, false);
        return new StockTransactionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StockTransactionViewHolder holder, int position) {

        // Both arrays are read on every bind, and the record's currency and amount-type values
        // must be valid indexes into them.
        String[] currencies = context.getResources().getStringArray(R.array.currencies);
        String[] amountTypes = context.getResources().getStringArray(R.array.amount_types);

        StockTransaction transaction = transactions.get(position);

        holder.nameText.setText(transaction.getName());

        // Quantity 3 with the amount-type label "kg" shows "3 kg". The cost and price texts below
        // put the currency symbol first.
        String quantity = transaction.getQuantity() + " " + amountTypes[transaction.getAmountType()];
        holder.quantityText.setText(quantity);

        // The cost and selling totals can use different currencies, each indexed separately.
        String costPrice = currencies[transaction.getPurchasePriceCurrency()] + transaction.getTotalValueByCost();
        holder.costText.setText(costPrice);

        String sellingPrice = currencies[transaction.getSellingPriceCurrency()] + transaction.getTotalValueBySellingPrice();
        holder.priceText.setText(sellingPrice);

        // A null or empty description hides the description view; any other shows it again on a
        // reused row.
        if(transaction.getTransactionDescription() != null && !transaction.getTransactionDescription().isEmpty()
                && !transaction.getTransactionDescription().equals("")){
            holder.descriptionText.setText(transaction.getTransactionDescription());
            holder.descriptionText.setVisibility(View.VISIBLE);
        }else{
            holder.descriptionText.setVisibility(View.GONE);
        }


        // An empty barcode hides both its text and its icon. Every optional view here is set in
        // both branches, so a reused row shows only this record's flags.
        if(transaction.getBarcode() != null && !transaction.getBarcode().isEmpty()
                && !transaction.getBarcode().equals("")){
            holder.barcodeText.setText(transaction.getBarcode());
            holder.barcodeText.setVisibility(View.VISIBLE);
            holder.barcodeIcon.setVisibility(View.VISIBLE);
        }else{
            holder.barcodeText.setVisibility(View.GONE);
            holder.barcodeIcon.setVisibility(View.GONE);
        }

        if(transaction.isDamagedProduct()){
            holder.damagedText.setVisibility(View.VISIBLE);
        }else{
            holder.damagedText.setVisibility(View.GONE);
        }

        if(transaction.isReturnedProduct()){
            holder.returnedText.setVisibility(View.VISIBLE);
        }else{
            holder.returnedText.setVisibility(View.GONE);
        }

        if(transaction.getTimestamp() != null){

            // For example, 14:30 on Tuesday 5 March is shown as "05 Mar Tue, 14:30". Without a
            // timestamp, the date text is cleared, so a reused row keeps no other record's date.
            CharSequence dateAndTime = DateFormat.format("dd MMM EEE, HH:mm", transaction.getTimestamp());
            holder.dateText.setText(dateAndTime);
        } else {
            holder.dateText.setText("");
        }

        // Input records get the stock_input icon, and any other record gets stock_output.
        if(transaction.isInput()){
            holder.typeImage.setImageResource(R.drawable.stock_input);
        }else{
            holder.typeImage.setImageResource(R.drawable.stock_output);
        }

    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }


    /**
     * Replaces the list reference rather than copying it, then redraws every row.
     */
    public void updateTransactions(ArrayList<StockTransaction> transactions){
        this.transactions = transactions;
        notifyDataSetChanged();
    }

    /**
     * Inner class, so its menu actions use the adapter's transactions and context directly.
     */
    class StockTransactionViewHolder extends RecyclerView.ViewHolder{
        private TextView nameText, barcodeText, quantityText, costText, priceText, descriptionText, damagedText, returnedText, dateText;
        private ImageView typeImage, barcodeIcon;
        private ConstraintLayout transactionLayout;

        private StockTransactionViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.IOName);
            barcodeText = itemView.findViewById(R.id.IOBarcode);
            quantityText = itemView.findViewById(R.id.IOquantity);
            costText = itemView.findViewById(R.id.IOTransactionByCost);
            priceText = itemView.findViewById(R.id.IOTransactionByPrice);
            damagedText = itemView.findViewById(R.id.damagedText);
            transactionLayout = itemView.findViewById(R.id.stockTransactionAllView);
            returnedText = itemView.findViewById(R.id.returnedText);
            dateText = itemView.findViewById(R.id.IODate);
            descriptionText = itemView.findViewById(R.id.IODescription);
            CardView settingsButton = itemView.findViewById(R.id.st_menu_button);
            typeImage = itemView.findViewById(R.id.typeImageView);
            barcodeIcon = itemView.findViewById(R.id.IOBarcodeIcon);

            // The menu button is the only listener on the row.
            settingsButton.setOnClickListener(view -> showMenu());
        }

        /**
         * The options are entries 0, 1 and 4 of os_menu_items, so that array needs at least five
         * entries. The chosen position 0, 1 or 2 maps to share, print and delete in that order.
         */
        private void showMenu() {
            final String[] menuItems = context.getResources().getStringArray(R.array.os_menu_items);
            final String[] options = new String[]{menuItems[0], menuItems[1], menuItems[4]};

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(itemView.getContext());
            builder.setItems(options, (dialog, which) -> {
                if (which == 0) {
                    // The record is read when the option is picked, using the holder's position at
                    // that moment.
                    StockTransaction transaction = transactions.get(getAdapterPosition());
                    shareTransaction(transaction);
                }
                if (which == 1) {
                    // The capture is taken from the layout as it is currently drawn on screen.
                    exportPdf(captureView(transactionLayout));
                }
                if (which == 2) {
                    StockTransaction transaction = transactions.get(getAdapterPosition());
                    confirmDelete(transaction);
                }
            });
            builder.create().show();
        }

        /**
         * Yes calls deleteTransaction with the record chosen from the menu, and No only closes the
         * dialog.
         */
        private void confirmDelete(final StockTransaction transaction) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(itemView.getContext());
            builder.setMessage(context.getString(R.string.delete_transaction_record));
            builder.setNegativeButton(context.getString(R.string.no), (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton(context.getString(R.string.yes), (dialog, which) -> deleteTransaction(transaction));

            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();
        }

        /**
         * Builds one line per field, each a resource label followed by ": ". Unlike the row,
         * quantity and type are joined without a space and the currency symbol follows the amount,
         * giving for example "3kg" and "12.0$". The damaged and returned lines appear only when
         * set. The description line is always added, and string concatenation writes a null
         * description as the text null.
         */
        private void shareTransaction(StockTransaction transaction) {
            String[] amountTypes = context.getResources().getStringArray(R.array.amount_types);
            String[] currencies = context.getResources().getStringArray(R.array.currencies);

            String message = context.getString(R.string.prdctBarcode) + ": " + transaction.getBarcode() + "\n";
            if(transaction.isInput()){
                message += context.getString(R.string.inputOutput) + ": " + context.getString(R.string.input) + "\n";
            }else{
                message += context.getString(R.string.inputOutput) + ": " + context.getString(R.string.output) + "\n";
            }
            message += context.getString(R.string.prdctName) + ": " + transaction.getName() + "\n";
            message += context.getString(R.string.prdctQuantity) + ": " + transaction.getQuantity() + amountTypes[transaction.getAmountType()] + "\n";
            message += context.getString(R.string.totalCostValue) + ": " + transaction.getTotalValueByCost() + currencies[transaction.getPurchasePriceCurrency()] + "\n";
            message += context.getString(R.string.totalPriceValue) + ": " + transaction.getTotalValueBySellingPrice() + currencies[transaction.getSellingPriceCurrency()] + "\n";
            if(transaction.isDamagedProduct()){
                message += context.getString(R.string.damaged) + ": " + context.getString(R.string.yes) + "\n";
            }
            if(transaction.isReturnedProduct()){
                message += context.getString(R.string.returned) + ": " + context.getString(R.string.yes) + "\n";
            }
            message += context.getString(R.string.description) + ": " + transaction.getTransactionDescription() + "\n";


            // Intent for sharing
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.stock_transaction) + ": " + transaction.getName());
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.setType("text/plain");

            //Start share activity
            Intent shareIntent = Intent.createChooser(sendIntent, context.getString(R.string.share_stock_transaction));
            // The chooser is started rather than the plain send intent, so the user picks the
            // receiving app each time.
            context.startActivity(shareIntent);
        }

        /**
         * The remote record lives at UserData/{uid}/StockTransactionsHistory/{id}. Without a
         * signed-in user no remote delete is attempted, and on success only a debug log is
         * written.
         */
        private void deleteTransaction(StockTransaction transaction){
            FirebaseFirestore dataBase = FirebaseFirestore.getInstance();
            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser user = auth.getCurrentUser();
            if(user != null){
                dataBase.collection("UserData").document(user.getUid()).collection("StockTransactionsHistory")
                        .document(transaction.getId()).delete()
                        .addOnSuccessListener(result -> Log.d("DeleteStockTransaction", transaction.getId() + " transaction deleted"));
            }
            // The record is removed from StockTransactionsActivity.transactions right away,
            // whether or not a user is signed in and before the remote delete completes.
            StockTransactionsActivity.transactions.remove(transaction);
            // ArrayList.remove matches by equals and drops the first match. If this list and the
            // activity's list are one object, this call finds nothing left to remove, and
            // notifyDataSetChanged redraws all rows either way.
            transactions.remove(transaction);
            notifyDataSetChanged();

        }


        /**
         * SCALE_MODE_FIT scales the whole bitmap to fit the page, and the job is named after the
         * stock_transactions string with a .pdf suffix.
         */
        private void exportPdf(Bitmap bitmap){

            PrintHelper printHelper = new PrintHelper(context);
            printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            printHelper.printBitmap(context.getString(R.string.stock_transactions) + ".pdf", bitmap);
        }
        /**
         * The bitmap takes the view's current width and height, so the view must be laid out;
         * createBitmap rejects a zero size with an IllegalArgumentException.
         */
        private Bitmap captureView(View view) {
            Bitmap bitmap = Bitmap.createBitmap(
                    view.getWidth(),
                    view.getHeight(),
                    Bitmap.Config.ARGB_8888);
            // A new ARGB_8888 bitmap starts transparent, so the background or the white fill gives
            // the image an opaque base before the view draws itself on top.
            Canvas canvas = new Canvas(bitmap);
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null) {
                //has background drawable, then draw it on the canvas
                bgDrawable.draw(canvas);
            } else {
                //does not have background drawable, then draw white background on the canvas
                canvas.drawColor(Color.WHITE);
            }
            // draw the view on the canvas
            view.draw(canvas);
            return bitmap;
        }


    }

}
