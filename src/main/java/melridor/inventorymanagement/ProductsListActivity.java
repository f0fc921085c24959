/*
 * Shows and manages the products of one warehouse, which arrives as a parcelable in the launching
 * intent, through a Realtime Database listener on userId/Products/warehouseId that rebuilds the
 * list and its adapter on every snapshot. The options menu drives search, stock filters, sorting
 * by name, barcode scanning, CSV import and CSV export. Search and scan results both go through
 * filterProducts, and filters only replace the adapter's rows, leaving the full static list alone.
 * The static import and export tasks read the static fields set in onCreate and in the listener,
 * so they rely on a warehouse being set and, for import, on a snapshot having created products and
 * the adapter.
 */
package melridor.inventorymanagement;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriter;
import com.opencsv.exceptions.CsvException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import melridor.inventorymanagement.Pojo.DrawerMenuGroup;
import melridor.inventorymanagement.Pojo.GuideItem;
import melridor.inventorymanagement.Pojo.Product;
import melridor.inventorymanagement.Pojo.Warehouse;
import melridor.inventorymanagement.Utils.GlobalVariables;
import melridor.inventorymanagement.adapter.ProductAdapter;

public class ProductsListActivity extends AppCompatActivity {
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    /**
     * Shown when a snapshot holds no products and hidden otherwise, while the RecyclerView stays
     * in place.
     */
    public LinearLayout emptyView;
    private RecyclerView recyclerView;
    /**
     * These fields are static so the static ExportExcelTask, ImportExcelTask and showSnackbar can
     * reach them. Each onCreate and each snapshot overwrites them; a list's product listener is
     * removed when it is destroyed, so they belong to the list on screen.
     */
    private static ArrayList<Product> products;
    private static ProductAdapter adapter;
    private static Warehouse warehouse;
    private static DatabaseReference databaseReference;
    @SuppressLint("StaticFieldLeak")
    private static ProgressBar progressBar;
    private static String userId;
    /**
     * Kept together with productsListener so onDestroy detaches exactly the listener this instance
     * attached.
     */
    private DatabaseReference productsRef;
    private ValueEventListener productsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        // The application context is stored rather than the activity, so the static field does not
        // hold this screen.
        context = this.getApplicationContext();
        Toolbar toolbar = findViewById(R.id.productsListToolbar);
        TextView toolbarText = findViewById(R.id.productsListToolbarText);
        setSupportActionBar(toolbar);
        // The default title is hidden because toolbarText shows the warehouse name instead.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        ImageView addSubButton = findViewById(R.id.goToEditorButton);
        recyclerView = findViewById(R.id.productList);
        emptyView = findViewById(R.id.emptyProductsList);
        progressBar = findViewById(R.id.inventoryProgressBar);
        FloatingActionButton salesFab = findViewById(R.id.inventoryFab);

        Intent intent = getIntent();

        if (intent != null) {
            warehouse = intent.getParcelableExtra("warehouse");
            // Without a warehouse ID no listener is attached: the progress bar keeps showing, and
            // the static products and adapter keep whatever an earlier list left in them.
            if (warehouse != null && warehouse.getId() != null) {
                if (warehouse.getName() != null && toolbar != null) {
                    toolbarText.setText(warehouse.getName());

                }
                databaseReference = getDatabaseReference();
                userId = getCurrentUserId();
                // Import writes its rows under this same path, so imported products come back here
                // through the listener.
                productsRef = databaseReference.child(userId).child("Products").child(warehouse.getId());
                productsListener = productsRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Each snapshot builds a new list instead of editing the old one, so a
                        // list a task already holds is not changed under it.
                        products = new ArrayList<>();
                        products.clear();
                        for (DataSnapshot productsSnapshot : dataSnapshot.getChildren()) {

                            // getValue may return null. That null is still added to the list, but
                            // it is skipped for notifications.
                            Product product = productsSnapshot.getValue(Product.class);
                            products.add(product);

                            if (product != null) {
                                // The flag is set to true at the end of each snapshot, so only the
                                // first snapshot after it was last false sends expiry
                                // notifications. Each product is passed with its position as found
                                // by indexOf.
                                if(!GlobalVariables.enabled)
                                {
                                    GlobalVariables.notifyExpiringProducts(ProductsListActivity.this,product,products.indexOf(product));
                                }
                            }
                        }

                        // A new adapter is made per snapshot, so a search, filter or sort on
                        // screen is dropped whenever the data changes.
                        adapter = new ProductAdapter(ProductsListActivity.this, products, userId);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(ProductsListActivity.this);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
                        recyclerView.setAdapter(adapter);


                        if (products.size() < 1) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.INVISIBLE);
                        }

                        // The bar is hidden once data or a cancellation arrives. Import shows it
                        // again while it runs.
                        progressBar.setVisibility(View.INVISIBLE);
                        GlobalVariables.enabled = true;
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }

        addSubButton.setOnClickListener(v -> {
            // The editor's static mode switch is cleared before launch, so the editor starts a new
            // product rather than editing one.
            ProductEditorActivity.setEditMode(false);
            Intent editorIntent = new Intent(ProductsListActivity.this, ProductEditorActivity.class);
            editorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(editorIntent);
        });

        salesFab.setOnClickListener(v->
        {
            Intent salesIntent = new Intent(this,SalesActivity.class);
            startActivity(salesIntent);
        });

        // Every creation of this screen adds one to the usage score kept by GlobalVariables.
        GlobalVariables.addUsageScore(this,1);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // productsRef is assigned along with the listener, so it is non-null whenever this check
        // passes.
        if (productsListener != null)
            productsRef.removeEventListener(productsListener);
    }

    public DatabaseReference getDatabaseReference() {
        return FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the options menu from XML
        getMenuInflater().inflate(R.menu.menu_inventory, menu);
        final MenuItem searchViewItem = menu.findItem(R.id.search);
        MenuItem importResourceMenuItem = menu.findItem(R.id.importExcelFile);
        MenuItem filter = menu.findItem(R.id.filter);
        MenuItem scanBarcodeItem = menu.findItem(R.id.scanBarcodeItem);
        MenuItem sortProductsByName = menu.findItem(R.id.sort_products_by_alpha);
        // These two items are made visible here whatever the menu XML says.
        filter.setVisible(true);
        importResourceMenuItem.setVisible(true);

        scanBarcodeItem.setOnMenuItemClickListener(item -> {
            // Without permission the tap only asks for it. onRequestPermissionsResult just shows a
            // snackbar, so the user taps again to scan. Returning false leaves the event
            // unconsumed.
            if (hasCameraPermission()) {
                startBarcodeScan();
                return false;
            } else {
                requestCameraPermission();

            }
            return false;
        });

        filter.setOnMenuItemClickListener(item -> {

            showFilterDialog();
            return false;
        });

        importResourceMenuItem.setOnMenuItemClickListener(item -> {

            if (hasReadStoragePermission()) {
                showImportDialog();
            } else {
                requestStoragePermission();
            }
            return false;
        });

        sortProductsByName.setOnMenuItemClickListener(item -> {
            // Before the first snapshot there is no adapter, and nothing to sort.
            if (adapter != null) adapter.sortProducts();
            return false;
        });


        SearchView searchView = (SearchView) searchViewItem.getActionView();
        MenuItem exportExcelItem = menu.findItem(R.id.saveAllAsPDF);
        exportExcelItem.setOnMenuItemClickListener(item -> {

            // An unloaded or empty list also leads to the write-permission request, not to an
            // export.
            if (hasWriteStoragePermission() && products != null && products.size() > 0) {
                new ExportExcelTask().execute();
            } else {
                requestWritePermission();
            }


            return false;
        });


        searchView.setQueryHint(getString(R.string.search_for));
        // Opening the search field hides every other item and the title, and closing it brings
        // them back.
        searchView.setOnSearchClickListener(v ->

                toggleMenuItems(menu, searchViewItem, false));

        searchView.setOnCloseListener(() -> {

            toggleMenuItems(menu, searchViewItem, true);
            return false;
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            // Filtering runs on every keystroke, so submitting has nothing left to do.
            @Override
            public boolean onQueryTextChange(String s) {
                filterProducts(s);
                return true;
            }
        });

        return true;
    }

    /**
     * Like the two storage checks below, this asks at runtime only on API 23 and above, since
     * older versions grant manifest permissions at install.
     */
    private boolean hasCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG", "Permission is granted");
                return true;
            } else {

                Log.v("TAG", "Permission is revoked");
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TAG", "Permission is granted");
            return true;
        }
    }

    private boolean hasReadStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG", "Permission is granted");
                return true;
            } else {

                Log.v("TAG", "Permission is revoked");
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TAG", "Permission is granted");
            return true;
        }
    }

    private boolean hasWriteStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG", "Permission is granted");
                return true;
            } else {

                Log.v("TAG", "Permission is revoked");
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TAG", "Permission is granted");
            return true;
        }
    }

    /**
     * Keeps products whose quantity is strictly below their alert value. With an alert value of 5,
     * quantity 4 is kept and quantity 5 is not. It reads products and adapter, which are set by a
     * snapshot.
     */
    private void filterLowStock() {
        ArrayList<Product> filteredList = new ArrayList<>();
        for (Product product : products) {
            if (product.getQuantity() < product.getLowQuantityAlertValue()) {
                filteredList.add(product);
            }
        }
        adapter.setProducts(filteredList);
    }

    /**
     * Quantity below 1, that is zero or negative, counts as out of stock. Only the adapter's rows
     * change, and products stays whole.
     */
    private void filterOutOfStock() {
        ArrayList<Product> filteredList = new ArrayList<>();
        for (Product product : products) {
            if (product.getQuantity() < 1) {
                filteredList.add(product);
            }
        }
        adapter.setProducts(filteredList);
    }


    /**
     * Returns null when nobody is signed in, and that null then becomes the first path segment in
     * onCreate.
     */
    public String getCurrentUserId() {
        FirebaseUser user;
        user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null)
            return user.getUid();
        return null;
    }

    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/csv");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Request code 64899 is matched in onActivityResult, which hands the chosen CSV to
        // ImportExcelTask.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_excel_file)), 64899);
    }

    private void openUserGuide()
    {
        // Builds a three-step guide, each step an image, a title and a text, wrapped in a
        // DrawerMenuGroup under the "GuideObject" extra that GuideDetailsActivity receives.
        Intent intent = new Intent(ProductsListActivity.this, GuideDetailsActivity.class);

        ArrayList<GuideItem> guideItemArrayList = new ArrayList<>();
        guideItemArrayList.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/sample-bucket.example/o/UserGuideImages%2Fconvertio1.PNG?alt=media&token=YOUR_DOWNLOAD_TOKEN_1", getString(R.string.go_to_url),getString(R.string.convert_excel_to_csv_1)));
        guideItemArrayList.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/sample-bucket.example/o/UserGuideImages%2Fconvertio2.PNG?alt=media&token=YOUR_DOWNLOAD_TOKEN_2",getString(R.string.choose_file), getString(R.string.convert_excel_to_csv_2)));
        guideItemArrayList.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/sample-bucket.example/o/UserGuideImages%2Fconvertio3.PNG?alt=media&token=YOUR_DOWNLOAD_TOKEN_3",getString(R.string.finish_conversion),getString(R.string.convert_excel_to_csv_3)));

        intent.putExtra("GuideObject",new DrawerMenuGroup(getString(R.string.title_convert_excel),guideItemArrayList,R.drawable.export_to_excel));

        startActivity(intent);
    }

    private void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // which is the index of the tapped entry in R.array.filter_items. Index 0 is out of stock,
        // index 1 is low stock, and any other entry does nothing.
        builder.setItems(R.array.filter_items, (dialog, which) -> {
            if (which == 0) {
                // out of stock filter
                filterOutOfStock();
            }
            if (which == 1) {
                //low stock filter
                filterLowStock();
            }

        });
        builder.create().show();
    }

    private void showImportDialog() {
        // Full-screen explanation shown before the file chooser. The guide button leaves the
        // dialog open, while yes and no both close it.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_import_excel_desc);
        TextView exitDialogNoButton = dialog.findViewById(R.id.exitDialogNoButton);
        TextView exitDialogYesButton = dialog.findViewById(R.id.exitDialogYesButton);
        TextView guideButton = dialog.findViewById(R.id.learnButton);

        guideButton.setOnClickListener(v->
        {
            openUserGuide();
        });
        exitDialogNoButton.setOnClickListener(v -> dialog.dismiss());
        exitDialogYesButton.setOnClickListener(v -> {
            openFileChooser();
            dialog.dismiss();
        });

        dialog.show();

    }

    private void startBarcodeScan() {
        // The scan result comes back through onActivityResult under IntentIntegrator.REQUEST_CODE.
        // Orientation is locked and the beep is off.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(false);
        integrator.initiateScan();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results under IntentIntegrator's request code are read as barcode scans. The scanned
        // text goes through filterProducts, so the list narrows to items matching it in any
        // searchable field. A result code other than RESULT_OK does nothing.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {

                    filterProducts(result.getContents());

                } else {
                    // A null parse result is reported as a generic error snackbar on the list.
                    showSnackbar(getString(R.string.errorString), false, recyclerView);
                }

            }

        } else if (requestCode == 64899 && resultCode == RESULT_OK) {
            // The task closes this reader when it is done. The text is decoded as UTF-8, and a
            // file that cannot be opened is only logged.
            Uri uri = data.getData();

            try {
                InputStream inputStream = getContentResolver().openInputStream(uri);
                if (inputStream != null) {

                    InputStreamReader isReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);

                    new ImportExcelTask(isReader).execute();

                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }


        }

    }


    /**
     * Writes the current static product list to a CSV file off the UI thread and reports the path
     * in a toast. Its field initializers read the static context when the task is constructed,
     * which happens in the menu click handler on the UI thread.
     */
    public static class ExportExcelTask extends AsyncTask<Void, Void, Void> {
        String[] headers = context.getResources().getStringArray(R.array.products_excel_headers);
        String[] amountTypes = context.getResources().getStringArray(R.array.amount_types);
        File outputFile;


        @Override
        protected Void doInBackground(Void... voids) {


            try {

                // The file is created by GlobalVariables from the warehouse name, so the static
                // warehouse must be set.
                outputFile = GlobalVariables.createCsvFile(warehouse.getName());

                CSVWriter writer = new CSVWriter(new FileWriter(outputFile));

                // The header row comes first. ImportExcelTask skips exactly one line, which is
                // this one.
                writer.writeNext(headers);


                for (Product product : products) {
                    // Column order must match R.array.products_excel_headers, and its first seven
                    // columns the import's, so an exported file imports again. getAmountType()
                    // indexes amount_types, so it must lie within that array. Quantity and unit
                    // share one cell, separated by a space.
                    writer.writeNext(new String[]{product.getBarcode(), product.getStockCode(), product.getName(), product.getQuantity() + " " + amountTypes[product.getAmountType()], String.valueOf(product.getPerPurchasePrice()), String.valueOf(product.getPerSellingPrice()), product.getDescription(), String.valueOf(product.getTaxRate())});

                }

                try {

                    // Closing flushes the rows. A failure here is only logged and outputFile stays
                    // set, so the success toast still shows.
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // No file, or only part of one: onPostExecute reports the failure.
                outputFile = null;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.d("İşlem", "Başladı");

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A non-null outputFile shows the completion text with the file path, and null shows
            // the generic error.
            Toast.makeText(context, outputFile != null ? context.getString(R.string.completed_process1) + " : " + outputFile.toString() : context.getString(R.string.errorString), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reads the chosen CSV in the background, stores each named row in the database and adds it to
     * the shown list afterwards. It uses the static warehouse, userId, databaseReference,
     * products, adapter and progressBar.
     */
    static class ImportExcelTask extends AsyncTask<Void, Void, Void> {
        InputStreamReader reader;
        // Filled in the background; the shown list takes these on the UI thread.
        ArrayList<Product> imported = new ArrayList<>();

        private ImportExcelTask(InputStreamReader isReader) {
            reader = isReader;

        }

        @Override
        protected Void doInBackground(Void... voids) {
            CSVReader csvReader = null;
            List<String[]> rows = null;

            CSVReaderBuilder readerBuilder = new CSVReaderBuilder(reader);
            // Skips the header row that the export writes.
            readerBuilder.withSkipLines(1);
            csvReader = readerBuilder.build();

            try {
                // If reading fails, rows stays null, nothing is imported, and the progress bar is
                // still hidden afterwards.
                rows = csvReader.readAll();
            } catch (IOException | CsvException e) {
                e.printStackTrace();
            }
            // Counts every data row, including skipped ones, so the suffix is the row's position
            // after the header.
            int counter = 0;
            if (rows != null) {

                for (String[] row : rows) {
                    counter++;
                    Product product = new Product();


                    // Missing or null columns leave that field at whatever a new Product holds.
                    // Only the description gets an explicit empty default.
                    if (row.length > 0 && row[0] != null) {
                        product.setBarcode(row[0]);
                        android.util.Log.d("ReadingExcel", "Barcode: " + row[0]);
                    }

                    if (row.length > 1 && row[1] != null) {
                        product.setStockCode(row[1]);
                        android.util.Log.d("ReadingExcel", " Stoc Code: " + row[1]);


                    }
                    if (row.length > 2 && row[2] != null && !row[2].isEmpty()) {
                        product.setName(row[2]);
                        // The millisecond clock plus the row counter keeps IDs apart within one
                        // import, e.g. "<millis>i1" and "<millis>i2" for two rows read in the same
                        // millisecond. The ID and warehouse are set only when the row has a
                        // name.
                        product.setProductID(System.currentTimeMillis()+"i"+counter);
                        product.setWarehouseID(warehouse.getId());
                        android.util.Log.d("ReadingExcel", " Name: " + row[2]);
                    }
                    if (row.length > 3 && row[3] != null) {
                        // The export writes the unit after the quantity, as "10.5 pieces".
                        product.setQuantity(parseNumber(row[3].trim().split(" ")[0]));
                        android.util.Log.d("ReadingExcel", " Parsed quanitity: " + parseNumber(row[3]));
                    }
                    if (row.length > 4 && row[4] != null) {
                        // Prices go through parseNumber, so "1.234,50" and "1,234.50" both give
                        // 1234.5, and text that cannot be parsed gives 0.
                        product.setPerPurchasePrice(parseNumber(row[4]));
                        android.util.Log.d("ReadingExcel", " Cost: " + parseNumber(row[4]));
                    }
                    if (row.length > 5 && row[5] != null) {
                        product.setPerSellingPrice(parseNumber(row[5]));
                        android.util.Log.d("ReadingExcel", " Price: " + parseNumber(row[5]));
                    }
                    if (row.length > 6 && row[6] != null) {
                        product.setDescription(row[6]);
                        android.util.Log.d("ReadingExcel", " Desc: " + row[6]);
                    } else {
                        product.setDescription("");
                    }


                    android.util.Log.d("ReadingExcel", "---------------------------------------");
                    // Rows without a name (no column or an empty cell) get no ID and are neither
                    // listed nor stored.
                    if (product.getName() != null) { // Ensure that product name is not null

                        // onPostExecute adds these to the static list shown by the activity, on
                        // the UI thread, then calls notifyDataSetChanged.
                        imported.add(product);
                        // Writes under the product's own ID. The call is not awaited and its
                        // outcome is not checked, and the listener then delivers the stored rows.
                        databaseReference.child(userId).child("Products").child(warehouse.getId()).child(product.getProductID()).setValue(product);
                    }

                    System.out.println(product);
                }
            }
            try {
                // Both the CSV reader and the stream it wraps are closed here. Closing is not
                // reached if csvReader was never built.
                csvReader.close();
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A snapshot may already have brought some of them in.
            for (Product product : imported) {
                // contains decides duplicates with Product's equals. The adapter notified is
                // whichever one the latest snapshot set.
                if (!products.contains(product)) products.add(product);
            }
            adapter.notifyDataSetChanged();

            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the background work starts and hidden in
            // onPostExecute.
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // All three request codes get the same handling, and only the first grant result is
        // checked. For 6113, which asks for read and write, the snackbar reflects only the read
        // permission.
        if (requestCode == 155 || requestCode == 6113 || requestCode == 12684) {

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showSnackbar(getString(R.string.permission_granted), true, recyclerView);
            } else {
                showSnackbar(getString(R.string.permission_denied), false, recyclerView);
            }

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    public void requestCameraPermission() {
        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 155);
    }

    public void requestStoragePermission() {
        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6113);

    }

    public void requestWritePermission() {
        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12684);
    }

    /**
     * Green for success and soft red otherwise, with colours read through the static context, so
     * onCreate must have run.
     */
    public static void showSnackbar(String message, boolean success, View view) {
        if (success) {

            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(context.getResources().getColor(R.color.colorGreen));
            snackbar.show();
        } else {
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(context.getResources().getColor(R.color.colorSoftRed));
            snackbar.show();
        }
    }


    /**
     * Turns a number written with either separator convention into a double, returning 0 when
     * parsing fails. When both ',' and '.' appear, whichever comes first is treated as the
     * grouping mark: "1,234.56" drops commas and gives 1234.56, while "1.234,56" drops dots, turns
     * the comma into a dot and gives 1234.56.
     */
    private static double parseNumber(String value) {
        Log.d("NumberParse","----");
        Log.d("NumberParse","Taqen value " + value);
        //Find out decimal separator
        if ((value.contains(",")) && (value.contains("."))) {
            Log.d("NumberParse","Taqen value contains both , and .");
            boolean isCommaGroupingSeparator = false;

            char[] chars = value.toCharArray();

            //loop characters from start and check for , location
            for (int counter = 0; counter < chars.length; counter++) {
                Log.d("Example", chars[counter] + " ");
                if (Character.toString(chars[counter]).equals(",")) {
                    Log.d("Example", "comma found");
                    isCommaGroupingSeparator = true;
                    break;
                } else if (Character.toString(chars[counter]).equals(".")) {
                    Log.d("Example", "dot found");
                    isCommaGroupingSeparator = false;
                    break;
                }
            }

            if (isCommaGroupingSeparator) {
                value = value.replaceAll("[,]", "");

            } else {
                value = value.replaceAll("[.]", "");
                value = value.replace(",", ".");
            }
        } else if ((value.contains(",")) && (!value.contains("."))) {
            Log.d("NumberParse","Taqen value contains only ,");
            value = value.replace(",", ".");
        } else if ((value.contains(".")) && (!value.contains(","))) {
            Log.d("NumberParse","Taqen value contains only ,");
        } else if ((!value.contains(",")) && (!value.contains("."))) {
            Log.d("NumberParse","Taqen value doesn't contains letter");
        } else {
            value = "";
        }

        // Stays 0 when parsing fails, so text such as "abc" or an empty cell imports as zero.
        double number = 0;

        try {
            Log.d("NumberParse","Trying to parse "+value);
            number = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            Log.d("NumberParse","Format excption for "+value);
            e.printStackTrace();
        }

        Log.d("NumberParse","Returning "+number);
        return number;
    }

    /**
     * Hides or shows every item except the given one, and the toolbar title with them.
     */
    private void toggleMenuItems(Menu menu, MenuItem exception, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem != exception) {
                menuItem.setVisible(visible);
            }
        }
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(visible);
    }

    /**
     * Keeps products where any of name, barcode, stock code, category, brand, model or description
     * contains the input, ignoring case. An empty input matches every product with at least one of
     * these fields non-null. For example, "ab" matches a barcode "XAB12".
     */
    public void filterProducts(String userInput) {
        ArrayList<Product> filteredList = new ArrayList<>();

        if (products != null) {
            for (Product product : products) {
                if ((product.getName() != null && product.getName().toLowerCase().contains(userInput.toLowerCase())) ||
                        (product.getBarcode() != null && product.getBarcode().toLowerCase().contains(userInput.toLowerCase())) ||
                        (product.getStockCode() != null && product.getStockCode().toLowerCase().contains(userInput.toLowerCase()) || (product.getCategory() != null && product.getCategory().toLowerCase().contains(userInput.toLowerCase())) || (product.getBrand() != null && product.getBrand().toLowerCase().contains(userInput.toLowerCase())) || (product.getProductModel() != null && product.getProductModel().toLowerCase().contains(userInput.toLowerCase())) || (product.getDescription() != null && product.getDescription().toLowerCase().contains(userInput.toLowerCase())))) {
                    filteredList.add(product);
                }
            }
        }

        if (adapter != null) {
            adapter.setProducts(filteredList);
        }
    }


}
