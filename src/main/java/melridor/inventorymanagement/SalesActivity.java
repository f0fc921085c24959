/*
 * Checkout screen for the cart held in GlobalVariables.products: it lists the cart lines, shows
 * subtotal, tax, discount and total, and turns the cart into a saved order. The views and the
 * discount are static so other classes can call updateTotals and updateEmptyCartView; these work
 * only after onCreate has assigned them. Submitting builds an OrderSummary, writes it to
 * Firestore, can post it to the money account, and then submitOrder writes reduced stock for each
 * product and clears the cart. Three dialogs optionally set the customer, a description and a
 * fixed discount that feed the next submit.
 */
package melridor.inventorymanagement;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melridor.inventorymanagement.Pojo.Contact;
import melridor.inventorymanagement.Pojo.OrderSummary;
import melridor.inventorymanagement.Pojo.Product;
import melridor.inventorymanagement.Pojo.SummaryProduct;
import melridor.inventorymanagement.Utils.GlobalVariables;
import melridor.inventorymanagement.adapter.SalesCartAdapter;

public class SalesActivity extends AppCompatActivity {

    /**
     * Static so other classes can refresh the cart; they point at the views of the most recently
     * created instance.
     */
    public static RecyclerView salesRecyclerView;
    public static TextView cartSubTotalView, totalPriceView, emptyCartTextView, taxTotalView, discountTextView;
    public static SalesCartAdapter cartAdapter;

    private static ImageView emptyCartImage;
    private static ConstraintLayout priceLayout;
    private static TextView submitCartButton;
    /**
     * A fixed amount subtracted from the cart total, not a percentage. Being static, it carries
     * across instances until submitOrder resets it.
     */
    private static double discountAmount = 0;
    private EditText receivedAmountEdit;
    private CheckBox saveToMoneyAccountCheckBox;
    private Spinner paymentStatusSpinner;
    /**
     * Stays null until the detail dialog is confirmed; a null value is left out of the summary.
     */
    private String orderDescription;
    private Contact selectedCustomer;
    private ProgressBar progressBar;
    /**
     * Read once in onCreate and null when no one is signed in; database paths below use it as a
     * child key.
     */
    String userId;
    private DatabaseReference databaseRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);

        Toolbar toolbar = findViewById(R.id.salePage_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        cartSubTotalView = findViewById(R.id.cartSubTotal);
        totalPriceView = findViewById(R.id.totalPrice);
        taxTotalView = findViewById(R.id.taxTotal);

        receivedAmountEdit = findViewById(R.id.receivedAmountEdit);
        saveToMoneyAccountCheckBox = findViewById(R.id.saveToMoneyAccountCheckBox);

        userId = getCurrentUserId();
        databaseRef = getUserDatabaseRef();

        discountTextView = findViewById(R.id.discountText);


        setupPaymentStatusSpinner();

        ImageView addCustomer = findViewById(R.id.addCustomer);
        ImageView orderDetail = findViewById(R.id.addDetail);
        ImageView addDiscount = findViewById(R.id.addDiscount);

        emptyCartImage = findViewById(R.id.empty_cart_image);
        emptyCartTextView = findViewById(R.id.empty_cart_text_view);
        priceLayout = findViewById(R.id.priceLayout);
        submitCartButton = findViewById(R.id.submitCartButton);
        salesRecyclerView = findViewById(R.id.salesPageRecyclerList);
        progressBar = findViewById(R.id.salePageProgressBar);

        // The adapter gets the shared product list itself, so clearing that list in submitOrder
        // empties the screen after notifyDataSetChanged.
        cartAdapter = new SalesCartAdapter(getApplicationContext(), GlobalVariables.products);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        salesRecyclerView.setHasFixedSize(true);
        salesRecyclerView.setLayoutManager(linearLayoutManager);
        salesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        salesRecyclerView.setAdapter(cartAdapter);
        updateTotals();
        updateEmptyCartView();

        addCustomer.setOnClickListener(v -> showAddCustomerDialog());

        orderDetail.setOnClickListener(v -> showOrderDetailDialog());

        addDiscount.setOnClickListener(v -> showDiscountDialog());

        // Cart total includes tax, so the subtotal is total minus tax. For example, a cart total
        // of 110 with tax 10 and discount 5 gives subtotal 100, tax 10 and order total 105.
        submitCartButton.setOnClickListener(v -> {

            OrderSummary orderSummary = new OrderSummary();
            orderSummary.setOrderTotalPrice(getTotalCartPrice() - discountAmount);
            orderSummary.setOrderSubtotal(getTotalCartPrice() - getTotalTax());
            orderSummary.setOrderTaxTotal(getTotalTax());
            orderSummary.setOrderDiscount(discountAmount);

            if (selectedCustomer != null) {
                orderSummary.setCustomerName(selectedCustomer.getPersonName());
                orderSummary.setCustomerPhone(selectedCustomer.getPhoneNumber());
            }
            orderSummary.setUserID(userId);
            if (orderDescription != null)
                orderSummary.setOrderDescription(orderDescription);

            ArrayList<SummaryProduct> orderedProducts = new ArrayList<>();

            for (Product product : GlobalVariables.products) {
                Log.d("Products", "Sold "+product.getPerSellingPrice());
                orderedProducts.add(toSummaryProduct(product));
                orderSummary.addToSoldProductNames(product.getName());
            }

            orderSummary.setOrderedProducts(orderedProducts);

            // Dropping the first six digits of the millisecond clock turns a 13-digit value into a
            // 7-digit order id that also keys the Firestore document.
            orderSummary.setOrderID(String.valueOf(System.currentTimeMillis()).substring(6));
            // The spinner position is stored as the payment status. Position 0 records the whole
            // order total as received, position 1 reads the typed amount, and any other position
            // records 0.
            orderSummary.setPaymentStatus(paymentStatusSpinner.getSelectedItemPosition());
            if (paymentStatusSpinner.getSelectedItemPosition() == 0) {
                orderSummary.setTotalReceived(orderSummary.getOrderTotalPrice());
            } else if (paymentStatusSpinner.getSelectedItemPosition() == 1) {
                // Empty text and text starting with "." or "," are rejected before parsing. Text
                // that parseDouble cannot read, such as "1,5", also shows the toast and returns
                // before anything is saved.
                if (!receivedAmountEdit.getText().toString().equals(".") &&
                        !receivedAmountEdit.getText().toString().equals(",") &&
                        !receivedAmountEdit.getText().toString().startsWith(".") &&
                        !receivedAmountEdit.getText().toString().startsWith(",") &&
                        !receivedAmountEdit.getText().toString().equals("")) {

                    try {
                        orderSummary.setTotalReceived(Double.parseDouble(receivedAmountEdit.getText().toString()));
                    } catch (NumberFormatException e) {
                        Toast.makeText(this, getString(R.string.check_the_entered_number), Toast.LENGTH_SHORT).show();
                        receivedAmountEdit.setError("");
                        return;
                    }

                } else {
                    Toast.makeText(this, getString(R.string.check_the_entered_number), Toast.LENGTH_SHORT).show();
                    receivedAmountEdit.setError("");
                    return;
                }
            } else {
                orderSummary.setTotalReceived(0.0);
            }
            orderSummary.setUserID(getCurrentUserId());
            orderSummary.setSavedToMoneyAccount(saveToMoneyAccountCheckBox.isChecked());

            // The summary is written before the stock updates and before the cart is cleared.
            saveOrderSummary(orderSummary);
            if (saveToMoneyAccountCheckBox.isChecked()) {
                // Reads the money account node "1" once and hands the result, with this summary,
                // to RevenueSaveListener.
                databaseRef
                        .child(userId)
                        .child("MoneyAccount")
                        .child("1")
                        .addListenerForSingleValueEvent(new RevenueSaveListener(this, orderSummary));
            }
            // Position 1 checks the typed amount once more before the cart is cleared; other
            // positions submit directly.
            if (paymentStatusSpinner.getSelectedItemPosition() == 1) {
                if (!receivedAmountEdit.getText().toString().equals(".") &&
                        !receivedAmountEdit.getText().toString().equals(",") &&
                        !receivedAmountEdit.getText().toString().startsWith(".") &&
                        !receivedAmountEdit.getText().toString().startsWith(",") &&
                        !receivedAmountEdit.getText().toString().equals(""))
                    submitOrder();
                else {
                    Toast.makeText(this, getString(R.string.check_the_entered_number), Toast.LENGTH_SHORT).show();
                    receivedAmountEdit.setError("");
                }
            } else submitOrder();
        });

        // Keeps the received amount between 0 and the discounted total. For example, with a total
        // of 110 and discount 5, typing 200 rewrites the field to "105.0"; that setText triggers
        // the watcher again, but the value is now in range, so it stops there.
        TextWatcher amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone "-" fails parsing and is left alone, while "-5" parses and is replaced
                // with "0".
                if (s != null) {
                    if (!s.toString().equals("") && !s.toString().equals(".") && !s.toString().equals(",")) {
                        double amount;
                        try {
                            amount = Double.parseDouble(s.toString());
                        } catch (NumberFormatException e) {
                            // Submit tells the user of a number it cannot read.
                            return;
                        }
                        if (amount > getTotalCartPrice() - discountAmount)
                            receivedAmountEdit.setText(String.valueOf(getTotalCartPrice() - discountAmount));
                        else if (amount < 0) {
                            receivedAmountEdit.setText("0");
                        }
                    }
                }
            }
        };
        receivedAmountEdit.addTextChangedListener(amountWatcher);
    }

    /**
     * Returns null when no user is signed in.
     */
    public String getCurrentUserId() {
        String userId = null;
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            userId = currentUser.getUid();
        }
        return userId;
    }

    /**
     * The spinner fills asynchronously from the user's Customers node. OK stores the selected
     * contact, and cancel keeps any earlier choice.
     */
    private void showAddCustomerDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_add_customer);

        TextView cancelButton = dialog.findViewById(R.id.cancel_add_customer_dialog);
        TextView okeyButton = dialog.findViewById(R.id.okey_add_customer_dialog);
        Spinner customerSpinner = dialog.findViewById(R.id.customerSpinner);

        loadCustomers(customerSpinner);

        okeyButton.setOnClickListener(v -> {

            if (customerSpinner.getSelectedItem() != null)
                selectedCustomer = (Contact) customerSpinner.getSelectedItem();
            else Log.d("Customer", "Customer null");

            dialog.dismiss();
        });

        cancelButton.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Can be called from any thread because it posts to the main looper. The posted task waits 200
     * ms on the main thread, then writes subtotal (total minus tax), total (minus discount),
     * discount and tax in the default locale's currency format.
     */
    public static void updateTotals() {

        NumberFormat format = NumberFormat.getCurrencyInstance();

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            try {
                Thread.sleep(200);
                cartSubTotalView.setText(format.format(getTotalCartPrice() - getTotalTax()));
                totalPriceView.setText(format.format(getTotalCartPrice() - discountAmount));
                discountTextView.setText(format.format(discountAmount));
                taxTotalView.setText(format.format(getTotalTax()));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Per-unit tax times cart quantity, summed over the cart; for example, 3 units at 2.0 tax add
     * 6.0.
     */
    private static double getTotalTax() {
        double totalTax = 0;
        for (Product product : GlobalVariables.products) {
            totalTax += product.getCartItemQuantity() * product.getTaxAmount();
        }
        return totalTax;
    }

    /**
     * Sums each product's cart line total, which the totals treat as tax-inclusive.
     */
    private static double getTotalCartPrice() {
        double total = 0;

        for (Product item : GlobalVariables.products) {
            total += item.getCartItemTotalPrice();
        }

        return total;
    }

    /**
     * An empty cart shows the empty image and text and hides both the submit button and the price
     * block.
     */
    public static void updateEmptyCartView() {
        if (GlobalVariables.products.size() < 1) {
            emptyCartTextView.setVisibility(View.VISIBLE);
            emptyCartImage.setVisibility(View.VISIBLE);
            submitCartButton.setVisibility(View.GONE);
            priceLayout.setVisibility(View.GONE);
        } else {
            submitCartButton.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.VISIBLE);
            emptyCartTextView.setVisibility(View.GONE);
            emptyCartImage.setVisibility(View.GONE);
        }
    }

    /**
     * Lowers each product's stock by its cart quantity and writes the whole product to
     * Products/warehouseID/productID. The low-stock check runs only when each write completes,
     * which may be after the cart below has been cleared.
     */
    private void submitOrder() {
        for (Product product : GlobalVariables.products) {
            product.reduceQuantity(product.getCartItemQuantity());
            Log.d("OrderSummary", "trying to reduce " + product.getName() + "'s quantity");
            progressBar.setVisibility(View.VISIBLE);

            databaseRef
                    .child(userId)
                    .child("Products")
                    .child(product.getWarehouseID())
                    .child(product.getProductID())
                    .setValue(product)
                    .addOnCompleteListener(task -> {
                        Log.d("OrderSummary", product.getName() + "'s quantity has reduced");
                        GlobalVariables.notifyLowStock(SalesActivity.this, product, GlobalVariables.products.indexOf(product));

                    });
            // Discount and customer are reset inside the loop, so they are reset only when the
            // cart holds at least one product.
            discountAmount = 0;
            selectedCustomer = null;
        }
        // The progress bar is hidden as soon as the writes are issued, before they complete.
        progressBar.setVisibility(View.INVISIBLE);
        GlobalVariables.products.clear();
        cartAdapter.notifyDataSetChanged();
        updateTotals();
        SalesActivity.updateEmptyCartView();

        Snackbar snackbar = Snackbar.make(submitCartButton, R.string.msg_saved_order_summary, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGreen));
        snackbar.show();

        //user has made a new sale
        GlobalVariables.addUsageScore(this, 2);
    }

    /**
     * Items come from a string-array resource and their drop-down text is drawn black. The
     * received-amount field is visible only at position 1, the only position where submit reads
     * it.
     */
    private void setupPaymentStatusSpinner() {
        paymentStatusSpinner = findViewById(R.id.paymentStatusSpinner);
        String[] paymentStatuses = getResources().getStringArray(R.array.payment_status_items);
        List<String> statusList = new ArrayList<>(Arrays.asList(paymentStatuses));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, statusList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.BLACK);
                return view;
            }
        };
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentStatusSpinner.setAdapter(dataAdapter);
        paymentStatusSpinner.setSelection(0);
        paymentStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (paymentStatusSpinner.getSelectedItemPosition() == 1) {
                    receivedAmountEdit.setVisibility(View.VISIBLE);
                } else {
                    receivedAmountEdit.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Reuses the quantity dialog layout with its own title and message. Empty input keeps the
     * previous discount; unreadable input shows a toast and leaves the dialog open.
     */
    private void showDiscountDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_quantity);

        TextView title = dialog.findViewById(R.id.textView10);
        TextView message = dialog.findViewById(R.id.dialogMessage1);
        title.setText(getString(R.string.amount_tutar));
        message.setText(getString(R.string.addDiscountMessage));

        Button cancelButton = dialog.findViewById(R.id.alertCancel);
        Button submitButton = dialog.findViewById(R.id.alertSubmit);
        EditText discountEdit = dialog.findViewById(R.id.updateQuantity);

        submitButton.setOnClickListener(v -> {

            try {
                if (!discountEdit.getText().toString().isEmpty())
                    discountAmount = Double.parseDouble(discountEdit.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(this, getString(R.string.check_the_entered_number), Toast.LENGTH_SHORT).show();
                return;
            }

            Handler handler = new Handler(Looper.getMainLooper());
            // The posted task waits 300 ms on the main thread and sets the raw number first.
            // updateTotals then replaces it with the currency-formatted value after its own delay.
            handler.post(() -> {
                try {
                    Thread.sleep(300);
                    discountTextView.setText(String.valueOf(discountAmount));
                    updateTotals();
                    dialog.dismiss();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            });
        });

        cancelButton.setOnClickListener(v -> dialog.dismiss());

        dialog.show();

    }

    /**
     * Returns the database root, not a user node; callers add the user id child themselves.
     */
    public DatabaseReference getUserDatabaseRef() {

        return FirebaseDatabase.getInstance().getReference();
    }


    /**
     * Only the yes button stores the typed text; no leaves any earlier description in place.
     */
    public void showOrderDetailDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_detail);

        TextView no = dialog.findViewById(R.id.exitDialogNoButton);
        TextView yes = dialog.findViewById(R.id.exitDialogYesButton);
        final EditText editText = dialog.findViewById(R.id.dialog_order_editText);

        yes.setOnClickListener(v -> {
            orderDescription = editText.getText().toString();
            dialog.dismiss();
        });

        no.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Tax and cost are multiplied by the sold quantity, and the line price comes from the cart
     * total. For example, 3 units at purchase price 4 give a total cost of 12.
     */
    private SummaryProduct toSummaryProduct(Product product) {
        Log.d("Products", "Total price "+product.getCartItemQuantity() * product.getPerSellingPrice());

        SummaryProduct summaryProduct = new SummaryProduct();
        summaryProduct.setName(product.getName());
        summaryProduct.setTaxAmount(product.getTaxAmount() * product.getCartItemQuantity());
        summaryProduct.setId(product.getProductID());
        summaryProduct.setSoldQuantity(product.getCartItemQuantity());
        summaryProduct.setPriceCurrency(product.getPriceCurrency());
        summaryProduct.setImageUrl(product.getImageUrl());
        summaryProduct.setTotalCost(product.getCartItemQuantity() * product.getPerPurchasePrice());
        summaryProduct.setTotalPrice(product.getCartItemTotalPrice());
        summaryProduct.setAmountType(product.getAmountType());

        Log.d("Products", "Total price "+summaryProduct.getSoldQuantity() * summaryProduct.getTotalPrice());

        return summaryProduct;
    }

    /**
     * Writes to UserData/uid/OrderHistory/orderID, so a repeated order id overwrites the earlier
     * document.
     */
    private void saveOrderSummary(OrderSummary summary) {

        FirebaseFirestore.getInstance()
                .collection("UserData")
                .document(getCurrentUserId())
                .collection("OrderHistory")
                .document(summary.getOrderID())
                .set(summary);
    }

    /**
     * The spinner starts empty and fills when the single read returns. Each Contact is shown
     * through its toString, as ArrayAdapter displays items; a cancelled read leaves the list
     * empty.
     */
    private void loadCustomers(Spinner spinner) {
        ArrayList<Contact> customerArrayList = new ArrayList<>();

        FirebaseDatabase database = FirebaseDatabase.getInstance();

        ArrayAdapter<Contact> arrayAdapter = new ArrayAdapter<Contact>
                (this, android.R.layout.simple_spinner_item, customerArrayList) {
            @Override
            public View getDropDownView(
                    int position, View convertView,
                    ViewGroup parent) {
                View view = super.getDropDownView(
                        position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.BLACK);
                return view;
            }
        };

// Specify the layout to use when the
// list of choices appears

        arrayAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

// Apply the adapter to the spinner
        spinner.setAdapter(arrayAdapter);

        // Read once for this dialog, so no listener outlives it.
        database
                .getReference()
                .child(getCurrentUserId())
                .child("Customers")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Clearing first means the list reflects only the snapshot just read.
                        customerArrayList.clear();

                        for (DataSnapshot ds : dataSnapshot.getChildren()) {

                            Contact contact = ds.getValue(Contact.class);

                            customerArrayList.add(contact);
                        }

                        arrayAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }
}
