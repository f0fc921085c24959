package melridor.inventorymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WarehousesTest extends AppTestBase {

    /** The row views of a list, after a measure and layout. */
    static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> rowTexts(Activity activity, int listId, int textId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(row(activity, listId, i), textId));
        }
        return texts;
    }

    /** Picks an entry of the list dialog shown last. */
    static void pick(int index) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        settle();
    }

    static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    static void typeInDialog(int id, String text) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    /** The text of the snackbar shown inside root, or null. */
    static String snackbar(View root) {
        View v = root.findViewById(com.google.android.material.R.id.snackbar_text);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    static DatabaseReference userNode() {
        return FirebaseDatabase.getInstance().getReference().child(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** The plain value stored at the path under the user's node, null when none. */
    static Object stored(String path) {
        Object[] value = new Object[1];
        userNode().child(path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = snapshot.getValue(Object.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        settle();
        return value[0];
    }

    static void store(String path, Object value) {
        userNode().child(path).setValue(value);
        settle();
    }

    static void createWarehouse(Activity warehouses, String name, String description) {
        click(warehouses, R.id.warehouseFragmentFab);
        typeInDialog(R.id.createDialogEditText, name);
        typeInDialog(R.id.createDialogDescriptionText, description);
        clickInDialog(R.id.createDialogCreate);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> warehouse(String name) {
        Map<String, Object> all = (Map<String, Object>) stored("Warehouses");
        for (Object w : all.values()) {
            if (name.equals(((Map<String, Object>) w).get("n"))) return (Map<String, Object>) w;
        }
        return null;
    }

    @Test
    public void listShowsMainWarehouseFirstAndCreatesWarehouses() {
        Activity warehouses = openCard(signIn(), 0);
        assertEquals(List.of("Main warehouse"), rowTexts(warehouses, R.id.warehouseRecyclerView, R.id.warehouseName));

        createWarehouse(warehouses, "Store room", "back of the shop");
        createWarehouse(warehouses, "Annex", "across the street");

        Map<String, Object> annex = warehouse("Annex");
        assertEquals("across the street", annex.get("d"));
        assertEquals(annex, stored("Warehouses/" + annex.get("id")));
        assertEquals(List.of("Main warehouse", "Annex", "Store room"),
                rowTexts(warehouses, R.id.warehouseRecyclerView, R.id.warehouseName));
        assertEquals("back of the shop", text(row(warehouses, R.id.warehouseRecyclerView, 2), R.id.warehouseDescription));
    }

    @Test
    public void emptyOrOneSpaceNameIsRefused() {
        Activity warehouses = openCard(signIn(), 0);
        for (String name : new String[]{"", " "}) {
            createWarehouse(warehouses, name, "anything");
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals(app.getString(R.string.fill_fields), snackbar(warehouses.getWindow().getDecorView()));
        assertNull(stored("Warehouses"));
    }

    @Test
    public void editKeepsTheIdAndRefusesAnEmptyName() {
        Activity warehouses = openCard(signIn(), 0);
        createWarehouse(warehouses, "Store room", "back");
        String id = (String) warehouse("Store room").get("id");

        row(warehouses, R.id.warehouseRecyclerView, 1).performLongClick();
        pick(0);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Store room", text(edit.getWindow().getDecorView(), R.id.createDialogEditText));
        typeInDialog(R.id.createDialogEditText, "");
        clickInDialog(R.id.createDialogCreate);
        assertTrue(edit.isShowing());
        assertEquals(app.getString(R.string.fill_fields), snackbar(edit.getWindow().getDecorView()));

        typeInDialog(R.id.createDialogEditText, "Cellar");
        typeInDialog(R.id.createDialogDescriptionText, "downstairs");
        clickInDialog(R.id.createDialogCreate);
        assertFalse(edit.isShowing());
        assertEquals(Map.of("n", "Cellar", "d", "downstairs", "id", id), stored("Warehouses/" + id));
        assertEquals(1, ((Map<?, ?>) stored("Warehouses")).size());
        assertEquals("Cellar", text(row(warehouses, R.id.warehouseRecyclerView, 1), R.id.warehouseName));
    }

    @Test
    public void deleteRemovesAWarehouseWithItsProductsAndTheMainWarehousesProducts() {
        Activity warehouses = openCard(signIn(), 0);
        createWarehouse(warehouses, "Annex", "");
        createWarehouse(warehouses, "Store room", "");
        String annex = (String) warehouse("Annex").get("id");
        String storeRoom = (String) warehouse("Store room").get("id");
        store("Products/" + annex + "/p1", Map.of("n", "Nails", "q", 3));
        store("Products/" + storeRoom + "/p2", Map.of("n", "Screws", "q", 5));
        store("Products/Main warehouse/p3", Map.of("n", "Glue", "q", 1));

        row(warehouses, R.id.warehouseRecyclerView, 1).performLongClick();
        pick(1);
        assertEquals(app.getString(R.string.delete_warehouse_warning), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.exitDialogText));
        clickInDialog(R.id.exitDialogNoButton);
        assertNotNull(stored("Warehouses/" + annex));

        row(warehouses, R.id.warehouseRecyclerView, 1).performLongClick();
        pick(1);
        clickInDialog(R.id.exitDialogYesButton);
        assertNull(stored("Warehouses/" + annex));
        assertNull(stored("Products/" + annex));
        assertNotNull(stored("Products/" + storeRoom + "/p2"));
        assertEquals(List.of("Main warehouse", "Store room"), rowTexts(warehouses, R.id.warehouseRecyclerView, R.id.warehouseName));

        // The main warehouse's long press offers only the deletion of its products.
        row(warehouses, R.id.warehouseRecyclerView, 0).performLongClick();
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        pick(0);
        clickInDialog(R.id.exitDialogYesButton);
        assertNull(stored("Products/Main warehouse"));
        assertNotNull(stored("Products/" + storeRoom + "/p2"));
        assertEquals(List.of("Main warehouse", "Store room"), rowTexts(warehouses, R.id.warehouseRecyclerView, R.id.warehouseName));
    }
}
