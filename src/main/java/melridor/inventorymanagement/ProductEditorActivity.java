/*
 * A single Product object is the form's model from start to save: onCreate picks or builds it,
 * fillForm copies it into the fields, loadWarehouses fills the warehouse spinner from a one-time
 * read, and saveProduct copies the fields back into that same object before writing it. Because
 * the object is reused, values the form never shows keep what they held when the screen opened.
 * isEdit and oldWarehouseID are fixed in onCreate and decide whether a save also removes an old
 * node and whether delete is offered; warehousesLoaded tells saveProduct whether the spinner's
 * choice is used yet.
 */
package melridor.inventorymanagement;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import melridor.inventorymanagement.Pojo.Product;
import melridor.inventorymanagement.Pojo.Warehouse;

/**
 * Creates a product, or edits the "samplePrd" extra when setEditMode(true) was called before the
 * start. A product lives at {uid}/Products/{warehouseID}/{productID}.
 */
public class ProductEditorActivity extends AppCompatActivity {

    /**
     * Static, so a value set by setEditMode stays for every later start of this activity in the
     * process until it is set again; while it is false, any samplePrd extra is ignored and a new
     * product is made.
     */
    private static boolean editMode = false;
    private Product product;
    /**
     * isEdit is fixed in onCreate and is true only when a product arrived through the extra;
     * warehousesLoaded turns true once the warehouse read has answered and never goes back.
     */
    private boolean isEdit, warehousesLoaded;
    /**
     * oldWarehouseID is the warehouse the edited product was stored under when the screen opened,
     * the node that a move or a delete removes it from; it stays null for a new product.
     */
    private String userId, oldWarehouseID;
    private DatabaseReference database;
    private EditText nameEdit, barcodeEdit, stockCodeEdit, quantityEdit, purchasePriceEdit, sellingPriceEdit,
            taxRateEdit, lowStockEdit, expiryDateEdit, descriptionEdit, categoryEdit, brandEdit, modelEdit;
    private Spinner unitSpinner, warehouseSpinner;
    /**
     * Backs the warehouse spinner's adapter, so entries added here show after
     * notifyDataSetChanged; position 0 is always the main warehouse.
     */
    private final ArrayList<Warehouse> warehouses = new ArrayList<>();

    public static void setEditMode(boolean mode) {
        editMode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_editor);
        Toolbar toolbar = findViewById(R.id.productEditorToolbar);
        setSupportActionBar(toolbar);

        nameEdit = findViewById(R.id.editorName);
        barcodeEdit = findViewById(R.id.editorBarcode);
        stockCodeEdit = findViewById(R.id.editorStockCode);
        quantityEdit = findViewById(R.id.editorQuantity);
        purchasePriceEdit = findViewById(R.id.editorPurchasePrice);
        sellingPriceEdit = findViewById(R.id.editorSellingPrice);
        taxRateEdit = findViewById(R.id.editorTaxRate);
        lowStockEdit = findViewById(R.id.editorLowStock);
        expiryDateEdit = findViewById(R.id.editorExpiryDate);
        descriptionEdit = findViewById(R.id.editorDescription);
        categoryEdit = findViewById(R.id.editorCategory);
        brandEdit = findViewById(R.id.editorBrand);
        modelEdit = findViewById(R.id.editorModel);
        unitSpinner = findViewById(R.id.editorUnitSpinner);
        warehouseSpinner = findViewById(R.id.editorWarehouseSpinner);

        // A unit's position in this array is what is stored as the amount type and what fillForm
        // selects again, so reordering the array changes how stored products read.
        ArrayAdapter<CharSequence> unitAdapter = ArrayAdapter.createFromResource(this, R.array.amount_types, android.R.layout.simple_spinner_item);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(unitAdapter);

        userId = FirebaseAuth.getInstance().getUid();
        database = FirebaseDatabase.getInstance().getReference();

        // With edit mode on but no extra, product stays null and the screen goes on to create a
        // new product.
        if (editMode)
            product = getIntent().getParcelableExtra("samplePrd");
        isEdit = product != null;
        if (isEdit) {
            // Taken before the form can change the product, so a save can tell whether the
            // warehouse moved and a delete knows which node to remove.
            oldWarehouseID = product.getWarehouseID();
            fillForm();
            setTitle(product.getName());
        } else {
            product = new Product();
            // The id keeps the current millisecond time from its seventh digit on; for example
            // 1234567890123 becomes "7890123".
            product.setProductID(String.valueOf(System.currentTimeMillis()).substring(6));
            setTitle(R.string.title_new_product);
        }
        // Called in both modes and last, since the selection loop in its callback reads isEdit and
        // oldWarehouseID set above.
        loadWarehouses();
    }

    private void fillForm() {
        nameEdit.setText(product.getName());
        barcodeEdit.setText(product.getBarcode());
        stockCodeEdit.setText(product.getStockCode());
        quantityEdit.setText(String.valueOf(product.getQuantity()));
        // The stored amount type is used directly as a spinner position, the inverse of what
        // saveProduct stores.
        unitSpinner.setSelection(product.getAmountType());
        purchasePriceEdit.setText(String.valueOf(product.getPerPurchasePrice()));
        sellingPriceEdit.setText(String.valueOf(product.getPerSellingPrice()));
        taxRateEdit.setText(String.valueOf(product.getTaxRate()));
        lowStockEdit.setText(String.valueOf(product.getLowQuantityAlertValue()));
        expiryDateEdit.setText(product.getExpirationDate());
        descriptionEdit.setText(product.getDescription());
        categoryEdit.setText(product.getCategory());
        brandEdit.setText(product.getBrand());
        modelEdit.setText(product.getProductModel());
    }

    /**
     * The main warehouse first, its name doubling as its id, then {uid}/Warehouses, as
     * ProductAdapter builds the list. In edit mode the product's own warehouse is selected.
     */
    private void loadWarehouses() {
        // Added before the adapter is built, so the spinner holds this one entry until the read
        // answers; a new product saved in that time goes to the main warehouse.
        warehouses.add(new Warehouse(getString(R.string.main_warehouse), " ", getString(R.string.main_warehouse)));
        ArrayAdapter<Warehouse> warehouseAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, warehouses);
        warehouseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        warehouseSpinner.setAdapter(warehouseAdapter);
        // A one-time read: warehouses added or removed while the screen is open do not appear in
        // the spinner.
        database.child(userId).child("Warehouses").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot warehouseSnapshot : dataSnapshot.getChildren()) {
                    Warehouse warehouse = warehouseSnapshot.getValue(Warehouse.class);
                    if (warehouse != null)
                        warehouses.add(warehouse);
                }
                warehouseAdapter.notifyDataSetChanged();
                warehousesLoaded = true;
                // isEdit is part of the loop condition, so for a new product the spinner stays on
                // the main warehouse; if no id matches, the selection stays at position 0, and if
                // several match, the last one wins.
                for (int i = 0; isEdit && i < warehouses.size(); i++) {
                    if (oldWarehouseID.equals(warehouses.get(i).getId()))
                        warehouseSpinner.setSelection(i);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * An empty or unreadable number field counts as 0; a decimal comma reads as a dot.
     */
    private double readNumber(EditText editText) {
        // "12,5" reads as 12.5, but "1,250.5" turns into "1.250.5", which fails to parse and so
        // reads as 0.
        try {
            return Double.parseDouble(editText.getText().toString().replace(",", "."));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Only the name is required. An edited product keeps its id and every value the form does not
     * show; moved to another warehouse, it leaves its old node.
     */
    private void saveProduct() {
        // Checked on the trimmed text, so a name of only spaces is refused, while an accepted name
        // is stored untrimmed.
        if (nameEdit.getText().toString().trim().isEmpty()) {
            nameEdit.setError(getString(R.string.must_fill_fields));
            return;
        }
        product.setName(nameEdit.getText().toString());
        product.setBarcode(barcodeEdit.getText().toString());
        product.setStockCode(stockCodeEdit.getText().toString());
        product.setQuantity(readNumber(quantityEdit));
        // Stores the chosen unit's position, which fillForm turns back into a selection.
        product.setAmountType(unitSpinner.getSelectedItemPosition());
        product.setPerPurchasePrice(readNumber(purchasePriceEdit));
        product.setPerSellingPrice(readNumber(sellingPriceEdit));
        product.setTaxRate(readNumber(taxRateEdit));
        product.setLowQuantityAlertValue(readNumber(lowStockEdit));
        product.setExpirationDate(expiryDateEdit.getText().toString());
        product.setDescription(descriptionEdit.getText().toString());
        product.setCategory(categoryEdit.getText().toString());
        product.setBrand(brandEdit.getText().toString());
        product.setProductModel(modelEdit.getText().toString());
        // Until the list has loaded, an edited product stays in its own warehouse.
        if (!isEdit || warehousesLoaded)
            product.setWarehouseID(((Warehouse) warehouseSpinner.getSelectedItem()).getId());

        DatabaseReference productsRef = database.child(userId).child("Products");
        // The old node is removed before the new one is written; for a new product or an unchanged
        // warehouse the write at the same path simply replaces the record.
        if (isEdit && !product.getWarehouseID().equals(oldWarehouseID))
            productsRef.child(oldWarehouseID).child(product.getProductID()).removeValue();
        // The write is not awaited; the failure toast uses the application context because the
        // activity has already finished by the time the callback can run.
        productsRef.child(product.getWarehouseID()).child(product.getProductID()).setValue(product)
                .addOnFailureListener(e -> Toast.makeText(getApplicationContext(), R.string.errorString, Toast.LENGTH_SHORT).show());
        finish();
    }

    private void deleteProduct() {
        // Removes the node the product was loaded from, whatever warehouse the spinner shows now.
        database.child(userId).child("Products").child(oldWarehouseID).child(product.getProductID()).removeValue()
                .addOnFailureListener(e -> Toast.makeText(getApplicationContext(), R.string.errorString, Toast.LENGTH_SHORT).show());
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editor_menu, menu);
        // Only a stored product can be deleted.
        menu.findItem(R.id.delete_button).setVisible(isEdit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_new_prd) {
            saveProduct();
            return true;
        } else if (isEdit && item.getItemId() == R.id.delete_button) {
            deleteProduct();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
