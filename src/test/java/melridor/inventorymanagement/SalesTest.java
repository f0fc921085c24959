/*
 * Drives the cart screen through Robolectric against the signed-in user's stored data: products
 * are seeded under the main warehouse, added from the warehouse's product list, edited in the
 * cart's rows and dialogs, and submitted as a sale. Each test calls signIn() and seeds its data
 * before opening any screen, because the lists show what is already stored. Every helper that
 * writes or taps ends with settle(), so pending asynchronous work and its callbacks run before the
 * next assertion. The cart's contents live in GlobalVariables.products, which the assertions read
 * directly alongside the on-screen texts.
 */
package melridor.inventorymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import com.opencsv.CSVReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import melridor.inventorymanagement.Pojo.Contact;
import melridor.inventorymanagement.Pojo.MoneyAccount;
import melridor.inventorymanagement.Pojo.Product;
import melridor.inventorymanagement.Utils.GlobalVariables;

/** The cart and submitting a sale; its static helpers serve OrdersTest and MovementsTest too. */
public class SalesTest extends AppTestBase {

    /**
     * Looks up a string resource through the application, so helpers can compare against localized
     * text without holding an activity.
     */
    static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Stores a product where ProductEditorActivity saves it: {uid}/Products/{warehouseID}/{productID}. */
    static void seed(String id, String name, String barcode, double q, double psp, double ppp, double tax) {
        // The warehouse ID is the localized main-warehouse string, so stock() must build the same
        // key to read the product back.
        Product p = new Product();
        p.setProductID(id);
        p.setWarehouseID(s(R.string.main_warehouse));
        p.setName(name);
        p.setBarcode(barcode);
        p.setQuantity(q);
        p.setPerSellingPrice(psp);
        p.setPerPurchasePrice(ppp);
        p.setTaxRate(tax);
        db().child("Products").child(p.getWarehouseID()).child(id).setValue(p);
        // settle() lets the write land before a screen that lists products is opened.
        settle();
    }

    /** Tea 118 with 18% tax inside, 10 in stock; Milk 50 without tax, 5 in stock. */
    static void seedTeaAndMilk() {
        // Tea's 118 includes 18% tax, so each unit holds 118 − 118/1.18 = 18 of tax and 100 net;
        // every cart total checked below builds on these two prices.
        seed("p1", "Tea", "111", 10, 118, 60, 18);
        seed("p2", "Milk", "", 5, 50, 30, 0);
    }

    static void account(double received) {
        // The single money account is stored under key "1", the same key received() reads; sales
        // saved to the money account add to its total received.
        MoneyAccount account = new MoneyAccount();
        account.setTotalReceived(received);
        db().child("MoneyAccount").child("1").setValue(account);
        settle();
    }

    static double received() {
        return read(db().child("MoneyAccount").child("1")).getValue(MoneyAccount.class).getTotalReceived();
    }

    /**
     * A product's stored quantity in the main warehouse, which a submitted sale lowers by the
     * quantity sold.
     */
    static double stock(String id) {
        return read(db().child("Products").child(s(R.string.main_warehouse)).child(id)).getValue(Product.class).getQuantity();
    }

    static List<DocumentSnapshot> docs(String collection) {
        // A lambda cannot assign a local variable, so the snapshot goes into a one-element array;
        // settle() must run the listener before out[0] is read, or the loop below fails on null.
        QuerySnapshot[] out = new QuerySnapshot[1];
        FirebaseFirestore.getInstance().collection("UserData").document(FirebaseAuth.getInstance().getUid())
                .collection(collection).get().addOnSuccessListener(snapshot -> out[0] = snapshot);
        settle();
        List<DocumentSnapshot> list = new ArrayList<>();
        for (QueryDocumentSnapshot d : out[0]) {
            list.add(d);
        }
        return list;
    }

    /** The stored values of the given fields, joined by spaces. */
    static String fields(DocumentSnapshot doc, String... names) {
        StringBuilder out = new StringBuilder();
        for (String name : names) {
            // doc.get() returns the stored object, appended in its string form, so doubles print
            // as "280.0" and a missing field as "null"; a space goes before every value except the
            // first.
            out.append(out.length() > 0 ? " " : "").append(doc.get(name));
        }
        return out.toString();
    }

    /** Home → warehouses → the main warehouse → its products list. */
    static Activity products(MainActivity home) {
        // Card 0 of the home screen opens the warehouses list, and the first warehouse row's whole
        // layout opens its products.
        Activity warehouses = openCard(home, 0);
        row(warehouses, R.id.warehouseRecyclerView, 0).findViewById(R.id.warehouseAllLayout).performClick();
        return startNext(warehouses);
    }

    /** The given product rows' add-to-cart buttons, then the cart button. */
    static SalesActivity cartOf(MainActivity home, int... rows) {
        Activity products = products(home);
        // Rows are tapped in the given order; a row given twice adds the same product again
        // without making a second cart row, as cartOf(home, 0, 1, 0) shows with two cart entries.
        for (int r : rows) {
            row(products, R.id.productList, r).findViewById(R.id.addToCartButton).performClick();
            settle();
        }
        click(products, R.id.inventoryFab);
        return (SalesActivity) startNext(products);
    }

    /** Sells the rows with a payment status (and received amount for partial), saved to the money account. */
    static void sell(MainActivity home, int status, String amount, int... rows) {
        // status is the payment spinner position: in these tests 0 is paid, 1 is partial and needs
        // an amount, and 2 is unpaid.
        SalesActivity sales = cartOf(home, rows);
        ((CheckBox) sales.findViewById(R.id.saveToMoneyAccountCheckBox)).setChecked(true);
        ((Spinner) sales.findViewById(R.id.paymentStatusSpinner)).setSelection(status);
        if (amount != null) {
            ((EditText) sales.findViewById(R.id.receivedAmountEdit)).setText(amount);
        }
        click(sales, R.id.submitCartButton);
        // Finishing the cart screen means the next sell() or cartOf() opens a new one.
        sales.finish();
        settle();
    }

    /** Types into the shown dialog_update_quantity dialog and presses its submit button. */
    static Dialog dialogInput(String value) {
        // Uses whatever dialog was shown last, so the caller must open the quantity, price or
        // discount dialog right before calling this.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.updateQuantity)).setText(value);
        d.findViewById(R.id.alertSubmit).performClick();
        settle();
        return d;
    }

    /** Submits a query in the toolbar's search field. */
    static void search(Activity activity, int toolbarId, String query) {
        Toolbar toolbar = activity.findViewById(toolbarId);
        ((SearchView) toolbar.getMenu().findItem(R.id.searchTransaction).getActionView()).setQuery(query, true);
        settle();
    }

    /** Taps a date image and picks the day that many days before today in the date picker. */
    static void pickDate(Activity activity, int imageId, int daysAgo) {
        click(activity, imageId);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar carries the subtraction across month and year boundaries, so three days before
        // the 1st lands near the end of the previous month.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The menu's CSV export with the storage permission granted; the toast it ends with. */
    static String exportToast(Activity activity) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Earlier toasts are cleared so the loop below waits for the export's own toast.
        ShadowToast.reset();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.exportToExcel));
        ShadowDialog.getLatestDialog().findViewById(R.id.exitDialogYesButton).performClick();
        // The export finishes asynchronously, so up to 50 settle() rounds run until a toast
        // appears; if none does, null is returned.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            settle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The rows of the file that exportToast names. */
    static List<String[]> exportCsv(Activity activity) throws Exception {
        String toast = exportToast(activity);
        // The file path is everything from the first '/' in the toast text to its end.
        try (CSVReader reader = new CSVReader(new FileReader(toast.substring(toast.indexOf('/'))))) {
            return reader.readAll();
        }
    }

    static String today() {
        // Today's date in the dd-MM-yyyy form.
        return DateFormat.format("dd-MM-yyyy", new Date()).toString();
    }

    /**
     * Joins the subtotal, tax, discount and total texts, e.g. "$150.00 $18.00 $0.00 $168.00" for
     * one Tea and one Milk.
     */
    private static String totals(Activity sales) {
        return text(sales, R.id.cartSubTotal) + " " + text(sales, R.id.taxTotal) + " " + text(sales, R.id.discountText)
                + " " + text(sales, R.id.totalPrice);
    }

    @Test
    public void cartQuantitiesPricesDiscountAndRemoval() {
        MainActivity home = signIn();
        seedTeaAndMilk();
        // Rows 0, 1, 0 add Tea twice, yet the cart keeps two products with Tea at quantity 1:
        // subtotal 100 + 50 = 150, tax 18, total 168.
        SalesActivity sales = cartOf(home, 0, 1, 0);
        assertEquals(2, GlobalVariables.products.size());
        assertEquals("$150.00 $18.00 $0.00 $168.00", totals(sales));

        View tea = row(sales, R.id.salesPageRecyclerList, 0);
        View milk = row(sales, R.id.salesPageRecyclerList, 1);
        // Tea goes up to 2; Milk is set to 3 in its dialog, lowered to 2 and repriced to 40,
        // giving Tea 2 × 118 = 236 and Milk 2 × 40 = 80.
        tap(tea, R.id.increaseQt);
        tap(milk, R.id.cartQuantityTextView);
        dialogInput("3");
        tap(milk, R.id.decreaseQt);
        tap(milk, R.id.spPerItemPrice);
        dialogInput("40");
        assertEquals("2.0 $236.0", text(tea, R.id.cartQuantityTextView) + " " + text(tea, R.id.itemCartTotalPrice));
        assertEquals("2.0 $40.0 $80.0", text(milk, R.id.cartQuantityTextView) + " " + text(milk, R.id.spPerItemPrice)
                + " " + text(milk, R.id.itemCartTotalPrice));
        // With a discount of 20: subtotal 200 + 80 = 280, tax 2 × 18 = 36, total 236 + 80 − 20 =
        // 296.
        click(sales, R.id.addDiscount);
        dialogInput("20");
        // tax is inside the price: 118 at 18% holds 18 per unit
        assertEquals("$280.00 $36.00 $20.00 $296.00", totals(sales));

        // the cart reopened from the products list shows each row's own quantity and total
        sales.finish();
        sales = cartOf(home);
        tea = row(sales, R.id.salesPageRecyclerList, 0);
        assertEquals("2.0 $236.0", text(tea, R.id.cartQuantityTextView) + " " + text(tea, R.id.itemCartTotalPrice));

        // Removing Tea leaves only Milk: subtotal 80, no tax, the discount of 20 kept, total 60.
        tap(tea, R.id.removeCartButtonCard);
        assertEquals("Tea " + s(R.string.removed_from_cart), ShadowToast.getTextOfLatestToast());
        RecyclerView rows = list(sales, R.id.salesPageRecyclerList);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Milk", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.spItemName));
        assertEquals("$80.00 $0.00 $20.00 $60.00", totals(sales));
        tap(rows.findViewHolderForAdapterPosition(0).itemView, R.id.removeCartButtonCard);
        // An emptied cart shows its empty text and hides the submit button.
        assertEquals(View.VISIBLE, sales.findViewById(R.id.empty_cart_text_view).getVisibility());
        assertEquals(View.GONE, sales.findViewById(R.id.submitCartButton).getVisibility());
        click(sales, R.id.addDiscount);
        dialogInput("0"); // the discount outlives the screen (a static field) until a sale: take it back
    }

    @Test
    public void addingAProductAlreadyInTheCartKeepsItsOneRow() {
        MainActivity home = signIn();
        seedTeaAndMilk();
        Activity list = products(home);
        View teaRow = row(list, R.id.productList, 0);
        tap(teaRow, R.id.addToCartButton);
        click(list, R.id.inventoryFab);
        SalesActivity sales = (SalesActivity) startNext(list);
        // The cart's Tea is set to quantity 2 and price 100; tapping add again on the same list
        // row must keep both values rather than reset them.
        tap(row(sales, R.id.salesPageRecyclerList, 0), R.id.increaseQt);
        tap(row(sales, R.id.salesPageRecyclerList, 0), R.id.spPerItemPrice);
        dialogInput("100");
        sales.finish();
        tap(teaRow, R.id.addToCartButton);
        assertEquals(100.0, GlobalVariables.products.get(0).getCartItemPrice(), 0);
        assertEquals(2.0, GlobalVariables.products.get(0).getCartItemQuantity(), 0);
        // a list opened again reads new objects of the same products
        sales = cartOf(home, 0);
        // The Tea object read by the reopened list still maps onto the one cart entry, with
        // quantity 2 and price 100.
        assertEquals(1, GlobalVariables.products.size());
        View tea = row(sales, R.id.salesPageRecyclerList, 0);
        assertEquals("2.0 $100.0", text(tea, R.id.cartQuantityTextView) + " " + text(tea, R.id.spPerItemPrice));
    }

    @Test
    public void cartRefusesQuantityBelowOneAndNegativePrice() {
        MainActivity home = signIn();
        seedTeaAndMilk();
        SalesActivity sales = cartOf(home, 0, 1);
        View tea = row(sales, R.id.salesPageRecyclerList, 0);
        // At quantity 1 the minus button refuses to go lower.
        tap(tea, R.id.decreaseQt);
        assertEquals(s(R.string.least_quantity_warning), ShadowToast.getTextOfLatestToast());
        tap(tea, R.id.cartQuantityTextView);
        // A quantity of 0 and a price of −5 are each refused with a toast, and each dialog stays
        // open.
        Dialog quantity = dialogInput("0");
        assertEquals(s(R.string.check_description), ShadowToast.getTextOfLatestToast());
        assertTrue(quantity.isShowing());
        tap(tea, R.id.spPerItemPrice);
        Dialog price = dialogInput("-5");
        assertEquals(s(R.string.enter_valid_value), ShadowToast.getTextOfLatestToast());
        assertTrue(price.isShowing());
        // A lone "." is not a number: the still-open price dialog, a new quantity dialog and the
        // discount dialog all refuse it, so Tea stays at 1 × 118 and the totals stay at 150 and
        // 18.
        dialogInput(".");
        tap(tea, R.id.cartQuantityTextView);
        dialogInput(".");
        assertEquals(s(R.string.enter_valid_value), ShadowToast.getTextOfLatestToast());
        click(sales, R.id.addDiscount);
        dialogInput(".");
        assertEquals(s(R.string.check_the_entered_number), ShadowToast.getTextOfLatestToast());
        Product cartTea = GlobalVariables.products.get(0);
        assertEquals(1.0, cartTea.getCartItemQuantity(), 0);
        assertEquals(118.0, cartTea.getCartItemPrice(), 0);
        assertEquals("$150.00 $18.00", text(sales, R.id.cartSubTotal) + " " + text(sales, R.id.taxTotal));

        // Milk's row (no barcode) reused for Tea shows Tea's barcode
        RecyclerView rows = list(sales, R.id.salesPageRecyclerList);
        RecyclerView.ViewHolder milk = rows.findViewHolderForAdapterPosition(1);
        // Binding position 0 into the holder that showed Milk checks that the barcode view is made
        // visible again for a product that has one.
        rows.getAdapter().bindViewHolder(milk, 0);
        assertEquals(View.VISIBLE, milk.itemView.findViewById(R.id.spItemBarcode).getVisibility());
    }

    @Test
    public void paidSaleSavesOrderReducesStockAndAddsRevenue() {
        MainActivity home = signIn();
        seedTeaAndMilk();
        account(100);
        // Ann is stored with cs set and ID c1; her name and phone end up on the order after the
        // add-customer dialog is confirmed.
        Contact ann = new Contact();
        ann.personName = "Ann";
        ann.phoneNumber = "555 01";
        ann.cs = true;
        ann.cID = "c1";
        db().child("Customers").child("c1").setValue(ann);
        SalesActivity sales = cartOf(home, 0, 1);
        // Tea at 2 and Milk at 1 make 236 + 50 = 286 gross with 36 of tax, before the discount of
        // 6.
        tap(row(sales, R.id.salesPageRecyclerList, 0), R.id.increaseQt);
        click(sales, R.id.addCustomer);
        ShadowDialog.getLatestDialog().findViewById(R.id.okey_add_customer_dialog).performClick();
        click(sales, R.id.addDetail);
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.dialog_order_editText)).setText("table 4");
        note.findViewById(R.id.exitDialogYesButton).performClick();
        click(sales, R.id.addDiscount);
        dialogInput("6");
        ((CheckBox) sales.findViewById(R.id.saveToMoneyAccountCheckBox)).setChecked(true);
        click(sales, R.id.submitCartButton);

        // After the sale the cart empties: the empty image shows, and the subtotal and total read
        // zero.
        assertEquals(s(R.string.msg_saved_order_summary), snackbar(sales));
        assertEquals(View.VISIBLE, sales.findViewById(R.id.empty_cart_image).getVisibility());
        assertEquals("$0.00 $0.00", text(sales, R.id.cartSubTotal) + " " + text(sales, R.id.totalPrice));
        DocumentSnapshot order = docs("OrderHistory").get(0);
        // total 286 - 6; subtotal 286 - 36 tax; all of it received
        assertEquals("280.0 250.0 36.0 6.0 280.0 0 Ann 555 01 table 4 ,Tea,Milk true",
                fields(order, "tp", "st", "tt", "od", "tr", "ps", "cn", "cp", "d", "spn", "stma"));
        assertEquals(2, ((List<?>) order.get("op")).size());
        // Stock drops by the quantities sold, 10 − 2 and 5 − 1, and the account's 100 grows by the
        // 280 received.
        assertEquals("8.0 4.0 380.0", stock("p1") + " " + stock("p2") + " " + received());
        // The income transaction reuses the order's document ID and records the same 280.
        DocumentSnapshot income = docs("MoneyAccountTransactions").get(0);
        assertEquals(order.getId() + " 280.0 " + s(R.string.savedOrderSummaryDesc) + ": ,Tea,Milk true",
                income.getId() + " " + fields(income, "a", "d", "inc"));
    }

    @Test
    public void partialPaymentNeedsAValidAmountAndAddsWhatWasReceived() {
        MainActivity home = signIn();
        seedTeaAndMilk();
        account(100);
        SalesActivity sales = cartOf(home, 0, 1);
        ((CheckBox) sales.findViewById(R.id.saveToMoneyAccountCheckBox)).setChecked(true);
        ((Spinner) sales.findViewById(R.id.paymentStatusSpinner)).setSelection(1);
        settle();
        EditText amount = sales.findViewById(R.id.receivedAmountEdit);
        assertEquals(View.VISIBLE, amount.getVisibility());
        // A lone "." is refused before anything is written: no order, no transaction, and the
        // account, cart and stock are unchanged.
        amount.setText(".");
        click(sales, R.id.submitCartButton);
        assertEquals(s(R.string.check_the_entered_number), ShadowToast.getTextOfLatestToast());
        assertEquals("0 0 100.0 2 10.0", docs("OrderHistory").size() + " " + docs("MoneyAccountTransactions").size() + " "
                + received() + " " + GlobalVariables.products.size() + " " + stock("p1"));

        // An amount above the total is cut down in the field itself to the total of 168.
        amount.setText("500");
        assertEquals("168.0", amount.getText().toString());
        amount.setText("50");
        // 50 of 168 received: the order stores status 1 with 50 received, the account goes to 100
        // + 50 = 150, and Tea's stock to 10 − 1 = 9.
        click(sales, R.id.submitCartButton);
        List<DocumentSnapshot> orders = docs("OrderHistory");
        assertEquals(1, orders.size());
        assertEquals("1 50.0", fields(orders.get(0), "ps", "tr"));
        assertEquals("150.0 50.0 9.0", received() + " " + docs("MoneyAccountTransactions").get(0).get("a") + " " + stock("p1"));
    }

    @Test
    public void unpaidSaleAddsNothingAndWithoutAccountIsToldSo() {
        MainActivity home = signIn();
        seedTeaAndMilk();
        // Selling Milk unpaid with no money account stored shows a toast that revenue won't be
        // saved, creates no account and records 0 received on the order.
        sell(home, 2, null, 1);
        assertEquals(s(R.string.revenueNotBeSavedToAccount), ShadowToast.getTextOfLatestToast());
        assertNull(read(db().child("MoneyAccount").child("1")).getValue(MoneyAccount.class));
        assertTrue(docs("MoneyAccountTransactions").isEmpty());
        assertEquals("0.0", fields(docs("OrderHistory").get(0), "tr"));

        account(100);
        // With an account, an unpaid Tea sale still writes a transaction with amount 0 and leaves
        // received at 100; stock falls in both sales whatever the payment status.
        sell(home, 2, null, 0);
        assertEquals("100.0 0.0 2 9.0 4.0", received() + " " + docs("MoneyAccountTransactions").get(0).get("a") + " "
                + docs("OrderHistory").size() + " " + stock("p1") + " " + stock("p2"));
    }
}
