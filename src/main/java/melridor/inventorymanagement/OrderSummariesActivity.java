/*
 * Shows the signed-in user's order history from Firestore in a list, with text search, a
 * date-range query and CSV export. onCreate attaches a snapshot listener to the 20 newest orders,
 * and loadOrdersBetween replaces it with one limited to the two picked dates. Both listeners apply
 * document changes to the static orderSummaries list, switch the empty-state and progress views,
 * and refresh the adapter. Export first needs at least one order and storage permission, then asks
 * for confirmation in a dialog. ExportExcelTask then writes a copy of the list to a timestamped
 * CSV file off the UI thread, reading resources through the static sharedContext that onCreate
 * sets.
 */
package melridor.inventorymanagement;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.opencsv.CSVWriter;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import melridor.inventorymanagement.Pojo.OrderSummary;
import melridor.inventorymanagement.Pojo.SummaryProduct;
import melridor.inventorymanagement.Utils.GlobalVariables;
import melridor.inventorymanagement.adapter.OrderSummaryAdapter;

public class OrderSummariesActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LinearLayout dateFilterLayout;
    private ProgressBar progressBar;
    private TextView startDateText;
    private TextView endDateText;
    /**
     * Set by the date picker and null until the user picks a day; the query button only runs when
     * both are set.
     */
    private Date startDate;
    private Date endDate;
    private LinearLayout emptyOrderLayout;
    /**
     * Assigned to this activity in onCreate; ExportExcelTask is a static nested class and reaches
     * resources and shows its toast through this field.
     */
    private static Context sharedContext;


    /**
     * Public and static, recreated empty on each onCreate, changed by the snapshot listeners and
     * cleared by loadOrdersBetween; the adapter is built with this same list.
     */
    public static ArrayList<OrderSummary> orderSummaries;
    /**
     * Created only when a user is signed in, so it stays null otherwise and the RecyclerView is
     * given a null adapter.
     */
    private OrderSummaryAdapter orderAdapter;
    /**
     * The current Firestore registration; loadOrdersBetween removes it before attaching its own.
     */
    private ListenerRegistration ordersListener;

    /**
     * On API 23 and above this checks the runtime grant of WRITE_EXTERNAL_STORAGE; below that it
     * returns true without any check.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG","Permission is granted");
                return true;
            } else {
                Log.v("TAG","Permission is revoked");
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TAG","Permission is granted");
            return true;
        }
    }
    /**
     * The outcome comes back in onRequestPermissionsResult, which only reacts to this same request
     * code, so the two numbers must stay equal.
     */
    public void requestStoragePermission(){
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 13354);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summaries);
        sharedContext= OrderSummariesActivity.this;
        setSupportActionBar(findViewById(R.id.osPageToolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        emptyOrderLayout=findViewById(R.id.emptyOrderSumPageLayout);
        progressBar=findViewById(R.id.os_rv_progressBar);
        dateFilterLayout=findViewById(R.id.datePickingLayoutOrderSummary);
        ImageView date1Image=findViewById(R.id.date1ImageOrderSummary);
        ImageView date2Image=findViewById(R.id.date2ImageOrderSummary);
        startDateText = findViewById(R.id.date1TextOrderSummary);
        endDateText = findViewById(R.id.date2textOrderSummary);
        TextView queryButton = findViewById(R.id.queryByTimePeriodOrderSummary);
        recyclerView = findViewById(R.id.orderSummariesRecyclerList);

        // Stays visible until a snapshot callback hides it.
        progressBar.setVisibility(View.VISIBLE);

        orderSummaries =new ArrayList<>();

        // The two dates may be picked in either order, because loadOrdersBetween puts the earlier
        // one first.
        queryButton.setOnClickListener(view -> {
                if (startDate != null && endDate != null){
                    loadOrdersBetween(startDate, endDate);
                }else{
                    Toast.makeText(this, R.string.fill_date_fields, Toast.LENGTH_LONG).show();
                }
            });

            // 1111 marks the start-date picker; showDatePicker treats any other code, here 515, as
            // the end date.
            date1Image.setOnClickListener(view -> showDatePicker(startDateText,1111));
            date2Image.setOnClickListener(view -> showDatePicker(endDateText,515));

        FirebaseAuth mAuth= FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Without a signed-in user no listener is attached and the list stays empty.
        if (currentUser !=null){
            String uid = currentUser.getUid();
            orderAdapter =new OrderSummaryAdapter(orderSummaries,this,uid);
            // Reads UserData/{uid}/OrderHistory, newest orderTime first, at most 20 documents;
            // passing the activity scopes the listener so Firestore detaches it when the activity
            // stops.
            ordersListener = db.collection("UserData").document(uid)
                    .collection("OrderHistory")
                    .orderBy("orderTime", Query.Direction.DESCENDING)
                    .limit(20L).addSnapshotListener(this, (queryDocumentSnapshots, e) -> {
                        // On a listen error the list, progress bar and empty view are left as they
                        // were.
                        if (e != null) {
                            Log.w("OrderHistory", "Listen failed.", e);
                            return;
                        }
                        // The first callback reports every matching document as ADDED, so that
                        // pass fills the list in descending time order; later callbacks carry only
                        // the differences.
                        for (DocumentChange change: queryDocumentSnapshots.getDocumentChanges()){
                            switch (change.getType()){
                                case ADDED:
                                    //new object added
                                    Log.d("OrderHistory","New object: "+ change.getDocument().getId()+" Cache "+queryDocumentSnapshots.getMetadata().isFromCache());
                                    OrderSummary addedOrder = change.getDocument().toObject(OrderSummary.class);
                                    orderSummaries.add(addedOrder);
                                    break;
                                // Replaces, in place, the entry whose orderID matches the changed
                                // document; if no entry matches, the list is left unchanged.
                                case MODIFIED:
                                    Log.d("OrderHistory","Modified object: "+ change.getDocument().getId());
                                    OrderSummary modifiedObject = change.getDocument().toObject(OrderSummary.class);
                                    for (int i = 0; i < orderSummaries.size(); i++) {
                                        if (orderSummaries.get(i).getOrderID().equals(modifiedObject.getOrderID())) {
                                            orderSummaries.set(i,modifiedObject);
                                            break;
                                        }
                                    }
                                    break;
                                // ArrayList.remove(Object) matches by equals, so an entry is
                                // removed only when OrderSummary's equals matches this newly
                                // deserialized copy.
                                case REMOVED:
                                    Log.d("OrderHistory","Removed object: "+ change.getDocument().getId());
                                    OrderSummary removedObject = change.getDocument().toObject(OrderSummary.class);
                                    orderSummaries.remove(removedObject);
                                    break;
                            }
                        }
                        // The empty-state view is shown whenever the list ends up with no orders,
                        // for example a date range with no sales.
                        if (orderSummaries.size()<1){emptyOrderLayout.setVisibility(View.VISIBLE);}
                        else {emptyOrderLayout.setVisibility(View.GONE);}
                        progressBar.setVisibility(View.GONE);
                        orderAdapter.notifyDataSetChanged();
                    });
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(orderAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        GlobalVariables.addUsageScore(this,1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_transaction_history_pages,menu);
        // Filtering happens only on submit; onQueryTextChange returns true without filtering, so
        // typing alone does not change the list.
        SearchView searchView = (SearchView)
                menu.findItem(R.id.searchTransaction).getActionView();
        searchView.setQueryHint(getString(R.string.search_for));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterOrders(query);
                // Returning false lets the SearchView also perform its default submit action.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only reveals the date fields; the query itself runs from the query button.
            case R.id.filterByTime:
                dateFilterLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.exportToExcel:
                // With no orders a snackbar is shown instead; without permission the request is
                // made and export does not start, so the user has to choose export again after
                // granting.
                if (orderSummaries.size()>=1){
                    if (hasStoragePermission()){
                        OrderSummariesActivity.showExportDialog(this);
                    }else {
                        requestStoragePermission();
                    }
                }else {
                    final Snackbar snackbar = Snackbar.make(recyclerView, R.string.noTransactionRecord, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGreen));
                    snackbar.show();
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only shows whether the permission was granted; it does not start the export.
        if (requestCode ==    13354){
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                final Snackbar snackbar = Snackbar.make(recyclerView, R.string.permission_granted, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGreen));
                snackbar.show();
            } else {
                final Snackbar snackbar = Snackbar.make(recyclerView, R.string.permission_denied, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorSoftRed));
                snackbar.show();
            }
        }
    }
    /**
     * Clears the list first so the new listener's ADDED events rebuild it from nothing for the
     * chosen period.
     */
    private void loadOrdersBetween(Date date1, Date date2){
        orderSummaries.clear();
        Calendar rangeEnd = Calendar.getInstance();
        Calendar rangeStart = Calendar.getInstance();

        // When both dates are equal, after() is false and the else branch sets start and end to
        // the same instant.
        if (date2.after(date1)){
            rangeStart.setTime(date1);
            rangeEnd.setTime(date2);
        }else{
            rangeStart.setTime(date2);
            rangeEnd.setTime(date1);
        }
        FirebaseAuth mAuth= FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        if (currentUser != null){
            String uid = currentUser.getUid();
            // The listener of the list shown before stops, so only this period's orders arrive.
            if (ordersListener != null) ordersListener.remove();
            // Both range bounds are inclusive; results are ordered newest first and capped at the
            // 20 newest orders within the range.
            ordersListener = db.collection("UserData").document(uid).collection("OrderHistory")
                    .whereGreaterThanOrEqualTo("orderTime",rangeStart.getTime())
                    .whereLessThanOrEqualTo("orderTime",rangeEnd.getTime())
                    .orderBy("orderTime", Query.Direction.DESCENDING)
                    .limit(20L)
                    .addSnapshotListener(this, (queryDocumentSnapshots, e) -> {
                        if (e != null) {
                            Log.w("OrderHistory", "Listen failed.", e);
                            return;
                        }
                        for (DocumentChange change: queryDocumentSnapshots.getDocumentChanges()){
                            // Shown for each change and hidden again after the loop, within the
                            // same callback.
                            progressBar.setVisibility(View.VISIBLE);
                            switch (change.getType()){
                                case ADDED:
                                    //new object added
                                    Log.d("OrderHistory","New object: "+ change.getDocument().getId()+" Cache "+queryDocumentSnapshots.getMetadata().isFromCache());
                                    OrderSummary addedOrder = change.getDocument().toObject(OrderSummary.class);
                                    // Appends in the order the snapshot reports, which for the
                                    // first callback is the query's descending orderTime order.
                                    orderSummaries.add(addedOrder);
                                    break;
                                case REMOVED:
                                    OrderSummary removedObject = change.getDocument().toObject(OrderSummary.class);
                                    orderSummaries.remove(removedObject);
                                    break;
                            }
                        }
                        if (orderSummaries.size()<1){emptyOrderLayout.setVisibility(View.VISIBLE);}
                        else {emptyOrderLayout.setVisibility(View.GONE);}
                        progressBar.setVisibility(View.GONE);
                        orderAdapter.notifyDataSetChanged();
                    });
        }
    }
    /**
     * Case-insensitive substring search over description, the Date.toString text of orderTime,
     * sold product names and customer name, skipping null fields; "ali" matches a customer named
     * "Alina". An empty word matches every order that has at least one of these fields set,
     * because contains("") is true.
     */
    public void filterOrders(String searchWord) {
        ArrayList<OrderSummary> filteredOrders = new ArrayList<>();
            for ( OrderSummary order: orderSummaries) {
                if (    (order.getOrderDescription() != null && order.getOrderDescription().toLowerCase().contains(searchWord.toLowerCase()))
                        || (order.getOrderTime() != null && order.getOrderTime().toString().toLowerCase().contains(searchWord.toLowerCase()))
                        || (order.getSoldProductNames() != null && order.getSoldProductNames().toLowerCase().contains(searchWord.toLowerCase()))
                        || (order.getCustomerName() != null && order.getCustomerName().toLowerCase().contains(searchWord.toLowerCase())) ){

                    filteredOrders.add(order);
                }
            }
        // Only the adapter gets the filtered list; orderSummaries itself keeps every loaded order,
        // so a later search still looks at all of them.
        orderAdapter.setOrders(filteredOrders);
    }
    // Below Function is to Show DatePicker on Click of ImageView
    private void showDatePicker(TextView textView, int request) {
        //Now use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        // The picker opens on today's date.
        int startYear = c.get(Calendar.YEAR);
        int startMonth = c.get(Calendar.MONTH);
        int startDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(OrderSummariesActivity.this, (view, year, month, dayOfMonth) -> {
            // Calendar months count from 0, so a picked month index of 4 is shown as 5 in the
            // d/M/yyyy text.
            String date = dayOfMonth + "/" + (month + 1) + "/" + year;
            Calendar calendar = Calendar.getInstance();
            // A start date counts from the start of its day, an end date to the end of it.
            boolean start = request == 1111;
            // For an end date the time is set to 23:59:59.999 so that orders later on that same
            // day still fall inside the inclusive range.
            calendar.set(year, month, dayOfMonth, start ? 0 : 23, start ? 0 : 59, start ? 0 : 59);
            calendar.set(Calendar.MILLISECOND, start ? 0 : 999);
            if (request == 1111){
                startDate=calendar.getTime();
            }else {
                endDate=calendar.getTime();
            }
            textView.setText(date);
        }, startYear, startMonth, startDay);
        // DatePickerDialog is itself a DialogInterface.OnClickListener, so these calls only
        // replace the button labels and keep its normal select and cancel behaviour.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.select),datePickerDialog);
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.cancel),datePickerDialog);
        datePickerDialog.show();
    }

    /**
     * Static so it needs only a Context; it reuses the exit-dialog layout with its title, message
     * and button texts replaced.
     */
    public static void showExportDialog(Context context)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);

        TextView no = dialog.findViewById(R.id.exitDialogNoButton);
        TextView yes = dialog.findViewById(R.id.exitDialogYesButton);
        TextView title = dialog.findViewById(R.id.exitDialogTitleTextView);
        title.setText(context.getResources().getString(R.string.app_name));

        TextView dialogText = dialog.findViewById(R.id.exitDialogText);
        // The message names the target folder, built as the internal-storage string followed by
        // the app name.
        dialogText.setText(context.getResources().getString(R.string.export_stoc_history_excel_message)+"\n"+context.getResources().getString(R.string.internal_storage)+"/"+context.getString(R.string.app_name)
        );
        yes.setText(context.getString(R.string.create));
        no.setText(context.getString(R.string.cancel));

        no.setOnClickListener(v -> dialog.dismiss());

        yes.setOnClickListener(v -> {
            // A fresh task is created on each tap because an AsyncTask instance can be executed
            // only once.
            new ExportExcelTask().execute();
            dialog.dismiss();
        });

        dialog.show();

    }
    /**
     * Its field initialisers run when the task is constructed in the click handler on the UI
     * thread, so resources and the list copy are read there, not in doInBackground.
     */
    static class ExportExcelTask extends AsyncTask<Void, Void, Void>{
        File outputFile = null;
        /**
         * Written unchanged as the first CSV row; each data row below has seven columns.
         */
        String[] headers =  sharedContext.getResources().getStringArray(R.array.os_excel_headers);
        String[] amountTypes = sharedContext.getResources().getStringArray(R.array.amount_types);
        // Copied on the UI thread, so the listeners can change the list while the rows are written.
        ArrayList<OrderSummary> rows = new ArrayList<>(orderSummaries);

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                outputFile = GlobalVariables.createCsvFileWithTimestamp(sharedContext.getString(R.string.title_order_Summary));
                CSVWriter writer = new CSVWriter(new FileWriter(outputFile));
                writer.writeNext(headers);
                for (OrderSummary os : rows){
                    // Profit sums totalPrice minus totalCost over the order's products: two lines
                    // priced 50 and 30 costing 35 and 20 give 15 + 10 = 25.
                    double profit=0;
                    StringBuilder soldProducts=new StringBuilder();
                    for (SummaryProduct sp : os.getOrderedProducts() ){
                        // Each product becomes "name / quantity unit / total - ", with the
                        // trailing separator kept after the last one; getAmountType() is used as
                        // an index, so it must lie within amount_types.
                        soldProducts.append(sp.getName()).append(" / ").append(sp.getSoldQuantity()).append(" ").append(amountTypes[sp.getAmountType()]).append(" / ").append(sp.getTotalPrice()).append(" - ");
                        profit = profit + sp.getTotalPrice() - sp.getTotalCost();
                    }
                    // Columns are order time as dd-MM-yyyy HH.mm, products, total, subtotal, tax,
                    // discount and profit; the time cell is null when the order has no time.
                    String[] data = {    os.getOrderTime() != null ? DateFormat.format("dd-MM-yyyy HH.mm",os.getOrderTime()).toString() : null,
                            soldProducts.toString(),
                            String.valueOf(os.getOrderTotalPrice()),
                            String.valueOf(os.getOrderSubtotal()),
                            String.valueOf(os.getOrderTaxTotal()),
                            String.valueOf(os.getOrderDiscount()),
                            String.valueOf(profit)};
                    writer.writeNext(data);
                }
                try {
                    // A failure on close is only printed, and outputFile keeps its value, so the
                    // toast still shows the path.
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


        /**
         * Only calls the superclass; no progress is published.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d("İşlem","Sonlandı");
            // Shows the written file's path, or the generic error text when the file could not be
            // written.
            Toast.makeText(sharedContext, outputFile != null ? outputFile.toString() : sharedContext.getString(R.string.errorString), Toast.LENGTH_LONG).show();
        }
    }


}
