/*
 * Shows the signed-in user's warehouses in a list and lets the user add new ones. A built-in main
 * warehouse, made locally from a string resource and never read from the database, always heads
 * the list. The rest come from the user's Warehouses node, sorted by the n child, and the list is
 * rebuilt on every change. A new warehouse is written to that same node, which makes the live
 * listener refresh the list. The listener is added in onCreate only when a user is signed in, and
 * it is removed in onDestroy.
 */
package melridor.inventorymanagement;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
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

import java.util.ArrayList;
import java.util.Objects;

import melridor.inventorymanagement.Pojo.Warehouse;
import melridor.inventorymanagement.Utils.GlobalVariables;
import melridor.inventorymanagement.adapter.WarehouseAdapter;

public class WarehousesActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Shared between the live listener, which clears and refills it, and the adapter that displays
     * it.
     */
    private ArrayList<Warehouse> warehouses;
    /**
     * Assigned only inside the listener's onDataChange, so it stays null until the first snapshot
     * arrives.
     */
    private WarehouseAdapter adapter;
    private String userId;
    private DatabaseReference database;
    /**
     * Kept so onDestroy can remove the same listener; it stays null when no user was signed in.
     */
    private ValueEventListener warehousesListener;



    /**
     * Builds a dialog from the shared group-and-warehouse layout, relabels its title for
     * warehouses, and writes a new warehouse when Create is tapped.
     */
    private void showCreateWarehouseDialog() {
        Dialog createWarehouseDialog = new Dialog(this);
        createWarehouseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        createWarehouseDialog.setContentView(R.layout.dialog_create_group_warehouse);

        TextView cancelBtn = createWarehouseDialog.findViewById(R.id.createDialogCancel);
        TextView createBtn = createWarehouseDialog.findViewById(R.id.createDialogCreate);
        TextView createText = createWarehouseDialog.findViewById(R.id.createText);
        createText.setText(R.string.create_warehouse);
        final EditText editText = createWarehouseDialog.findViewById(R.id.createDialogEditText);
        EditText descriptionEdit = createWarehouseDialog.findViewById(R.id.createDialogDescriptionText);
        createBtn.setOnClickListener(view -> {
            // Only empty text or a single space is rejected; two spaces or a padded name pass, and
            // the name is stored untrimmed.
            if (!editText.getText().toString().equals("") && !editText.getText().toString().equals(" ")) {
                final Warehouse warehouse = new Warehouse();
                warehouse.setName(editText.getText().toString());
                warehouse.setDescription(descriptionEdit.getText().toString());
                // The id is the millisecond clock, so warehouses made at other times never share it.
                warehouse.setId(String.valueOf(System.currentTimeMillis()));
                // Writes to the user's Warehouses node under the new id, replacing any node that
                // already has that id.
                database.child(userId).child("Warehouses").child(warehouse.getId()).setValue(warehouse)
                        .addOnCompleteListener(task -> {
                            // A failed write shows an error instead of these steps.
                            if (!task.isSuccessful()) {
                                Snackbar.make(recyclerView, R.string.errorString, Snackbar.LENGTH_LONG).show();
                                return;
                            }
                            adapter.notifyDataSetChanged();
                            // The dialog is gone by now, so the snackbar goes on the list.
                            Snackbar snackbar = Snackbar.make(recyclerView, getString(R.string.warehouse) + " " + editText.getText().toString() + " " + getString(R.string.created), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGreen));
                            snackbar.show();
                            // Adds one to the usage score, and only after a successful write.
                            GlobalVariables.addUsageScore(this, 1);
                        });
                // Dismisses the dialog right away, before the write completes; the result shows
                // later as a snackbar on the list.
                createWarehouseDialog.dismiss();
            } else {
                Snackbar snackbar = Snackbar.make(recyclerView, R.string.fill_fields, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGreen));
                snackbar.show();
            }
        });
        cancelBtn.setOnClickListener(view -> createWarehouseDialog.dismiss());
        createWarehouseDialog.show();
    }

    /**
     * Returns the database root; each user's node is reached by adding the user id as a child.
     */
    public DatabaseReference getDatabaseReference() {
        return FirebaseDatabase.getInstance().getReference();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse);
        // first set the toolbar
        Toolbar toolbar = findViewById(R.id.warehousePageToolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        recyclerView = findViewById(R.id.warehouseRecyclerView);
        FloatingActionButton fab = findViewById(R.id.warehouseFragmentFab);
        database = getDatabaseReference();
        // Null when signed out, which skips the listener and shows an error toast.
        userId = getCurrentUserId();
        warehouses = new ArrayList<>();
        final Warehouse mainWarehouse = new Warehouse(getString(R.string.main_warehouse));
        // The main warehouse's id is its localized name, so the id depends on the device language.
        mainWarehouse.setId(getString(R.string.main_warehouse));
        warehouses.add(mainWarehouse);
        if (userId != null) {
            // orderByChild("n") makes the children arrive sorted by name, which sets their order
            // below the main warehouse.
            warehousesListener = database.child(userId).child("Warehouses").orderByChild("n")
                    .addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Clearing and then re-adding the main warehouse keeps it first and
                            // stops old entries from piling up on each change.
                            warehouses.clear();
                            warehouses.add(mainWarehouse);
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                Warehouse newWarehouse = postSnapshot.getValue(Warehouse.class);
                                warehouses.add(newWarehouse);
                            }
                            // A new adapter and layout manager are set on every change, instead of
                            // the old adapter being updated.
                            adapter = new WarehouseAdapter(WarehousesActivity.this, warehouses);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(WarehousesActivity.this);
                            recyclerView.setLayoutManager(mLayoutManager);
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        } else {
            Toast.makeText(this, getString(R.string.errorString), Toast.LENGTH_LONG).show();
        }
        fab.setOnClickListener(view -> showCreateWarehouseDialog());
    }

    @Override
    protected void onDestroy() {
        // Removal rebuilds the same path and ordering used in onCreate; the listener is non-null
        // only when userId was set, so child(userId) never receives null here.
        super.onDestroy();
        // The list's listener goes with its screen.
        if (warehousesListener != null)
            database.child(userId).child("Warehouses").orderByChild("n").removeEventListener(warehousesListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cus_sup, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns the current Firebase user's uid, or null when no one is signed in.
     */
    public String getCurrentUserId() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null ? user.getUid() : null;
    }
}
