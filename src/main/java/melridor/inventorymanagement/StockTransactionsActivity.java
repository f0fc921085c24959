/*
 * Shows the signed-in user's stock transaction history from Firestore in a RecyclerView and keeps
 * it current through a snapshot listener. The user can narrow the list to a date range, filter it
 * by keyword, and export the rows shown to a CSV file. Both snapshot listeners write into the
 * static transactions list and then refresh the shared adapter. A keyword search hands the adapter
 * a filtered copy instead. The export dialog starts ExcelExportTask, which reads the static
 * appContext and adapter, so onCreate must have run before an export starts.
 */
package melridor.inventorymanagement;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.opencsv.CSVWriter;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import melridor.inventorymanagement.Pojo.StockTransaction;
import melridor.inventorymanagement.Utils.GlobalVariables;
import melridor.inventorymanagement.adapter.StockTransactionAdapter;

public class StockTransactionsActivity extends AppCompatActivity {

    /**
     * Full list of records from the active snapshot listener. It is rebuilt from scratch in
     * onCreate and emptied before each date-range query.
     */
    public static ArrayList<StockTransaction> transactions;
    /**
     * Static so the static ExcelExportTask can copy the list the adapter currently shows.
     */
    public static StockTransactionAdapter adapter;
    public static RecyclerView transactionsRecyclerView;
    /**
     * Set in onCreate. ExcelExportTask reads it in its field initializers and in onPostExecute, so
     * a task created before onCreate would find it null.
     */
    private static Context appContext;
    private ProgressBar progressBar;
    private LinearLayout emptyView;
    private LinearLayout datePickingLayout;
    private TextView date1Text;
    private TextView date2Text;
    /**
     * Null until picked in the date dialog. It holds the chosen day at 00:00:00.000, while endDate
     * holds its day at 23:59:59.999.
     */
    private Date startDate;
    private Date endDate;
    private String logTag = "DocumentChanges";
    /**
     * Registration of whichever listener feeds the list: first the newest-30 query from onCreate,
     * later a date-range query. It is kept so the old listener can be removed when the range query
     * replaces it.
     */
    private ListenerRegistration transactionsListener;


    /**
     * Below API 23 (M), storage permission is granted at install time, so only newer versions need
     * the runtime check.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG", "Permission is granted");
                return true;
            } else {

                Log.v("TAG", "Permission is revoked");
                return false;
            }
        } else {
            Log.v("TAG", "Permission is granted");
            return true;
        }
    }

    /**
     * The request code 34531 must match the case handled in onRequestPermissionsResult.
     */
    public void requestStoragePermission() {
        // Request the permission. The result will be received in onRequestPermissionsResult().
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 34531);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_transactions);

        Toolbar toolbar = findViewById(R.id.stPageToolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        appContext = this;

        TextView queryByDate = findViewById(R.id.queryByTimePeriod);

        emptyView = findViewById(R.id.emptyStockTransactionsPage);

        transactionsRecyclerView = findViewById(R.id.transactionsRecyclerView);

        transactions = new ArrayList<>();

        datePickingLayout = findViewById(R.id.datePickingLayout);

        ImageView date1Image = findViewById(R.id.date1Image);

        ImageView date2Image = findViewById(R.id.date2Image);

        date1Text = findViewById(R.id.date1Text);

        date2Text = findViewById(R.id.date2text);

        progressBar = findViewById(R.id.transactionFragmentProgress);

        queryByDate.setOnClickListener(view -> {
            // Both dates must be picked, in either order, because loadTransactionsInRange swaps
            // them when the end comes first.
            if (startDate != null && endDate != null) {
                loadTransactionsInRange(startDate, endDate);
            } else Toast.makeText(StockTransactionsActivity.this, R.string.fill_date_fields, Toast.LENGTH_LONG).show();
        });

        date1Image.setOnClickListener(view -> {
            // The indicator 1111 makes the picked day the start date. Any other value, such as 515
            // here, sets the end date.
            showDatePicker(date1Text, 1111);
        });

        date2Image.setOnClickListener(view -> {
            showDatePicker(date2Text, 515);
        });

        // The adapter must exist before the listener below is registered, because the callback
        // calls adapter.notifyDataSetChanged().
        adapter = new StockTransactionAdapter(this, transactions);

        //WE CHECK USER IS LOGGED IN
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // ACCES TO DATABASE FOR CALLING VALUES
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        //if there is a logged in user then refresh the list
        if (user != null) {
            // USER IS LOGGED IN SO CALL DATABASE VALUES
            transactionsListener = db.collection("UserData")
                    .document(user.getUid())
                    .collection("StockTransactionsHistory")
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .limit(30)
                    .addSnapshotListener(this, (documentSnapshots, e) -> {
                        // On an error the list, the empty view and the adapter are left as they
                        // were.
                        if (e != null) {
                            Log.w(logTag, "Listen failed.", e);
                            return;
                        }
                        // The first snapshot reports every matching document as ADDED, in query
                        // order (newest first). Later snapshots report only the differences, so
                        // the list is built up step by step, not replaced.
                        for (DocumentChange change : documentSnapshots.getDocumentChanges()) {
                            progressBar.setVisibility(View.VISIBLE);
                            switch (change.getType()) {
                                case ADDED:
                                    Log.d(logTag, "New object: " + change.getDocument().getId() + " Cache " + documentSnapshots.getMetadata().isFromCache());
                                    StockTransaction transaction = change.getDocument().toObject(StockTransaction.class);
                                    transactions.add(transaction);
                                    break;
                                // A changed document is only logged; the entry already in the list
                                // keeps its old values.
                                case MODIFIED:
                                    Log.d(logTag, "Modified object: " + change.getDocument().getId());
                                    break;
                                case REMOVED:
                                    Log.d(logTag, "Removed object: " + change.getDocument().getId());
                                    StockTransaction removedTransaction = change.getDocument().toObject(StockTransaction.class);
                                    // ArrayList.remove(Object) drops the first element that equals
                                    // this newly built object under StockTransaction.equals. If no
                                    // element is equal, the list stays unchanged.
                                    transactions.remove(removedTransaction);
                                    break;
                            }
                        }

                        // The empty view is based on the count after all changes in this snapshot
                        // are applied.
                        if (transactions.size() < 1) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else emptyView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        // Rebinds every row, because several adds and removes may have happened in
                        // one snapshot.
                        adapter.notifyDataSetChanged();
                    });

        } //else we cannot refresh the list

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(layoutManager.VERTICAL);
        transactionsRecyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView its own size does not depend on how many rows the adapter holds.
        transactionsRecyclerView.setHasFixedSize(true);
        transactionsRecyclerView.setAdapter(adapter);
        transactionsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Runs on every creation of the activity, including re-creation, and passes 1 to
        // GlobalVariables.addUsageScore.
        GlobalVariables.addUsageScore(this, 1);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_transaction_history_pages, menu);

        MenuItem searchItem = menu.findItem(R.id.searchTransaction);
        // The searchTransaction item's action view is cast to the AppCompat SearchView imported
        // here.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_for));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                filterTransactions(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone filters nothing; it only reports the change as handled.
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.exportToExcel:
                // The check uses the full transactions list, not the filtered rows. When
                // permission is missing, the user is asked for it and must tap export again after
                // granting.
                if (transactions.size() >= 1) {
                    if (hasStoragePermission()) {
                        showExportDialog(this);
                    } else requestStoragePermission();
                } else {
                    Snackbar snackbar = Snackbar.make(transactionsRecyclerView, R.string.noTransactionRecord, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGreen));
                    snackbar.show();
                }
                break;
            case R.id.filterByTime:
                // Only reveals the date fields; the query runs later from the queryByTimePeriod
                // click.
                datePickingLayout.setVisibility(View.VISIBLE);
                break;
        }


        // Unhandled items, including the up arrow enabled in onCreate, go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request code is handled. Granting shows a message but does not start
        // the export.
        switch (requestCode) {
            case 34531: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar snackbar = Snackbar.make(transactionsRecyclerView, R.string.permission_granted, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGreen));
                    snackbar.show();

                } else {
                    Snackbar snackbar = Snackbar.make(transactionsRecyclerView, R.string.permission_denied, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorSoftRed));
                    snackbar.show();
                }
                return;
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The activity is about to become visible.
        enableOfflinePersistence();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void enableOfflinePersistence() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        FirebaseFirestoreSettings.Builder settings = new FirebaseFirestoreSettings.Builder();
        // Lets Firestore keep query results in a local cache, which is why the ADDED log records
        // isFromCache.
        settings.setPersistenceEnabled(true);
        db.setFirestoreSettings(settings.build());
    }

    /**
     * Clears the list, puts the two dates in order and swaps the live listener for a range query.
     * For example, picking 1/3 then 5/3 gives 1/3 00:00:00.000 and 5/3 23:59:59.999. Because
     * lastDate is after firstDate, they are kept as start and end, and all five days are covered.
     * Equal dates take the else branch, which sets the same instant twice.
     */
    private void loadTransactionsInRange(Date firstDate, Date lastDate) {
        // The new listener's first snapshot adds each match again as ADDED, so stale rows would
        // remain without this clear.
        transactions.clear();
        Calendar rangeEnd = Calendar.getInstance();
        Calendar rangeStart = Calendar.getInstance();

        if (lastDate.after(firstDate)) {
            rangeStart.setTime(firstDate);
            rangeEnd.setTime(lastDate);
        } else {
            rangeStart.setTime(lastDate);
            rangeEnd.setTime(firstDate);
        }

        //WE CHECK USER IS LOGGED IN
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // ACCES TO DATABASE FOR CALLING VALUES
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        //if there is a logged in user then refresh the list
        if (user != null) {
            // Both bounds are inclusive on timestamp, and results are sorted on that same field.
            // Only the 20 newest records in the range are delivered, compared with 30 for the
            // unfiltered list.
            Query query = db.collection("UserData")
                    .document(user.getUid())
                            .collection("StockTransactionsHistory")
                            .whereGreaterThanOrEqualTo("timestamp", rangeStart.getTime()).whereLessThanOrEqualTo("timestamp", rangeEnd.getTime())
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .limit(20);

            // The listener of the list shown before stops, so only this range's records arrive.
            if (transactionsListener != null) transactionsListener.remove();
            // As in onCreate, the listener is tied to this activity, so Firestore detaches it when
            // the activity stops.
            transactionsListener = query.addSnapshotListener(this, (documentSnapshots, e) -> {
                        if (e != null) {
                            Log.w(logTag, "Listen failed.", e);
                            return;
                        }
                        for (DocumentChange change : documentSnapshots.getDocumentChanges()) {
                            progressBar.setVisibility(View.VISIBLE);
                            switch (change.getType()) {
                                case ADDED:
                                    Log.d(logTag, "New object: " + change.getDocument().getId() + " Cache " + documentSnapshots.getMetadata().isFromCache());
                                    StockTransaction transaction = change.getDocument().toObject(StockTransaction.class);
                                    transactions.add(transaction);
                                    break;
                                case MODIFIED:
                                    Log.d(logTag, "Modified object: " + change.getDocument().getId());
                                    break;
                                case REMOVED:
                                    Log.d(logTag, "Removed object: " + change.getDocument().getId());
                                    StockTransaction removedTransaction = change.getDocument().toObject(StockTransaction.class);
                                    transactions.remove(removedTransaction);
                                    break;
                            }
                        }

                        // An empty range shows the empty view, not a blank list.
                        if (transactions.size() < 1) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else emptyView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    });


        }

    }

    /**
     * Searches the full transactions list every time, so each new keyword starts again from all
     * loaded records rather than from the last result. Matching is a case-insensitive substring
     * test on name, barcode and description. An empty keyword matches every record, because
     * contains("") is true.
     */
    public void filterTransactions(String keyword) {
        ArrayList<StockTransaction> filteredTransactions = new ArrayList<>();
        for (StockTransaction t : transactions
                ) {
            if (t.getName().toLowerCase().contains(keyword.toLowerCase()) || t.getBarcode().toLowerCase().contains(keyword.toLowerCase()) || t.getTransactionDescription().toLowerCase().contains(keyword.toLowerCase()))
                filteredTransactions.add(t);
        }
        // Only the adapter's rows change; transactions stays whole for the next search and for the
        // export check.
        adapter.updateTransactions(filteredTransactions);
    }

    private void showDatePicker(TextView dateText, int datePickerIndicator) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year1, monthOfYear, dayOfMonth) -> {
                    // Calendar months are zero-based, so the fifth day of the third month arrives
                    // as monthOfYear 2 and is shown as 5/3/ followed by the year.
                    String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year1;
                    Calendar calendar = Calendar.getInstance();
                    // A start date counts from the start of its day, an end date to the end of it.
                    boolean start = datePickerIndicator == 1111;
                    // A start pick becomes 00:00:00 and an end pick 23:59:59, so the inclusive
                    // range query covers both whole days.
                    calendar.set(year1, monthOfYear, dayOfMonth, start ? 0 : 23, start ? 0 : 59, start ? 0 : 59);
                    calendar.set(Calendar.MILLISECOND, start ? 0 : 999);
                    if (datePickerIndicator == 1111){
                        startDate = calendar.getTime();
                    }else {
                        endDate = calendar.getTime();
                    }

                    dateText.setText(date);

                }, year, month, day);

        // Both buttons use the dialog itself as their click listener. DatePickerDialog handles
        // that itself: the positive button delivers the date to the listener above, and the
        // negative button only closes the dialog.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.select), datePickerDialog);
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), datePickerDialog);
        datePickerDialog.show();
    }

    /**
     * Static, so it relies on the static fields being set by onCreate. It reuses the dialog_exit
     * layout and relabels its title, message and both buttons for the export.
     */
    public static void showExportDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);
        TextView cancelButton = dialog.findViewById(R.id.exitDialogNoButton);
        TextView createButton = dialog.findViewById(R.id.exitDialogYesButton);
        TextView titleText = dialog.findViewById(R.id.exitDialogTitleTextView);
        titleText.setText(context.getResources().getString(R.string.app_name));

        TextView messageText = dialog.findViewById(R.id.exitDialogText);
        // The message ends with the storage folder, built from the internal_storage string and the
        // app name.
        messageText.setText(context.getResources().getString(R.string.export_stoc_history_excel_message) + "\n" + context.getResources().getString(R.string.internal_storage) + "/" + context.getString(R.string.app_name));
        createButton.setText(context.getString(R.string.create));
        cancelButton.setText(context.getString(R.string.cancel));
        cancelButton.setOnClickListener(view -> dialog.dismiss());

        createButton.setOnClickListener(view -> {
            // doInBackground runs off the UI thread, then onPostExecute reports the result on the
            // UI thread.
            new ExcelExportTask().execute();
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Field initializers run when the task is built on the UI thread in the create-button click.
     * That way, the resources and the row copy are read before the background work starts.
     */
    static class ExcelExportTask extends AsyncTask<Void, Void, Void> {
        File exportFile = null;
        String[] headers = appContext.getResources().getStringArray(R.array.st_excel_headers);
        String[] amountTypes = appContext.getResources().getStringArray(R.array.amount_types);
        // Copied on the UI thread, so the listeners can change the list while the rows are written.
        ArrayList<StockTransaction> rows = new ArrayList<>(adapter.transactions);

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // GlobalVariables builds the file from the stock_transactions string. A failure
                // here lands in the outer catch below.
                exportFile = GlobalVariables.createCsvFileWithTimestamp(appContext.getString(R.string.stock_transactions));

                CSVWriter csvWriter = new CSVWriter(new FileWriter(exportFile));
                // The header row goes first, and it must have the same nine columns, in the same
                // order, as each line built below.
                csvWriter.writeNext(headers);

                // Exports a copy of adapter.transactions, the list the adapter currently shows, so
                // a submitted search narrows the file; the menu check only looks at the full
                // transactions list.
                for (StockTransaction t : rows) {
                    String inputOrOutput = (t.isInput()) ? appContext.getString(R.string.input) : appContext.getString(R.string.output);
                    String qty = String.valueOf(t.getQuantity());
                    // The stored amount type is an index into the amount_types array. Type 0, for
                    // example, selects the first entry.
                    String amountType = amountTypes[t.getAmountType()];

                    // A quantity of 12 with type 0 gives "12", a space, then the first
                    // amount_types entry.
                    String quantity = qty + " " + amountType;
                    String returnedTag = t.isReturnedProduct() ? appContext.getString(R.string.returned) : appContext.getString(R.string.no);
                    String damagedTag = t.isDamagedProduct() ? appContext.getString(R.string.damaged) : appContext.getString(R.string.no);


                    // A record without a timestamp leaves this cell as null.
                    String dateTime = null;

                    if (t.getTimestamp() != null) {
                        // Day, month and year joined by dashes, then a 24-hour time joined by a
                        // dot, such as 21.07 for seven minutes past nine in the evening.
                        dateTime = DateFormat.format("dd-MM-yyyy HH.mm", t.getTimestamp()).toString();
                    }

                    String[] line = { dateTime, inputOrOutput, t.getBarcode(), t.getName(), quantity, String.valueOf(t.getTotalValueByCost()), String.valueOf(t.getTotalValueBySellingPrice()), returnedTag, damagedTag};

                    csvWriter.writeNext(line);
                }


                // Closing flushes the buffered rows to the file. A failure here is only logged,
                // and exportFile keeps its value, so success is still reported.
                try {
                    csvWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            } catch (IOException e) {
                // Any IOException while creating or writing the file is logged, and onPostExecute
                // reports the failure.
                e.printStackTrace();
                // A null exportFile is how onPostExecute tells that the export failed.
                exportFile = null;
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
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            Log.d("İşlem", "Sonlandı");
            // The toast shows the file path after a successful export, or the errorString message
            // when exportFile is null.
            Toast.makeText(appContext, exportFile != null ? appContext.getString(R.string.completed_process1) + " : " + exportFile.toString() : appContext.getString(R.string.errorString), 2).show();
        }
    }

}
