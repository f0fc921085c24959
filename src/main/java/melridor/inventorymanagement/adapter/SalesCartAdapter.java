/*
 * Shows the sales cart as a RecyclerView list of Product rows and lets each row change its cart
 * quantity or unit price, or leave the cart. onBindViewHolder copies a product's name, stock
 * quantity, barcode, prices and image into a SalesCartViewHolder. The holder's constructor wires
 * buttons and dialogs that look up the product by adapter position when tapped. Each edit is
 * posted to the main looper, changes the Product and the row's own text views, and calls
 * SalesActivity.updateTotals; removal instead notifies the adapter.
 */
package melridor.inventorymanagement.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import melridor.inventorymanagement.Pojo.Product;
import melridor.inventorymanagement.R;
import melridor.inventorymanagement.SalesActivity;
import melridor.inventorymanagement.Utils.GlobalVariables;

public class SalesCartAdapter extends RecyclerView.Adapter<SalesCartAdapter.SalesCartViewHolder> {
    /**
     * Rows index straight into this list by position. The constructor keeps the caller's
     * reference, so changes to the list show only after a notify call such as the
     * notifyItemRemoved in the delete button.
     */
    private ArrayList<Product> products;
    /**
     * Used only by each holder's currencies initializer; binding and the dialogs use the holder's
     * own view context.
     */
    private Context context;

    public SalesCartAdapter(Context context, ArrayList<Product> products) {
        this.products = products;
        this.context = context;
    }

    @Override
    public SalesCartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_sale_page, parent, false);
        // The holder is an inner class, so it reaches this adapter's list and context directly.
        return new SalesCartViewHolder(view, this);

    }

    @Override
    public void onBindViewHolder(final SalesCartViewHolder holder, final int position) {
        Product product = products.get(position);
        // Shows the stock quantity from getQuantity with the pieces label, so 12 becomes "12
        // pieces"; the cart quantity goes to cartQuantityText below.
        String qnt = product.getQuantity() + " " + holder.context.getString(R.string.pieces);
        holder.nameText.setText(product.getName());

        // Both price texts are the currency symbol at index getPriceCurrency followed by the raw
        // double, so a symbol "$" and a price of 2.5 show as "$2.5".
        String pPrice = holder.currencies[product.getPriceCurrency()] + product.getCartItemPrice();
        holder.perItemPrice.setText(pPrice);

        holder.quantityText.setText(qnt);
        holder.barcodeText.setText(product.getBarcode());
        String totalPriceWithCurr = holder.currencies[product.getPriceCurrency()] + product.getCartItemTotalPrice();
        holder.totalPriceText.setText(totalPriceWithCurr);
        holder.cartQuantityText.setText(String.valueOf(product.getCartItemQuantity()));

        // Both branches set visibility, so a recycled row does not keep another product's barcode
        // state.
        if(product.getBarcode().isEmpty()){
            holder.barcodeIcon.setVisibility(View.GONE);
            holder.barcodeText.setVisibility(View.GONE);
        } else {
            holder.barcodeIcon.setVisibility(View.VISIBLE);
            holder.barcodeText.setVisibility(View.VISIBLE);
        }
        // A null or empty URL shows the noimage drawable.
        if(product.getImageUrl() != null){

            if(!product.getImageUrl().equals("")){
                Glide.with(holder.itemImage.getContext())
                        .load(product.getImageUrl())
                        .into(holder.itemImage);
            } else {
                // Clearing cancels any Glide load still pending for this reused ImageView, so a
                // late result cannot replace the noimage drawable.
                Glide.with(holder.itemImage.getContext()).clear(holder.itemImage);
                holder.itemImage.setImageResource(R.drawable.noimage);
            }
        }else {
            holder.itemImage.setImageResource(R.drawable.noimage);
        }

    }


    @Override
    public int getItemCount() {
        return products.size();
    }



    /**
     * Inner rather than static, so its listeners read the adapter's products list at tap time
     * through getAdapterPosition instead of holding a product from bind time.
     */
    class SalesCartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView barcodeIcon, itemImage;
        private final TextView perItemPrice, quantityText, nameText, barcodeText;
        TextView cartQuantityText;
        private Context context;
        final TextView totalPriceText;
        /**
         * Loaded once per holder from the adapter's context, then indexed with each product's
         * getPriceCurrency.
         */
        String[] currencies = SalesCartAdapter.this.context.getResources().getStringArray(R.array.currencies);



        /**
         * Reuses the dialog_update_quantity layout, replacing its title and message with price
         * texts, and on submit sets the cart item price.
         */
        private void showPriceDialog(){
            final Dialog dialog = new Dialog(itemView.getRootView().getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_update_quantity);

            TextView message = dialog.findViewById(R.id.textView10);
            TextView subMessage = dialog.findViewById(R.id.dialogMessage1);

            message.setText(context.getString(R.string.new_price));
            subMessage.setText(context.getString(R.string.enter_new_price));

            Button cancel = dialog.findViewById(R.id.alertCancel);
            Button submit = dialog.findViewById(R.id.alertSubmit);
            EditText updatedPrice = dialog.findViewById(R.id.updateQuantity);


            // Empty input does nothing and leaves the dialog open. A negative price, or text that
            // is not a number, shows a toast and keeps the dialog open. Zero is accepted.
            submit.setOnClickListener(view -> {
                Product product = products.get(getAdapterPosition());
                Handler handler1 = new Handler(Looper.getMainLooper());
                if(!updatedPrice.getText().toString().equals("")){
                    double newPrice;
                    try {
                        newPrice = Double.parseDouble(updatedPrice.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(itemView.getRootView().getContext(), R.string.enter_valid_value, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(newPrice < 0.0){
                        Toast.makeText(itemView.getRootView().getContext(), R.string.enter_valid_value, Toast.LENGTH_SHORT).show();
                    }else{
                        // The update is posted, so the dismiss below runs first and the price
                        // changes only after this click handler returns. The runnable then sleeps
                        // 300 ms on the main thread before editing.
                        handler1.post(() -> {
                            try {
                                Thread.sleep(300);

                                Product currentProduct = products.get(getAdapterPosition());
                                currentProduct.setCartItemPrice(newPrice);

                                String totalPrice = currencies[product.getPriceCurrency()] + product.getCartItemTotalPrice();
                                // The unit text comes straight from the parsed value, and a double
                                // always prints with a decimal point: input 4 with a "$" symbol
                                // shows "$4.0".
                                String unitPrice = currencies[product.getPriceCurrency()] + newPrice;
                                perItemPrice.setText(unitPrice);
                                totalPriceText.setText(totalPrice);
                                SalesActivity.updateTotals();


                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        });
                        dialog.dismiss();
                    }

                }
            });
            cancel.setOnClickListener(view -> dialog.dismiss());

            dialog.show();
        }

        /**
         * Uses the same layout as the price dialog but keeps its default texts, and on submit sets
         * the cart quantity from the typed number. Empty input does nothing.
         */
        private void showQuantityDialog(){
            final Dialog dialog = new Dialog(itemView.getRootView().getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_update_quantity);

            Button cancel = dialog.findViewById(R.id.alertCancel);
            Button submit = dialog.findViewById(R.id.alertSubmit);
            EditText updatedQuantity = dialog.findViewById(R.id.updateQuantity);


            submit.setOnClickListener(view -> {
                Product product = products.get(getAdapterPosition());
                Handler handler = new Handler(Looper.getMainLooper());
                if(!updatedQuantity.getText().toString().equals("")){
                    double newQuantity;
                    try {
                        newQuantity = Double.parseDouble(updatedQuantity.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(itemView.getRootView().getContext(), R.string.enter_valid_value, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only positive values are accepted, unlike the price dialog, which accepts
                    // zero. After the update is posted the dialog is dismissed before the update
                    // runs.
                    if (newQuantity > 0.0){
                        handler.post(() -> {
                            try {
                                Thread.sleep(400);
                                product.setCartItemQuantity(newQuantity);
                                String totalPrice;
                                cartQuantityText.setText(String.valueOf(product.getCartItemQuantity()));
                                SalesActivity.updateTotals();
                                totalPrice = currencies[product.getPriceCurrency()] + product.getCartItemTotalPrice();
                                totalPriceText.setText(totalPrice);


                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        });
                        dialog.dismiss();
                    }else if(newQuantity <= 0.0) {
                        Toast.makeText(itemView.getRootView().getContext(), R.string.check_description, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context, context.getString(R.string.fill_fields), Toast.LENGTH_LONG).show();
                    }
                }
            });
            cancel.setOnClickListener(view -> dialog.dismiss());

            dialog.show();
        }



        /**
         * Finds the row's views and wires every control once. Each listener looks up its product
         * by getAdapterPosition when tapped, so a recycled holder acts on whichever product it
         * shows at that moment.
         */
        private SalesCartViewHolder(View view, SalesCartAdapter adapter) {
            super(view);
            this.barcodeIcon = view.findViewById(R.id.spItemBarcodeIcon);
            this.itemImage = view.findViewById(R.id.spItemImage);
            this.perItemPrice = view.findViewById(R.id.spPerItemPrice);
            this.quantityText = view.findViewById(R.id.spQuantity);
            this.nameText = view.findViewById(R.id.spItemName);
            this.barcodeText = view.findViewById(R.id.spItemBarcode);
            CardView deleteCartItemBtn = view.findViewById(R.id.removeCartButtonCard);
            ImageView cartIncrBtn = view.findViewById(R.id.increaseQt);
            ImageView cartDecrBtn = view.findViewById(R.id.decreaseQt);
            this.totalPriceText = view.findViewById(R.id.itemCartTotalPrice);
            cartQuantityText = view.findViewById(R.id.cartQuantityTextView);
            context = view.getContext();

            perItemPrice.setOnClickListener(view1 -> showPriceDialog());

            cartDecrBtn.setOnClickListener(view1 -> {

                Product product = products.get(getAdapterPosition());

                // The minus button refuses at 1.0 or below, so it never takes a quantity of 1 any
                // lower, although the quantity dialog can still set values such as 0.5.
                if (product.getCartItemQuantity() <= 1.0) {
                    Toast.makeText(context, R.string.least_quantity_warning, Toast.LENGTH_SHORT).show();
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The task runs on the main looper after this click returns and sleeps 150 ms
                    // there before editing.
                    handler.post(new DecreaseQuantityTask(this, product));
                }
            });

            cartIncrBtn.setOnClickListener(view1 -> {
                Product product = products.get(getAdapterPosition());
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new IncreaseQuantityTask(this, product));
            });

            cartQuantityText.setOnClickListener(view1 -> showQuantityDialog());

            deleteCartItemBtn.setOnClickListener(view1 -> {

                Handler handler = new Handler(Looper.getMainLooper());
                // Deletion waits 400 ms on the main thread, then reads the product at the holder's
                // current position.
                handler.post(() -> {
                    try {
                        Thread.sleep(400);
                        // Removes the product from GlobalVariables.products, the list this adapter
                        // shows, and tells the adapter. It then refreshes the activity totals and the
                        // empty-cart view.
                        Product deletedProduct = products.get(getAdapterPosition());
                        GlobalVariables.products.remove(deletedProduct);
                        notifyItemRemoved(getAdapterPosition());
                        // The holder's context field is replaced by the tapped view's context
                        // before the toast is shown.
                        context = view1.getContext();
                        Toast.makeText(context, deletedProduct.getName() + " " + context.getString(R.string.removed_from_cart), Toast.LENGTH_SHORT).show();
                        SalesActivity.updateTotals();
                        SalesActivity.updateEmptyCartView();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                });
            });
        }


        @Override
        public void onClick(View view) {

        }
    }

}
