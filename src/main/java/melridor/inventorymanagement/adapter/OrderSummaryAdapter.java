/*
 * Shows a scrolling list of order summaries as cards, each with its own nested list of sold
 * products, and handles the menu actions of each card. Binding formats the amounts through
 * formatCurrency and picks a payment status text and icon. The menu can share the order as text,
 * print a bitmap of the card, set the payment status, change the amount received or delete the
 * order. Those edits write the order's Firestore document under UserData/<uid>/OrderHistory. For
 * orders saved to the money account, they also start a one-time Realtime Database read of
 * <uid>/MoneyAccount/1, handled by MoneyAccountReceiptUpdater or MoneyAccountDifferenceUpdater,
 * before the local item is changed and rebound.
 */
package melridor.inventorymanagement.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.print.PrintHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import melridor.inventorymanagement.OrderSummariesActivity;
import melridor.inventorymanagement.Pojo.OrderSummary;
import melridor.inventorymanagement.Pojo.SummaryProduct;
import melridor.inventorymanagement.R;
import melridor.inventorymanagement.Utils.GlobalVariables;

public class OrderSummaryAdapter extends RecyclerView.Adapter<OrderSummaryAdapter.OrderSummaryViewHolder> {

    /**
     * Package-visible because MoneyAccountDifferenceUpdater reads it for its toast; it is also
     * used for every dialog, string and intent here.
     */
    Context context;
    private String userId;
    /**
     * Held by reference: setOrders swaps it, and the holder methods change and remove its items
     * directly; a null list counts as no items.
     */
    private ArrayList<OrderSummary> orders;
    /**
     * One pool shared by every card's nested product list, so product rows scrolled out of one
     * card can be reused by another.
     */
    private RecyclerView.RecycledViewPool viewPool;

    public OrderSummaryAdapter(ArrayList<OrderSummary> orderSummaries, Context context, String userId) {
        this.orders = orderSummaries;
        this.context = context;
        viewPool = new RecyclerView.RecycledViewPool();
        this.userId = userId;
    }


    /**
     * Replaces the whole list and rebinds every row, since no single changed item is known.
     */
    public void setOrders(ArrayList<OrderSummary> orderSummaries) {
        this.orders = orderSummaries;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull OrderSummaryViewHolder holder, int position) {

        // A new product adapter is made on each bind, over the products of the order at this
        // position.
        SummaryProductAdapter summaryProductAdapter = new SummaryProductAdapter(orders.get(position).getOrderedProducts(), context, userId);

        if (orders.get(position).getOrderTime() != null) {
            // The pattern gives a two-digit day, short month name, short weekday and 24-hour hours
            // and minutes.
            holder.orderTimeText.setText(DateFormat.format("dd MMM EEE HH:mm", orders.get(position).getOrderTime()).toString());
        }

        holder.totalText.setText(formatCurrency(orders.get(position).getOrderTotalPrice()));
        holder.taxText.setText(formatCurrency(orders.get(position).getOrderTaxTotal()));
        holder.subtotalText.setText(formatCurrency(orders.get(position).getOrderSubtotal()));
        holder.discountText.setText(formatCurrency(orders.get(position).getOrderDiscount()));

        // Unlike the other amounts, the received figure carries its label in the same text.
        String totalReceivedString = context.getString(R.string.total_received) + ": " + formatCurrency(orders.get(position).getTotalReceived());
        holder.totalReceivedText.setText(totalReceivedString);


        // The whole customer block depends on the name alone; the phone is shown only together
        // with a name.
        if (orders.get(position).getCustomerName() != null) {
            holder.customerLayout.setVisibility(View.VISIBLE);
            holder.customerNameText.setText(orders.get(position).getCustomerName());
            holder.customerPhoneText.setText(orders.get(position).getCustomerPhone());
        } else {
            holder.customerLayout.setVisibility(View.GONE);
        }

        if (orders.get(position).getOrderDescription() != null) {
            holder.descriptionText.setVisibility(View.VISIBLE);
            holder.descriptionText.setText(orders.get(position).getOrderDescription());
        } else {
            holder.descriptionText.setVisibility(View.GONE);
        }

        // Status codes map 0 to payment received, 1 to partially received and 2 to not received,
        // each with its own end-side icon; the status dialog stores the chosen spinner position as
        // this code.
        switch (orders.get(position).getPaymentStatus()) {
            case 0:
                holder.paymentStatusText.setText(context.getString(R.string.payment_received));
                holder.paymentStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_money, 0);
                break;
            case 1:
                holder.paymentStatusText.setText(context.getString(R.string.payment_partially_received));
                holder.paymentStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_coins, 0);
                break;
            case 2:
                holder.paymentStatusText.setText(context.getString(R.string.payment_not_received));
                holder.paymentStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_multiply, 0);
                break;
        }

        // The nested list gets its layout manager, adapter and the shared pool on every bind,
        // since the holder may have shown another order before.
        holder.itemsList.setHasFixedSize(true);
        holder.itemsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        holder.itemsList.setAdapter(summaryProductAdapter);
        holder.itemsList.setRecycledViewPool(viewPool);


    }

    @NonNull
    @Override
    public OrderSummaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root layout parameters of the item layout, which
        // is why full-width, wrap-height parameters are set explicitly below.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_o_s_list, null);
        OrderSummaryViewHolder orderSummaryViewHolder = new OrderSummaryViewHolder(itemView);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return orderSummaryViewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return orders != null ? orders.size() : 0;
    }

    @SuppressLint("RestrictedApi")
    class OrderSummaryViewHolder extends RecyclerView.ViewHolder {
        TextView customerNameText;
        TextView customerPhoneText;
        TextView orderTimeText;
        TextView discountText;
        TextView subtotalText;
        TextView taxText;
        TextView totalText;
        TextView descriptionText;
        TextView paymentStatusText;
        TextView totalReceivedText;
        CardView menuButton;
        RecyclerView itemsList;
        LinearLayout summaryView;
        ConstraintLayout customerLayout;

        OrderSummaryViewHolder(View itemView) {
            super(itemView);
            paymentStatusText = itemView.findViewById(R.id.osPaymentStatus);
            customerLayout = itemView.findViewById(R.id.osCustomerLayout);
            customerNameText = itemView.findViewById(R.id.osCustomerName);
            customerPhoneText = itemView.findViewById(R.id.osCustomerPhone);
            discountText = itemView.findViewById(R.id.orderDiscountText);
            orderTimeText = itemView.findViewById(R.id.orderTime);
            descriptionText = itemView.findViewById(R.id.orderDescription);
            subtotalText = itemView.findViewById(R.id.orderSubTotal);
            taxText = itemView.findViewById(R.id.orderSalesTax);
            totalText = itemView.findViewById(R.id.orderTotalAmount);
            menuButton = itemView.findViewById(R.id.os_menu_button);
            itemsList = itemView.findViewById(R.id.o_s_rv_list);
            ConstraintLayout headerLayout = itemView.findViewById(R.id.os_details_layout);
            summaryView = itemView.findViewById(R.id.orderSumView);
            totalReceivedText = itemView.findViewById(R.id.orderTotalReceived);


            menuButton.setOnClickListener(view ->
                    showOptionsMenu()
            );

            // A tap on the card body only logs subtotal, discount and total, one per line, under
            // the tag NumbersOfOS.
            summaryView.setOnClickListener(view -> Log.d("NumbersOfOS", orders.get(getAdapterPosition()).getOrderSubtotal() + "\n" + orders.get(getAdapterPosition()).getOrderDiscount() + "\n" + orders.get(getAdapterPosition()).getOrderTotalPrice()));

        }

        private void showOptionsMenu() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);


            // Menu indexes follow the os_menu_items array: 0 shares, 1 prints a snapshot of the
            // card body, 2 sets the payment status, 3 changes the amount received, and any other
            // index asks to delete.
            builder.setItems(R.array.os_menu_items, (dialogInterface, i) -> {
                if (i == 0) {
                    shareSummary(orders.get(getAdapterPosition()));
                } else if (i == 1) {
                    printSummary(captureView(summaryView));
                } else if (i == 2) {
                    showPaymentStatusDialog(orders.get(getAdapterPosition()));
                } else if (i == 3) {
                    showUpdateReceivedDialog(orders.get(getAdapterPosition()));
                } else {
                    confirmDelete(orders.get(getAdapterPosition()));
                }
            });
            builder.create().show();
        }


        private void confirmDelete(final OrderSummary summary) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // The message joins two strings with a space; deletion runs only after yes is chosen.
            builder.setMessage(context.getString(R.string.delete_transaction_record) + " " + context.getString(R.string.deletedOsRecord));
            builder.setNegativeButton(context.getString(R.string.no), (dialogInterface, i) -> dialogInterface.dismiss());
            builder.setPositiveButton(context.getString(R.string.yes), (dialogInterface, i) -> deleteSummary(summary));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        @SuppressLint("SetTextI18n")
        private void showUpdateReceivedDialog(final OrderSummary summary) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_update_quantity);

            TextView warningMessage = dialog.findViewById(R.id.dialogMessage1);
            warningMessage.setText(context.getString(R.string.updateAmountReceived));
            final EditText updateText = dialog.findViewById(R.id.updateQuantity);
            TextView cancel = dialog.findViewById(R.id.alertCancel);
            TextView update = dialog.findViewById(R.id.alertSubmit);
            update.setText(context.getString(R.string.update));

            cancel.setOnClickListener(view -> dialog.dismiss());

            update.setOnClickListener(view -> {
                // Empty input counts as 0 received; text that is not a number shows a toast and
                // keeps the dialog open.
                double total = 0;
                if (!updateText.getText().toString().equals("") && !updateText.getText().toString().isEmpty()) {
                    try {
                        total = Double.parseDouble(updateText.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(context, context.getString(R.string.check_the_entered_number), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Computed from the stored received amount before it is overwritten below, so it
                // is the change to apply to the money account: 40 received and 70 entered gives
                // 30, while 20 entered gives -20.
                double difference = total - orders.get(getAdapterPosition()).getTotalReceived();

                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                FirebaseFirestore database = FirebaseFirestore.getInstance();

                // The amount must lie between 0 and the order total inclusive, and a user must be
                // signed in; otherwise the same too-large toast is shown and nothing is written.
                if (user != null && total <= summary.getOrderTotalPrice() && total >= 0) {
                    // Field "tr" of the order's OrderHistory document takes the new received
                    // amount.
                    database.collection("UserData")
                            .document(user.getUid())
                            .collection("OrderHistory")
                            .document(summary.getOrderID())
                            .update("tr", total);


                    // The account read is asynchronous; the updater gets the difference and total
                    // fixed here, so the local change below does not affect it.
                    if (summary.isSavedToMoneyAccount()) {
                        FirebaseDatabase.getInstance().getReference().child(user.getUid()).child("MoneyAccount").child("1").addListenerForSingleValueEvent(new MoneyAccountReceiptUpdater(OrderSummaryViewHolder.this, difference, database, user, summary, total));
                    }

                    // The local copy is changed and the row is rebound right away, without waiting
                    // for the writes to finish.
                    orders.get(getAdapterPosition()).setTotalReceived(total);
                    notifyItemChanged(getAdapterPosition());
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, context.getString(R.string.amountBiggerThanTotal), Toast.LENGTH_LONG).show();
                }
            });

            dialog.show();

        }

        private void showPaymentStatusDialog(final OrderSummary summary) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_update_payment_status);

            TextView cancelButton = dialog.findViewById(R.id.cancelStatusButton);
            TextView updateButton = dialog.findViewById(R.id.updateStatusButton);

            final Spinner spinnerOfStatus = dialog.findViewById(R.id.statusSpinner);

            // Spinner entries come from payment_status_items, and the chosen position is stored
            // directly as the payment status code.
            String[] types_array = context.getResources().getStringArray(R.array.payment_status_items);

            List<String> paymentStatuses = new ArrayList<>(Arrays.asList(types_array));

            // Drop-down rows are forced to black text; the closed spinner keeps the default item
            // layout.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, paymentStatuses) {
                @NonNull
                @Override
                public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                    View mView = super.getDropDownView(position, convertView, parent);
                    TextView mTextView = (TextView) mView;
                    mTextView.setTextColor(Color.BLACK);

                    return mView;
                }
            };


            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerOfStatus.setAdapter(dataAdapter);
            // The spinner always opens on the first entry, not on the order's current status.
            spinnerOfStatus.setSelection(0);

            cancelButton.setOnClickListener(view -> dialog.dismiss());

            updateButton.setOnClickListener(view -> {

                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                FirebaseFirestore database = FirebaseFirestore.getInstance();

                // Remote writes need a signed-in user; the local status change further down
                // happens either way.
                if (user != null) {

                    // Field "ps" of the order's OrderHistory document takes the chosen position.
                    database.collection("UserData")
                            .document(user.getUid())
                            .collection("OrderHistory")
                            .document(summary.getOrderID())
                            .update("ps", spinnerOfStatus.getSelectedItemPosition());

                    // Position 0 means fully paid: field "a" of the order's
                    // MoneyAccountTransactions document and field "tr" of its OrderHistory
                    // document both become the order total.
                    if (spinnerOfStatus.getSelectedItemPosition() == 0) {

                        database.collection("UserData")
                                .document(user.getUid())
                                .collection("MoneyAccountTransactions")
                                .document(summary.getOrderID())
                                .update("a", summary.getOrderTotalPrice());


                        database.collection("UserData")
                                .document(user.getUid())
                                .collection("OrderHistory")
                                .document(summary.getOrderID())
                                .update("tr", summary.getOrderTotalPrice());


                        // For orders saved to the money account, MoneyAccountDifferenceUpdater
                        // adds the total minus the locally held received amount, which this dialog
                        // leaves unchanged, so an order with a total of 100 and 40 received
                        // credits 60.
                        if (summary.isSavedToMoneyAccount()) {
                            FirebaseDatabase.getInstance().getReference().child(user.getUid()).child("MoneyAccount").child("1").addListenerForSingleValueEvent(new MoneyAccountDifferenceUpdater(OrderSummaryViewHolder.this, summary, user, OrderSummaryAdapter.this));

                        }
                    }
                }

                // The local status is set and the row rebound once the remote writes are queued,
                // without waiting for them to finish.
                orders.get(getAdapterPosition()).setPaymentStatus(spinnerOfStatus.getSelectedItemPosition());

                notifyItemChanged(getAdapterPosition());

                dialog.dismiss();
            });

            dialog.show();
        }

        private Bitmap captureView(View v) {
            // The bitmap has the view's current size, so the view must already be laid out;
            // Bitmap.createBitmap rejects a zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable bgDrawable = v.getBackground();
            // The background is painted first, or plain white when there is none, so transparent
            // parts of the card print white; the view then draws over it.
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            v.draw(canvas);

            return bitmap;
        }

        private void shareSummary(OrderSummary summaryOfOrder) {


            // Both arrays are indexed by codes stored on the order, so the payment status and each
            // product's amount type must fall inside them.
            String[] types_array = context.getResources().getStringArray(R.array.payment_status_items);
            String[] unitTypes = context.getResources().getStringArray(R.array.amount_types);
            StringBuilder productTexts = new StringBuilder();
            productTexts.append("\n").append(context.getString(R.string.orderedProducts)).append("\n").append("---------------------------").append("\n");

            // Each product adds its name, its quantity with unit, its total and its tax, then a
            // dashed divider line.
            for (SummaryProduct product : summaryOfOrder.getOrderedProducts()) {
                productTexts.append(context.getString(R.string.prdctName))
                        .append(":")
                        .append("\t\t")
                        .append(product.getName())
                        .append("\n")
                        .append(product.getSoldQuantity())
                        .append(" ")
                        .append(unitTypes[product.getAmountType()])
                        .append("\n")
                        .append(context.getString(R.string.total)).append(":")
                        .append("\t\t").append(product.getTotalPrice())
                        .append("\n")
                        .append(context.getString(R.string.tax))
                        .append(":")
                        .append("\t\t")
                        .append(product.getTaxAmount())
                        .append("\n")
                        .append("---------------------------")
                        .append("\n");
            }

            // Order amounts are appended as raw doubles rather than through formatCurrency, so
            // 12.5 stays 12.5 with no currency sign.
            String shareBody = productTexts + context.getString(R.string.subTotal) +
                    ":" + "\t" + summaryOfOrder.getOrderSubtotal() + "\n"
                    + context.getString(R.string.tax) + ":" + "\t" + summaryOfOrder.getOrderTaxTotal() + "\n"
                    + context.getString(R.string.addDiscount) + ":" + "\t" + summaryOfOrder.getOrderDiscount() + "\n"
                    + context.getString(R.string.total) + ":" + "\t" + summaryOfOrder.getOrderTotalPrice() + "\n\n";

            // Customer, payment status and description are added only for orders that have a
            // customer name.
            if (summaryOfOrder.getCustomerName() != null) {
                shareBody += context.getString(R.string.customer) + ":" + "\t" + summaryOfOrder.getCustomerName() + "\n"
                        + context.getString(R.string.paymentStatus) + ":" + "\t" + types_array[summaryOfOrder.getPaymentStatus()] + "\n"
                        + context.getString(R.string.description) + ":" + "\t" + summaryOfOrder.getOrderDescription() + "\n";
            }

            if (summaryOfOrder.getOrderTime() != null)
                shareBody += context.getString(R.string.date) + ":" + "\t" + summaryOfOrder.getOrderTime().toString() + " " + summaryOfOrder.getOrderTime() + "\n";


            // The text ends with a line saying where the app can be found, built from the
            // application package name.
            shareBody += "\n\n" + context.getString(R.string.order_summary_created_by_us) + ":\n" + "https://play.google.com/store/apps/details?id=" + GlobalVariables.getAppContext().getPackageName();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.orderedProducts));
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sendIntent.setType("text/plain");
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_order_history)));
        }


        private void printSummary(Bitmap viewBitmap) {

            PrintHelper printHelper = new PrintHelper(context);
            // Fit mode scales the whole card image onto the page without cropping.
            printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);


            printHelper.printBitmap(context.getString(R.string.title_order_Summary), viewBitmap);
        }


        /**
         * Deletes remotely only when a user is signed in, but always removes the order from both
         * the activity's static orderSummaries list and this adapter's list.
         */
        private void deleteSummary(OrderSummary summary) {

            FirebaseFirestore database = FirebaseFirestore.getInstance();
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            if (user != null) {
                database.collection("UserData").document(user.getUid()).collection("OrderHistory").document(summary.getOrderID()).delete();
            }

            // List.remove(Object) drops the first element equal to the summary, so removal relies
            // on OrderSummary's equals.
            OrderSummariesActivity.orderSummaries.remove(summary);
            orders.remove(summary);
            // getAdapterPosition still gives the removed row's place here, since RecyclerView
            // learns of the removal only from this call.
            notifyItemRemoved(getAdapterPosition());
        }

    }

    /**
     * Method To Format Currency
     */
    private String formatCurrency(double value) {
        // The value is first rounded to two decimals with ASCII digits and '.' as the separator,
        // so parseDouble reads it back in any locale. It is then formatted with the device currency. For example,
        // 3.14159 becomes "3.14" and then "$3.14" under a US locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
        symbols.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("0.00", symbols);
        String formattedValue = df.format(value);

        NumberFormat currencyInstance = NumberFormat.getCurrencyInstance();
        try {
            formattedValue = currencyInstance.format(Double.parseDouble(formattedValue));
        } catch (NumberFormatException e) {
            return "" + Double.parseDouble(formattedValue);
        }

        return formattedValue;
    }

}
