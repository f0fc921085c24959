/*
 * Drives the products list screen under Robolectric against the app's Firebase realtime database
 * and Firestore, covering stock input and output, moves between warehouses, CSV export and import,
 * barcode filtering and expiry notifications. Every test signs in, writes warehouses and products
 * straight into the database with warehouse and seed, and opens a warehouse's list from the home
 * screen's warehouses card. It then acts through list rows, dialogs and toolbar menus, and reads
 * results back with saved for stored products and history for the Firestore transaction log.
 * Helpers call settle after each action so database callbacks reach the screen before assertions;
 * finishTasks also waits for AsyncTask work on the serial executor.
 */
package melridor.inventorymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import melridor.inventorymanagement.Pojo.Product;
import melridor.inventorymanagement.Pojo.StockTransaction;
import melridor.inventorymanagement.Pojo.Warehouse;
import melridor.inventorymanagement.Utils.GlobalVariables;

/** Stock input/output, moves, CSV export/import, barcode search, expiry notifications. */
public class StockTest extends AppTestBase {

    /**
     * The main warehouse is keyed by this localized display name: seeded records sit under
     * Products/<this string>, and assertions expect it as a product's warehouse ID and as a
     * spinner entry.
     */
    private String main() {
        return app.getString(R.string.main_warehouse);
    }

    /**
     * Builds a Product from barcode and name, then sets the id, the quantity q and the
     * low-quantity alert value lq. Prices, dates and the warehouse are left to the caller or to
     * seed.
     */
    private static Product product(String id, String name, String barcode, double q, double lq) {
        Product p = new Product(barcode, name);
        p.setProductID(id);
        p.setQuantity(q);
        p.setLowQuantityAlertValue(lq);
        return p;
    }

    /**
     * Each product is stamped with the warehouse id before being written under
     * Products/<warehouseId>/<productID>, so the stored record agrees with the node it sits under.
     * A later product with the same id overwrites the earlier one.
     */
    private void seed(String warehouseId, Product... products) {
        for (Product p : products) {
            p.setWarehouseID(warehouseId);
            db().child("Products").child(warehouseId).child(p.getProductID()).setValue(p);
        }
    }

    /**
     * Writes a Warehouse built from the name, an empty string and the id under Warehouses/<id>, so
     * the node key and the id passed in are the same.
     */
    private void warehouse(String id, String name) {
        db().child("Warehouses").child(id).setValue(new Warehouse(name, "", id));
    }

    /** Home, the warehouses card, then the warehouse row at the given position. */
    private ProductsListActivity openWarehouse(MainActivity home, int position) {
        // Card 0 is the warehouses screen. Tapping a row's whole layout starts the product list,
        // and startNext builds that started activity. In these tests row 0 is the main warehouse
        // and row 1 is the first added warehouse.
        Activity warehouses = openCard(home, 0);
        row(warehouses, R.id.warehouseRecyclerView, position).findViewById(R.id.warehouseAllLayout).performClick();
        return (ProductsListActivity) startNext(warehouses);
    }

    /**
     * Names come from each product row's nameView, in the order the list shows them, so assertions
     * also check ordering.
     */
    private static List<String> shownNames(Activity activity) {
        return rowTexts(activity, R.id.productList, R.id.nameView);
    }

    /** Waits for the AsyncTasks started so far (they run one after another) and for what they post back. */
    private static void finishTasks() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this empty task
        // finishes only after every task queued before it. Waiting on it for at most 20 s, which
        // throws a TimeoutException if exceeded, and then settling lets those tasks' results
        // posted to the main thread arrive.
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get(20, TimeUnit.SECONDS);
        settle();
    }

    /**
     * Every child under Products/<warehouseId> is mapped by its productID, so a warehouse with no
     * products gives an empty map. Imported copies get new ids, so callers that need them use
     * byName.
     */
    private static Map<String, Product> saved(String warehouseId) {
        Map<String, Product> products = new HashMap<>();
        for (DataSnapshot child : read(db().child("Products").child(warehouseId)).getChildren()) {
            Product p = child.getValue(Product.class);
            products.put(p.getProductID(), p);
        }
        return products;
    }

    /**
     * Reads the signed-in user's StockTransactionsHistory collection in Firestore. The success
     * listener fills the list later, so it is complete only after settle has let that callback
     * run; if the query fails the list stays empty.
     */
    private List<StockTransaction> history() {
        List<StockTransaction> list = new ArrayList<>();
        FirebaseFirestore.getInstance().collection("UserData").document(uid()).collection("StockTransactionsHistory")
                .get().addOnSuccessListener(snapshot -> {
                    for (QueryDocumentSnapshot doc : snapshot) list.add(doc.toObject(StockTransaction.class));
                });
        settle();
        return list;
    }

    /**
     * Returns the notifications Robolectric's NotificationManager shadow has recorded; cancelAll
     * removes them from this list, which the expiry test depends on.
     */
    private List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /** Opens a row's stock dialog and types the quantity. */
    private static Dialog stockDialog(Activity activity, int position, String quantity) {
        // The stockEntry click must show the dialog at once, because no settle runs before
        // getLatestDialog picks up the most recent dialog.
        row(activity, R.id.productList, position).findViewById(R.id.stockEntry).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.stock_quantity_editText)).setText(quantity);
        return dialog;
    }

    /**
     * Soap starts at 10 with alert value 5, cost 2 and price 3; Tea starts at 4 with alert value
     * 1. Input 6 brings Soap to 16; outputs of 2 Tea and 12 Soap follow. The result is three
     * history entries and one low-stock notification whose text is the product name.
     */
    @Test
    public void stockInputAndOutputWriteHistoryAndQuantityAndNotifyLowStock() {
        MainActivity home = signIn();
        Product soap = product("p1", "Soap", "111", 10, 5);
        soap.setPerPurchasePrice(2);
        soap.setPerSellingPrice(3);
        seed(main(), soap, product("p2", "Tea", "222", 4, 1));
        ProductsListActivity list = openWarehouse(home, 0);
        assertEquals(List.of("Soap", "Tea"), shownNames(list));

        // Input of 6 with a description, marked as a returned product: 10 + 6 = 16.
        Dialog input = stockDialog(list, 0, "6");
        ((TextView) input.findViewById(R.id.stock_desc_editText)).setText("delivery");
        ((CheckBox) input.findViewById(R.id.returnedCheckBox)).setChecked(true);
        input.findViewById(R.id.dialog_input).performClick();
        settle();
        assertEquals(16, saved(main()).get("p1").getQuantity(), 0);

        // Tea: 4 - 2 = 2 stays at or above its alert value 1, no notification.
        stockDialog(list, 1, "2").findViewById(R.id.dialog_output).performClick();
        // Settling lets the Tea write finish before the notification list is read.
        settle();
        assertTrue(notifications().isEmpty());

        // Soap: 16 - 12 = 4 goes under its alert value 5.
        stockDialog(list, 0, "12").findViewById(R.id.dialog_output).performClick();
        settle();
        Map<String, Product> stored = saved(main());
        assertEquals(4, stored.get("p1").getQuantity(), 0);
        assertEquals(2, stored.get("p2").getQuantity(), 0);
        assertEquals(1, notifications().size());
        assertEquals("Soap", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        // The Soap input is the only input. The Soap output is picked by name because Tea's output
        // is also in the history.
        List<StockTransaction> history = history();
        assertEquals(3, history.size());
        StockTransaction in = null;
        StockTransaction out = null;
        for (StockTransaction t : history) {
            if (t.isInput()) in = t;
            else if (t.getName().equals("Soap")) out = t;
        }
        // The total values are quantity times the unit prices: 6 × 2 = 12 by cost and 6 × 3 = 18
        // by selling price.
        assertEquals(6, in.getQuantity(), 0);
        assertEquals(12, in.getTotalValueByCost(), 0);
        assertEquals(18, in.getTotalValueBySellingPrice(), 0);
        assertEquals("delivery", in.getTransactionDescription());
        assertTrue(in.isReturnedProduct());
        assertFalse(in.isDamagedProduct());
        assertEquals(main(), in.getWarehouseID());
        assertEquals(12, out.getQuantity(), 0);
        assertFalse(out.isInput());

        // No quantity typed: the dialog says so and nothing is written.
        Dialog empty = stockDialog(list, 0, "");
        empty.findViewById(R.id.dialog_output).performClick();
        settle();
        // The snackbar shows inside the dialog's own window, so it is looked up on the dialog's
        // decor view rather than the activity's.
        assertEquals(app.getString(R.string.must_fill_fields), snackbar(empty.getWindow().getDecorView()));
        // Nor with a quantity that is no number.
        for (int button : new int[]{R.id.dialog_input, R.id.dialog_output}) {
            Dialog comma = stockDialog(list, 0, ",");
            comma.findViewById(button).performClick();
            assertEquals(app.getString(R.string.check_the_entered_number), snackbar(comma.getWindow().getDecorView()));
        }
        // The refused attempts add no history entry and leave Soap at 4.
        assertEquals(3, history().size());
        assertEquals(4, saved(main()).get("p1").getQuantity(), 0);
    }

    /** Opens a row's move dialog, picks the spinner entry and types the quantity, then taps Yes. */
    private static Dialog move(Activity activity, int position, int target, String quantity) {
        // Settling after the click lets the dialog and its spinner entries appear before they are
        // read.
        row(activity, R.id.productList, position).findViewById(R.id.moveProduct).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(R.id.warehouse_spinner);
        // target is a spinner position, not a warehouse id. From the main warehouse, position 0 is
        // the main warehouse itself; from Depot B, Depot B is left out. The same index can
        // therefore mean different warehouses.
        spinner.setSelection(target);
        settle();
        ((TextView) dialog.findViewById(R.id.movementQuantity)).setText(quantity);
        // The dialog is returned even when Yes left it open, so callers can check isShowing and
        // its snackbar.
        dialog.findViewById(R.id.movementDialogYesButton).performClick();
        settle();
        return dialog;
    }

    /**
     * 3 Soap move from the main warehouse to Depot B, which already holds Soap at 2: the source
     * goes to 10 − 3 = 7 and the target to 2 + 3 = 5. 4 Tea move to Depot C, which has no Tea: a
     * new record with quantity 4, warehouse id w3 and the name Tea is created, and the source
     * drops to 5 − 4 = 1.
     */
    @Test
    public void moveStockIntoAWarehouseWithAndWithoutTheProduct() {
        MainActivity home = signIn();
        warehouse("w2", "Depot B");
        warehouse("w3", "Depot C");
        seed(main(), product("p1", "Soap", "111", 10, 0), product("p2", "Tea", "222", 5, 0));
        seed("w2", product("p1", "Soap", "111", 2, 0));
        ProductsListActivity list = openWarehouse(home, 0);

        Dialog dialog = move(list, 0, 1, "3");
        Spinner spinner = dialog.findViewById(R.id.warehouse_spinner);
        assertEquals(3, spinner.getCount());
        assertEquals(main(), spinner.getItemAtPosition(0).toString());
        // warehouseText shows the warehouse chosen in the spinner, and the success snackbar
        // confirms the move.
        assertEquals("Depot B", text(dialog.getWindow().getDecorView(), R.id.warehouseText));
        assertEquals(app.getString(R.string.successful_movement), snackbar(dialog.getWindow().getDecorView()));
        move(list, 1, 2, "4");

        Map<String, Product> source = saved(main());
        assertEquals(7, source.get("p1").getQuantity(), 0);
        assertEquals(1, source.get("p2").getQuantity(), 0);
        assertEquals(5, saved("w2").get("p1").getQuantity(), 0);
        Product moved = saved("w3").get("p2");
        assertEquals(4, moved.getQuantity(), 0);
        assertEquals("w3", moved.getWarehouseID());
        assertEquals("Tea", moved.getName());
        // The source list still shows both products after the moves.
        assertEquals(List.of("Soap", "Tea"), shownNames(list));

        // From Depot B its own warehouse is not offered; no quantity typed: the dialog stays and nothing moves.
        ProductsListActivity depot = openWarehouse(home, 1);
        row(depot, R.id.productList, 0).findViewById(R.id.moveProduct).performClick();
        settle();
        Dialog empty = ShadowDialog.getLatestDialog();
        Spinner targets = empty.findViewById(R.id.warehouse_spinner);
        assertEquals(2, targets.getCount());
        assertEquals("Depot C", targets.getItemAtPosition(1).toString());
        empty.findViewById(R.id.movementDialogYesButton).performClick();
        settle();
        assertTrue(empty.isShowing());
        assertEquals(app.getString(R.string.must_fill_fields), snackbar(empty.getWindow().getDecorView()));
        // "1,5" is refused in the move dialog, unlike the CSV import, which accepts a comma
        // decimal. Depot B's Soap stays at 5.
        Dialog comma = move(depot, 0, 1, "1,5");
        assertTrue(comma.isShowing());
        assertEquals(app.getString(R.string.check_the_entered_number), snackbar(comma.getWindow().getDecorView()));
        assertEquals(5, saved("w2").get("p1").getQuantity(), 0);
    }

    /**
     * The main warehouse's list is finished and destroyed before Store room's list opens. A move
     * from Store room to spinner position 0 then changes stored products. The search for "cof"
     * must still narrow Store room's own list to Coffee.
     */
    @Test
    public void aClosedListNoLongerTakesOverTheSearchOfTheListOnScreen() {
        MainActivity home = signIn();
        warehouse("w2", "Store room");
        seed(main(), product("p1", "Soap", "111", 10, 0));
        seed("w2", product("p2", "Coffee", "222", 5, 0), product("p3", "Tea", "333", 5, 0));
        ProductsListActivity closed = openWarehouse(home, 0);
        closed.finish();
        // finish alone does not run the activity's onDestroy here, so it is invoked through the
        // instrumentation so the list's teardown actually runs.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(closed);
        ProductsListActivity store = openWarehouse(home, 1);
        move(store, 0, 0, "1");
        Toolbar toolbar = store.findViewById(R.id.productsListToolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("cof", false);
        assertEquals(List.of("Coffee"), shownNames(store));
    }

    /** The import menu, its dialog's choose-file button, then the picker answering with the file. */
    private static void importCsv(ProductsListActivity list, File csv) throws Exception {
        // The import menu item shows a confirmation dialog, and its Yes button starts a file
        // picker for a result. The test answers that request with the file's URI as if the user
        // picked it, then waits for the import tasks.
        menu(list, R.id.productsListToolbar, R.id.importExcelFile);
        ShadowDialog.getLatestDialog().findViewById(R.id.exitDialogYesButton).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(list).getNextStartedActivityForResult();
        // Checks the request code the list uses when starting the picker.
        assertEquals(64899, chooser.requestCode);
        shadowOf(list).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        finishTasks();
    }

    /**
     * OpenCSV honours quotes, so a field such as "Lavender, 100 g" comes back as one value.
     */
    private static List<String[]> readCsv(File file) throws Exception {
        try (com.opencsv.CSVReader reader = new com.opencsv.CSVReader(new java.io.FileReader(file))) {
            return reader.readAll();
        }
    }

    /**
     * Keys products by name because imported copies get new ids. Products sharing a name overwrite
     * one another, and the last one iterated wins.
     */
    private static Map<String, Product> byName(Map<String, Product> products) {
        Map<String, Product> map = new HashMap<>();
        for (Product p : products.values()) map.put(p.getName(), p);
        return map;
    }

    /**
     * Soap has quantity 10.5 with amount type 0, Tea has 4 with amount type 1. The export writes a
     * header row and then one row per product: barcode, stock code, name, quantity with its unit
     * name, purchase price, selling price, description and tax rate, e.g. 18 written as "18.0".
     */
    @Test
    public void exportWritesEachProductUnderTheHeaders() throws Exception {
        MainActivity home = signIn();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Product soap = product("p1", "Soap", "111", 10.5, 0);
        soap.setStockCode("S-1");
        soap.setPerPurchasePrice(2.25);
        soap.setPerSellingPrice(3.5);
        soap.setTaxRate(18);
        soap.setDescription("Lavender, 100 g");
        Product tea = product("p2", "Tea", "222", 4, 0);
        tea.setAmountType(1);
        tea.setDescription("Green");
        seed(main(), soap, tea);
        ProductsListActivity list = openWarehouse(home, 0);

        // While the path returned by blockExports exists, the export ends with the errorString
        // toast; once it is deleted, the next export succeeds.
        File folder = blockExports();
        menu(list, R.id.productsListToolbar, R.id.saveAllAsPDF);
        finishTasks();
        assertEquals(app.getString(R.string.errorString), ShadowToast.getTextOfLatestToast());
        assertTrue(folder.delete());
        menu(list, R.id.productsListToolbar, R.id.saveAllAsPDF);
        finishTasks();
        String toast = ShadowToast.getTextOfLatestToast();
        String prefix = app.getString(R.string.completed_process1) + " : ";
        assertTrue(toast, toast.startsWith(prefix));
        // The success toast ends with the written file's path after the completed_process1 prefix.
        // The file lies in a folder named after the app in external storage, and its name starts
        // with the warehouse name without whitespace plus an underscore, e.g. "Main warehouse"
        // becomes "Mainwarehouse_".
        File file = new File(toast.substring(prefix.length()));
        assertEquals(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)), file.getParentFile());
        assertTrue(file.getName(), file.getName().startsWith(app.getString(R.string.main_warehouse).replaceAll("\\s+", "") + "_"));
        List<String[]> rows = readCsv(file);
        assertEquals(3, rows.size());
        assertEquals(List.of(app.getResources().getStringArray(R.array.products_excel_headers)), List.of(rows.get(0)));
        String[] units = app.getResources().getStringArray(R.array.amount_types);
        assertEquals(List.of("111", "S-1", "Soap", "10.5 " + units[0], "2.25", "3.5", "Lavender, 100 g", "18.0"),
                List.of(rows.get(1)));
        // Tea's quantity 4 is written as "4.0" followed by units[1] because its amount type is 1.
        assertEquals("4.0 " + units[1], rows.get(2)[3]);

        // The file imports again with its descriptions and quantities.
        importCsv(list, file);
        Map<String, Product> all = saved(main());
        all.keySet().removeAll(List.of("p1", "p2"));
        Map<String, Product> copies = byName(all);
        assertEquals("Lavender, 100 g 10.5", copies.get("Soap").getDescription() + " " + copies.get("Soap").getQuantity());
        assertEquals("Green 4.0", copies.get("Tea").getDescription() + " " + copies.get("Tea").getQuantity());
    }

    /**
     * The header row is skipped. Flour's "1.234,5" (dot for thousands, comma for decimals) and
     * Sugar's "1,234.5" both read as 1234.5, and "2,5" as 2.5. Sugar's selling price "x" becomes
     * 0. The row with an empty name, the blank line and "4,D", which has no name column, are
     * skipped. Salt, with no later columns, gets quantity 0 and an empty description, leaving
     * three products.
     */
    @Test
    public void importSkipsHeaderAndNamelessRowsAndReadsCommaAndDotNumbers() throws Exception {
        MainActivity home = signIn();
        ProductsListActivity list = openWarehouse(home, 0);
        // Without the storage permission the import asks for it and opens nothing.
        menu(list, R.id.productsListToolbar, R.id.importExcelFile);
        assertNull(ShadowDialog.getLatestDialog());
        // Without the permission, no dialog appears and the list requests permission with this
        // request code.
        assertEquals(6113, shadowOf(list).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File csv = File.createTempFile("products", ".csv");
        Files.write(csv.toPath(), ("Barcode,Stock code,Name,Quantity,Purchase price,Selling price,Description\n"
                + "1,A,Flour,\"1.234,5\",\"2,5\",7.25,Sack\n"
                + "2,B,Sugar,\"1,234.5\",3,x\n"
                + "3,C,,9,1,1,nameless\n"
                + "\n"
                + "4,D\n"
                + "5,E,Salt\n").getBytes(StandardCharsets.UTF_8));
        importCsv(list, csv);

        // Only the three imported products exist, since this warehouse had none before.
        Map<String, Product> stored = byName(saved(main()));
        assertEquals(3, stored.size());
        Product flour = stored.get("Flour");
        assertEquals(1234.5, flour.getQuantity(), 0);
        assertEquals(2.5, flour.getPerPurchasePrice(), 0);
        assertEquals(7.25, flour.getPerSellingPrice(), 0);
        assertEquals("Sack", flour.getDescription());
        assertEquals(main(), flour.getWarehouseID());
        Product sugar = stored.get("Sugar");
        assertEquals(1234.5, sugar.getQuantity(), 0);
        assertEquals(3, sugar.getPerPurchasePrice(), 0);
        assertEquals(0, sugar.getPerSellingPrice(), 0);
        Product salt = stored.get("Salt");
        assertEquals(0, salt.getQuantity(), 0);
        assertEquals("", salt.getDescription());
        assertFalse(stored.containsKey("Name"));
        assertEquals(List.of("Flour", "Sugar", "Salt"), shownNames(list));
    }

    /**
     * Without the camera permission, the list requests it with code 155. After the permission is
     * granted, ZXing's CaptureActivity is started with IntentIntegrator.REQUEST_CODE. A cancelled
     * result with no data keeps all three rows, while an OK result carrying SCAN_RESULT 869002
     * narrows the list to Tea.
     */
    @Test
    public void barcodeScanNarrowsTheListToTheScannedCode() {
        MainActivity home = signIn();
        seed(main(), product("p1", "Soap", "869001", 3, 0), product("p2", "Tea", "869002", 3, 0),
                product("p3", "Rice", "4000", 3, 0));
        ProductsListActivity list = openWarehouse(home, 0);

        // Without the camera permission the scan asks for it and starts nothing.
        menu(list, R.id.productsListToolbar, R.id.scanBarcodeItem);
        assertEquals(155, shadowOf(list).getLastRequestedPermission().requestCode);
        // An intent is still started for a result, but it names no component, so no capture screen
        // opens.
        assertNull(shadowOf(list).getNextStartedActivityForResult().intent.getComponent());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        menu(list, R.id.productsListToolbar, R.id.scanBarcodeItem);
        ShadowActivity.IntentForResult scan = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());

        // A cancelled scan leaves the list as it was.
        list.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("Soap", "Tea", "Rice"), shownNames(list));

        // receiveResult delivers the extras the ZXing integrator reads, the scanned text and its
        // format.
        shadowOf(list).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "869002").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        settle();
        assertEquals(List.of("Tea"), shownNames(list));
    }

    /**
     * Formats today shifted by days as dd/MM/yyyy in Locale.US; a negative count gives a past
     * date, e.g. -3 gives three days before today.
     */
    private static String inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
    }

    /**
     * Milk expires in 14 days and produces the expiring-soon notification. Bread expired 3 days
     * ago and produces the expired one. Rice at 15 days and Salt with no date produce neither, so
     * the cutoff lies between 14 and 15 days. enabled starts false and is true after the first
     * load.
     */
    @Test
    public void expiryNotificationsOnTheFirstLoadOnly() {
        MainActivity home = signIn();
        Product milk = product("p1", "Milk", "1", 3, 0);
        milk.setExpirationDate(inDays(14));
        Product bread = product("p2", "Bread", "2", 3, 0);
        bread.setExpirationDate(inDays(-3));
        Product rice = product("p3", "Rice", "3", 3, 0);
        rice.setExpirationDate(inDays(15));
        seed(main(), milk, bread, rice, product("p4", "Salt", "4", 3, 0));
        GlobalVariables.enabled = false;
        ProductsListActivity list = openWarehouse(home, 0);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly two notifications are posted; they are then fetched by ids 0 and 1.
        assertEquals(2, notifications().size());
        Notification soon = shadowOf(nm).getNotification(0);
        // Titles are compared with the app's literal Turkish text, not with a string resource.
        assertEquals("Deponuzda son kullanma tarihi yaklaşan ürünler var!", soon.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Milk", soon.extras.getString(Notification.EXTRA_TEXT));
        Notification expired = shadowOf(nm).getNotification(1);
        assertEquals("Deponuzda son kullanma tarihi geçmiş ürünler var!", expired.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bread", expired.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(GlobalVariables.enabled);

        // Later loads in the same process notify no more.
        nm.cancelAll();
        // After cancelAll, a new product and a fresh list give the second load new data, yet it
        // posts nothing.
        seed(main(), product("p5", "Yeast", "5", 1, 0));
        list.finish();
        openWarehouse(home, 0);
        assertTrue(notifications().isEmpty());
    }
}
