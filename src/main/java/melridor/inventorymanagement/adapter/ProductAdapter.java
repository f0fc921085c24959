/*
 * Shows a list of products as cards in a RecyclerView and turns each card's buttons into stock
 * operations on the signed-in user's data. ProductAdapter binds each Product to a row, colouring
 * its quantity by stock level. Each ProductViewHolder reads the product at its current adapter
 * position when clicked. From there it can add the product to the shared cart in
 * GlobalVariables.products, open the editor, delete it after two confirmations, move stock to
 * another warehouse, or record stock in and out. Product records are written to the Realtime
 * Database under the user id, and every stock in or out entry goes to Firestore before the
 * quantity is changed.
 */
package melridor.inventorymanagement.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import melridor.inventorymanagement.Pojo.Product;
import melridor.inventorymanagement.Pojo.StockTransaction;
import melridor.inventorymanagement.Pojo.Warehouse;
import melridor.inventorymanagement.ProductEditorActivity;
import melridor.inventorymanagement.R;
import melridor.inventorymanagement.Utils.GlobalVariables;

/**
 * Binds products to rows of item_product_list; the list it shows is whatever list object it was
 * last given.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    /**
     * The caller's list object itself, not a copy, so sortProducts reorders the caller's list too;
     * holders index into it with getAdapterPosition.
     */
    private ArrayList<Product> productList;
    private Activity activity;

    public ProductAdapter(Activity act, ArrayList<Product> prdList, String warehouseID) {

        this.productList = prdList;
        this.activity = act;

    }

    /**
     * Sorts in place by Product's own natural ordering, then redraws every row because positions
     * may all have changed.
     */
    public void sortProducts() {
        Collections.sort(productList);
        notifyDataSetChanged();
    }

    @Override
    public ProductAdapter.ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list, parent, false);
        return new ProductViewHolder(listItemView, this);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        Product currProduct = productList.get(position);

        // getAmountType is used as an index into the amount_types string array, so it must be
        // between 0 and that array's length minus one or binding throws.
        String amountType = holder.amountTypes[currProduct.getAmountType()];
        String quan = currProduct.getQuantity() + " " + amountType + " " + holder.context.getText(R.string.pieces);

        // Red when below one unit, orange when at or below the alert value, black otherwise. For
        // example, 0.5 is red, 3 with an alert of 5 is orange, and 6 with an alert of 5 is black.
        if(currProduct.getQuantity() < 1.0){
            Log.d("BindViewRed",currProduct.getName() + " has " + currProduct.getQuantity() + " and "+ currProduct.getLowQuantityAlertValue());
            holder.quantityView.setTextColor(Color.RED);

        } else if(currProduct.getQuantity() <= currProduct.getLowQuantityAlertValue()) {
            Log.d("BindViewOrange",currProduct.getName() + " has " + currProduct.getQuantity() + " and "+ currProduct.getLowQuantityAlertValue());

            amountType = holder.amountTypes[currProduct.getAmountType()];
            quan = currProduct.getQuantity() + " " + amountType + " " + holder.context.getText(R.string.pieces);
            holder.quantityView.setTextColor(activity.getResources().getColor(R.color.orange));
        } else {
            Log.d("BindViewDefault",currProduct.getName() + " has " + currProduct.getQuantity() + " and "+ currProduct.getLowQuantityAlertValue());

            holder.quantityView.setTextColor(Color.BLACK);

        }

        if (currProduct.getName() != null) {
            holder.nameView.setText(currProduct.getName());
        }

        // Currency symbol and price are joined with no separator, indexing currencies by
        // getPriceCurrency the same way amount types are indexed.
        String selPrice = holder.currencies[currProduct.getPriceCurrency()] + currProduct.getPerSellingPrice();

        holder.priceView.setText(selPrice);
        holder.quantityView.setText(quan);

        // Barcode and stock code are emptied when missing, so a reused row never keeps another
        // product's codes. The name is only set when present.
        if (currProduct.getBarcode() != null && !currProduct.getBarcode().equals("")) {
            holder.barcodeView.setText(currProduct.getBarcode());
        } else holder.barcodeView.setText("");

        if (currProduct.getStockCode() != null && !currProduct.getStockCode().equals("")) {
            holder.stockCodeView.setText(currProduct.getStockCode());
        } else holder.stockCodeView.setText("");

        // With no URL the image view is left untouched; the isFinishing check avoids starting a
        // Glide load tied to an activity that is closing.
        if (currProduct.getImageUrl() != null) {
            if (!activity.isFinishing())
                Glide.with(activity).load(currProduct.getImageUrl()).placeholder(R.drawable.noimage).error(R.drawable.noimage).into(holder.productImage);
        }

    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    /**
     * Swaps in a new list object; later sorts act on this one, not on the list given to the
     * constructor.
     */
    public void setProducts(ArrayList<Product> productList) {
        this.productList = productList;
        notifyDataSetChanged();

    }

    /**
     * Ids follow position, not product identity, so after a sort the same id can name a different
     * product.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the position it
     * was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Inner, not static, so every click handler reads the adapter's current productList directly.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView productImage;
        final TextView nameView;
        final TextView priceView;
        final TextView quantityView;
        final TextView deleteButton;
        final TextView moveButton;
        final TextView stockEntryButton;
        final TextView barcodeView;
        final TextView stockCodeView;
        private DatabaseReference databaseReference;
        /**
         * Captured once when the holder is built; every database path below starts with it.
         */
        private String userId;
        String[] amountTypes;
        String[] currencies;
        /**
         * Starts as the item view's context and is replaced by the clicked view's context on cart
         * and row clicks; dialogs and toasts read their strings from it.
         */
        private Context context;


        ProductViewHolder(View itemView, ProductAdapter adapter) {
            super(itemView);
            ConstraintLayout listItemLayout = itemView.findViewById(R.id.listItem);
            productImage = itemView.findViewById(R.id.listImage);
            priceView = itemView.findViewById(R.id.priceView);
            quantityView = itemView.findViewById(R.id.quantityView);
            nameView = itemView.findViewById(R.id.nameView);
            CardView addToCartButton = itemView.findViewById(R.id.addToCartButton);
            deleteButton = itemView.findViewById(R.id.deleteProduct);
            moveButton = itemView.findViewById(R.id.moveProduct);
            stockEntryButton = itemView.findViewById(R.id.stockEntry);
            barcodeView = itemView.findViewById(R.id.listItemBarcode);
            stockCodeView = itemView.findViewById(R.id.itemStockCode);
            context = itemView.getContext();
            // The signed-in user is looked up per holder, so rows built after a sign-in change use
            // the new id.
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            databaseReference = FirebaseDatabase.getInstance().getReference();
            FirebaseUser currentUser = mAuth.getCurrentUser();
            if (currentUser != null) {
                userId = currentUser.getUid();
            }
            listItemLayout.setOnClickListener(this);
            // Loaded once per holder and read by onBindViewHolder to turn numeric codes into
            // labels.
            amountTypes = context.getResources().getStringArray(R.array.amount_types);
            currencies = context.getResources().getStringArray(R.array.currencies);
            addToCartButton.setOnClickListener(view -> {
                // The position is read at click time, so the product matches the row as it is now,
                // not as it was when the listener was set.
                final Product product = productList.get(getAdapterPosition());
                // Only a product newly added gets the selling price and a quantity of 1; one
                // already in the cart keeps its row. Membership is decided by Product equality
                // (same product id in the same warehouse) through contains.
                context = view.getContext();
                if (GlobalVariables.products.contains(product)) {
                    Snackbar.make(itemView, product.getName() + " " + view.getRootView().getContext().getString(R.string.already_added), Snackbar.LENGTH_SHORT).show();
                } else {
                    product.setCartItemPrice(product.getPerSellingPrice());
                    product.setCartItemQuantity(1.0);
                    GlobalVariables.products.add(product);
                    Snackbar.make(itemView, product.getName() + " " + view.getRootView().getContext().getString(R.string.added_to_cart), Snackbar.LENGTH_SHORT).show();
                }
            });

            // The position is captured here and passed through both confirmation dialogs
            // unchanged, so deleteProduct reads whatever product is at that index when the second
            // Yes is tapped.
            deleteButton.setOnClickListener(view -> showDeleteProductDialog(getAdapterPosition()));

            moveButton.setOnClickListener(view -> showStockMovementDialog());

            stockEntryButton.setOnClickListener(view -> showStockIODialog());

            // The image dialog opens only for a non-empty URL, checked in showFullPicture.
            productImage.setOnClickListener(v -> {
                String url = productList.get(getAdapterPosition()).getImageUrl();
                showFullPicture(url);
            });
        }

        /**
         * Lets the user pick a target warehouse and amount, then hands both to transferStock.
         */
        private void showStockMovementDialog() {
            final Product prd = productList.get(getAdapterPosition());
            final Dialog d = new Dialog(itemView.getRootView().getContext());
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.dialog_stock_movement);
            TextView dialogYesButton = d.findViewById(R.id.movementDialogYesButton);
            TextView dialogNoButton = d.findViewById(R.id.movementDialogNoButton);
            final EditText editText_quantity = d.findViewById(R.id.movementQuantity);
            final Spinner warehouse_spinner = d.findViewById(R.id.warehouse_spinner);
            final TextView warehouseText = d.findViewById(R.id.warehouseText);

            // Fills the spinner asynchronously; until that read returns the spinner has no items
            // to select.
            populateWarehouseSpinner(warehouse_spinner, prd.getWarehouseID(), warehouseText);

            dialogYesButton.setOnClickListener(v -> {
                // warehouseText changes only when the spinner reports a selection, so an empty
                // value means no warehouse has been picked yet.
                if (!warehouseText.getText().toString().equals("") &&
                        !editText_quantity.getText().toString().equals("")) {
                    // The spinner's items are Warehouse objects built in populateWarehouseSpinner,
                    // which makes the cast hold.
                    Warehouse warehouse = (Warehouse) warehouse_spinner.getSelectedItem();
                    double quantityToMove = 0;
                    try {
                        // Input that does not parse, such as "1,5", moves nothing and keeps the
                        // dialog open.
                        quantityToMove = Double.parseDouble(editText_quantity.getText().toString());
                    } catch (Exception e) {
                        Log.d("ProductAdapter", "Stock movement double parse exception");
                        Snackbar.make(v, R.string.check_the_entered_number, Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    // The dialog closes as soon as the transfer is started, without waiting for
                    // either database write.
                    transferStock(prd, quantityToMove, warehouse.getId(), warehouseText);
                    d.dismiss();
                } else {
                    Snackbar.make(v, R.string.must_fill_fields, Snackbar.LENGTH_SHORT).show();
                }
            });
            dialogNoButton.setOnClickListener(view -> d.dismiss());
            d.show();
        }

        // First confirmation step; a second dialog asks again before deleting.
        private void showDeleteProductDialog(final int position) {
            final Dialog d = new Dialog(itemView.getRootView().getContext());
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.dialog_exit);
            final TextView dialogText = d.findViewById(R.id.exitDialogText);
            TextView dialogNoButton = d.findViewById(R.id.exitDialogNoButton);
            TextView dialogYesButton = d.findViewById(R.id.exitDialogYesButton);
            dialogNoButton.setText(context.getResources().getString(R.string.no));
            dialogYesButton.setText(context.getResources().getString(R.string.yes));
            dialogText.setText(context.getResources().getString(R.string.delete_product_dialog_msg));
            // The Yes button opens the second dialog and closes this one; nothing is deleted at
            // this step.
            dialogYesButton.setOnClickListener(v -> {
                showDeleteConfirmDialog(position);
                d.dismiss();
            });

            dialogNoButton.setOnClickListener(view -> d.dismiss());
            d.show();
        }

        /**
         * Builds the stock in and out dialog for the product at the clicked position; the input
         * and output buttons share its quantity, description and checkbox fields.
         */
        void showStockIODialog() {
            final Product prd = productList.get(getAdapterPosition());
            final Dialog d = new Dialog(itemView.getRootView().getContext());
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.dialog_stock_io);

            Button dialogInputButton = d.findViewById(R.id.dialog_input);
            Button dialogOutputButton = d.findViewById(R.id.dialog_output);
            EditText editText_desc = d.findViewById(R.id.stock_desc_editText);
            EditText editText_quantity = d.findViewById(R.id.stock_quantity_editText);
            CheckBox checkBoxReturned = d.findViewById(R.id.returnedCheckBox);
            CheckBox checkBoxDamaged = d.findViewById(R.id.damagedCheckBox);
            ProgressBar progressBar = d.findViewById(R.id.dialog_stock_progress);
            ConstraintLayout dialogMainLayout = d.findViewById(R.id.stock_dialog_layout);
            // Stock input is handled by ProductUpdateClickListener, which gets this holder and the
            // dialog's views; only the output path is written inline.
            dialogInputButton.setOnClickListener(new ProductUpdateClickListener(this, editText_quantity, dialogMainLayout, progressBar, prd, editText_desc, checkBoxDamaged, checkBoxReturned, d));

            dialogOutputButton.setOnClickListener(view -> {
                // An empty field shows a message and leaves the dialog open.
                if (!editText_quantity.getText().toString().equals("")){
                    // A quantity that does not parse is refused before anything is written.
                    try {
                        Double.parseDouble(editText_quantity.getText().toString());
                    } catch (NumberFormatException e) {
                        Snackbar.make(view, R.string.check_the_entered_number, Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    // The form is hidden behind the progress bar while the writes are issued.
                    dialogMainLayout.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    // The history entry is saved before the quantity changes. It parses the
                    // quantity itself.
                    saveStockTransaction(prd, editText_desc.getText().toString(), false, editText_quantity.getText().toString(), checkBoxDamaged.isChecked(), checkBoxReturned.isChecked());

                    // The whole product object is written back, so the stored node takes every
                    // field of the in-memory product, not only its quantity.
                    prd.reduceQuantity(Double.parseDouble(editText_quantity.getText().toString()));
                    databaseReference.child(userId)
                            .child("Products").child(prd.getWarehouseID())
                            .child(prd.getProductID()).setValue(prd)
                            .addOnCompleteListener(result ->
                                    Log.d("Stock Transaction", prd.getName() + "'s input is completed"));

                    // setValue returns at once, so the form is restored and the dialog closed
                    // without waiting for the write; its completion only logs.
                    dialogMainLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    Snackbar.make(view, "2131820922" + prd.getName() + " 2131821034", Snackbar.LENGTH_SHORT).show();
                    d.dismiss();
                    // The output path is the only one here that calls notifyLowStock, since a
                    // reduction is the only change that can lower stock.
                    GlobalVariables.notifyLowStock(context, prd, 0);
                } else {
                    Snackbar.make(view, R.string.must_fill_fields, Snackbar.LENGTH_SHORT).show();
                }
            });

            d.show();
        }

        @Override
        public void onClick(View view) {
            // Opens the editor on the clicked product. Edit mode is a static flag on
            // ProductEditorActivity, set before the activity starts.
            Product product = productList.get(getAdapterPosition());
            context = view.getContext();
            ProductEditorActivity.setEditMode(true);
            Intent intent = new Intent(context, ProductEditorActivity.class);
            // The product goes to the editor as the "samplePrd" extra.
            intent.putExtra("samplePrd", product);
            context.startActivity(intent);
            ProductEditorActivity.setEditMode(true);
        }

        /**
         * Removes one product from the Realtime Database at the given position; productList itself
         * is not changed here.
         */
        private void deleteProduct(int position) {
            final Product product = productList.get(position);
            // Writing null removes the node at Products/warehouse id/product id under the user.
            databaseReference.child(userId)
                    .child("Products").child(product.getWarehouseID()).child(product.getProductID())
                    .setValue(null)
                    .addOnSuccessListener(v -> {
                        FirebaseStorage.getInstance().getReference();
                        Snackbar.make(itemView, product.getName() + " 2131820843", Snackbar.LENGTH_SHORT).show();
                    }).addOnFailureListener(e -> Snackbar.make(itemView, R.string.errorString, Snackbar.LENGTH_SHORT).show());
        }
        /**
         * Second confirmation with the same dialog_exit layout and a stronger warning; only its
         * Yes button reaches deleteProduct.
         */
        private void showDeleteConfirmDialog(final int position) {
            final Dialog d = new Dialog(itemView.getRootView().getContext());
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.dialog_exit);
            final TextView dialogText = d.findViewById(R.id.exitDialogText);

            TextView dialogNoButton = d.findViewById(R.id.exitDialogNoButton);

            TextView dialogYesButton = d.findViewById(R.id.exitDialogYesButton);
            dialogNoButton.setText(context.getResources().getString(R.string.no));
            dialogYesButton.setText(context.getResources().getString(R.string.yes));
            dialogText.setText(context.getResources().getString(R.string.delete_sure_warninng));
            dialogYesButton.setOnClickListener(v -> {

                deleteProduct(position);
                d.dismiss();

            });

            dialogNoButton.setOnClickListener(view -> d.dismiss());
            d.show();
        }

        /**
         * Shows the image full size; for a null or empty URL the dialog is built but never shown.
         */
        private void showFullPicture(String url) {
            final Dialog d = new Dialog(itemView.getRootView().getContext());
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.dialog_full_picture);
            ImageView imageView = d.findViewById(R.id.fullSizeImageView);
            if(url != null && !url.equals("")){

                Glide.with(imageView.getContext()).load(url).placeholder(R.drawable.noimage).error(R.drawable.noimage).into(imageView);

                d.show();
            }
        }

        // Saves the reduced source quantity, then updates the product in the target warehouse.
        private void transferStock(final Product prd, final double quantityToMove, final String targetWarehouseID, final TextView warehouseText) {
            // The in-memory product is reduced first, so the source write and the later
            // transaction both see the reduced object. For example, with 10 in stock and 4 moved,
            // the source is saved with the reduced quantity and 4 is handed on for the target.
            prd.reduceQuantity(quantityToMove);
            databaseReference.child(userId)
                    .child("Products").child(prd.getWarehouseID()).child(prd.getProductID())
                    .setValue(prd).addOnCompleteListener(result -> {
                // The target update starts once the source write completes, whether it succeeded
                // or failed. It runs as a database transaction on the target's product node
                // through ProductQuantityUpdater.
                databaseReference.child(userId)
                        .child("Products").child(targetWarehouseID).child(prd.getProductID())
                        .runTransaction(new ProductQuantityUpdater(this, prd, quantityToMove, targetWarehouseID, warehouseText));
            });
        }

        /**
         * Fills the spinner with every warehouse except the product's own, after a main-warehouse
         * entry, and copies each selection's text into warehouseText.
         */
        void populateWarehouseSpinner(final Spinner warehouse_spinner, final String warehouseID, final TextView warehouseText) {
            // Read once for this dialog, so no listener outlives it.
            databaseReference.child(userId).child("Warehouses").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    ArrayList<Warehouse> warehouseArrayList = new ArrayList<>();
                    // Built locally and inserted at index 0, so it is always the first and default
                    // choice whatever the database holds.
                    Warehouse mainWarehouse = new Warehouse(context.getString(R.string.main_warehouse), " ", context.getString(R.string.main_warehouse));
                    warehouseArrayList.add(0, mainWarehouse);
                    for (DataSnapshot dSnapshot : dataSnapshot.getChildren()) {
                        Warehouse warehouse = dSnapshot.getValue(Warehouse.class);
                        // Only entries read from the database are filtered; the local
                        // main-warehouse entry is never compared with the product's warehouse id.
                        if (warehouse != null && !warehouse.getId().equals(warehouseID))
                            warehouseArrayList.add(warehouse);
                    }
                    // Drop-down rows are forced to black text; the cast works because the platform
                    // drop-down item layout is a TextView.
                    ArrayAdapter<Warehouse> warehouseArrayAdapter = new ArrayAdapter<Warehouse>(context, android.R.layout.simple_spinner_item, warehouseArrayList) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            tv.setTextColor(Color.BLACK);
                            return view;
                        }
                    };
                    warehouseArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    warehouse_spinner.setAdapter(warehouseArrayAdapter);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            // The text comes from Warehouse.toString, so warehouseText shows whatever that method
            // returns.
            warehouse_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    String text = adapterView.getItemAtPosition(position).toString();
                    warehouseText.setText(text);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        /**
         * Stock input: checks and parses the quantity, records the history entry, increases the
         * product and writes it back. It mirrors the output path and takes the clicked view for
         * its messages.
         */
        public void applyStockInput(EditText editText_quantity, ConstraintLayout dialogMainLayout, ProgressBar progressBar,
                                    Product product, EditText editText_desc, CheckBox checkBoxDamaged, CheckBox checkBoxReturned,
                                    Dialog dialog, View view) {
            if (!editText_quantity.getText().toString().equals("")) {
                // As in the output path, a quantity that does not parse is refused first.
                try {
                    Double.parseDouble(editText_quantity.getText().toString());
                } catch (NumberFormatException e) {
                    Snackbar.make(view, R.string.check_the_entered_number, Snackbar.LENGTH_SHORT).show();
                    return;
                }

                dialogMainLayout.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                // As in the output path, the history entry comes first and parses the quantity.
                saveStockTransaction(product, editText_desc.getText().toString(), true, editText_quantity.getText().toString(), checkBoxDamaged.isChecked(), checkBoxReturned.isChecked());

                // Parsing again is safe here because the same text already parsed above.
                product.increaseQuantity(Double.parseDouble(editText_quantity.getText().toString()));
                databaseReference.child(userId)
                        .child("Products").child(product.getWarehouseID())
                        .child(product.getProductID()).setValue(product)
                        .addOnCompleteListener(result -> {
                            Log.d("Stock Transaction", product.getName() + "'s input is completed");
                        });


                // As on the output path, the form is restored at once rather than after the write
                // completes.
                dialogMainLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                Snackbar.make(view, "2131820839 " + product.getName() + " 2131821032", Snackbar.LENGTH_SHORT).show();
                dialog.dismiss();
            } else {
                Snackbar.make(view, R.string.must_fill_fields, Snackbar.LENGTH_SHORT).show();
            }
        }

        /**
         * Records one stock in or out entry in Firestore; callers must have checked that quantity
         * parses, since it is parsed here without a catch.
         */
        private void saveStockTransaction(Product product, String description, boolean isInput, String quantity, boolean isDamaged, boolean isReturned) {


            Calendar.getInstance().getTime();

            // A 13-digit millisecond value keeps its last seven digits, so ids cycle every
            // 10,000,000 ms, about 2.8 hours.
            StockTransaction transaction = new StockTransaction();
            // Transaction id is the current time in millis without its first six digits
            transaction.setId(String.valueOf(System.currentTimeMillis()).substring(6));
            transaction.setBarcode(product.getBarcode());
            transaction.setName(product.getName());
            transaction.setInput(isInput);

            transaction.setTransactionDescription(description);
            double doubleQuantity = Double.parseDouble(quantity);

            transaction.setQuantity(doubleQuantity);
            // Totals are unit price times quantity. For example, a purchase price of 2.5 and a
            // selling price of 3 with quantity "4" give 10.0 by cost and 12.0 by selling price.
            transaction.setTotalValueByCost(product.getPerPurchasePrice() * doubleQuantity);
            transaction.setTotalValueBySellingPrice(product.getPerSellingPrice() * doubleQuantity);
            transaction.setPurchasePriceCurrency(product.getCostCurrency());
            transaction.setSellingPriceCurrency(product.getPriceCurrency());
            transaction.setWarehouseID(product.getWarehouseID());
            transaction.setuID(userId);
            transaction.setAmountType(product.getAmountType());
            // The flags are only ever set to true; unchecked boxes leave StockTransaction's own
            // default.
            if (isDamaged)
                transaction.setDamagedProduct(true);
            if (isReturned)
                transaction.setReturnedProduct(true);

            // Stored at UserData/user id/StockTransactionsHistory/transaction id with no
            // completion listener, so a failed write is not reported.
            FirebaseFirestore.getInstance().collection("UserData").document(userId).collection("StockTransactionsHistory").document(transaction.getId()).set(transaction);
        }

    }
}
