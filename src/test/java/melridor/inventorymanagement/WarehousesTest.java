/*
 * Tests the warehouses screen opened from the home screen's first card: creating, editing and
 * deleting warehouses through its dialogs, and how its list follows stored data. Records are read
 * as raw maps with stored; the test data shows that keys n, d and id hold the name, description
 * and id. createWarehouse chains the floating button, the two text fields and the create button.
 * clickInDialog settles after each click so the write and the list refresh land before assertions.
 */
package melridor.inventorymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

public class WarehousesTest extends AppTestBase {

    /**
     * Acts on whichever dialog was shown most recently, then settles; typeInDialog needs no settle
     * because setText takes effect at once.
     */
    static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    static void typeInDialog(int id, String text) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    /**
     * The floating button's create dialog becomes the latest dialog, so the typing and the click
     * below all target it.
     */
    static void createWarehouse(Activity warehouses, String name, String description) {
        click(warehouses, R.id.warehouseFragmentFab);
        typeInDialog(R.id.createDialogEditText, name);
        typeInDialog(R.id.createDialogDescriptionText, description);
        clickInDialog(R.id.createDialogCreate);
    }

    /**
     * Returns the first stored warehouse whose n equals name exactly, or null if none matches; at
     * least one warehouse must be stored.
     */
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
        // The main warehouse shows before any warehouse is stored; the empty-name test finds no
        // Warehouses node after refusals.
        Activity warehouses = openCard(signIn(), 0);
        assertEquals(List.of("Main warehouse"), rowTexts(warehouses, R.id.warehouseRecyclerView, R.id.warehouseName));

        createWarehouse(warehouses, "Store room", "back of the shop");
        createWarehouse(warehouses, "Annex", "across the street");

        Map<String, Object> annex = warehouse("Annex");
        assertEquals("across the street", annex.get("d"));
        // The record is stored under its own id, so the map at Warehouses/<id> equals the one
        // found by name.
        assertEquals(annex, stored("Warehouses/" + annex.get("id")));
        // Annex, created second, appears before Store room, so rows are not in creation order.
        assertEquals(List.of("Main warehouse", "Annex", "Store room"),
                rowTexts(warehouses, R.id.warehouseRecyclerView, R.id.warehouseName));
        assertEquals("back of the shop", text(row(warehouses, R.id.warehouseRecyclerView, 2), R.id.warehouseDescription));

        // a long press is the whole gesture: lifting the finger opens no product list
        View main = row(warehouses, R.id.warehouseRecyclerView, 0).findViewById(R.id.warehouseAllLayout);
        // The finger goes down at time 0, the looper runs one second, past the long-press delay,
        // and the finger lifts at 1000 ms.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNull(nextIntent(warehouses));

        // a closed list follows the store no more
        RecyclerView.Adapter<?> shown = list(warehouses, R.id.warehouseRecyclerView).getAdapter();
        // The adapter is kept before destruction so the late write under id 9 can be checked
        // against the same instance.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(warehouses);
        store("Warehouses/9", Map.of("n", "Late", "id", "9"));
        assertSame(shown, list(warehouses, R.id.warehouseRecyclerView).getAdapter());
    }

    /**
     * Both "" and " " keep the create dialog open. The fill_fields snackbar appears on the screen
     * itself, and nothing is written under Warehouses.
     */
    @Test
    public void emptyOrOneSpaceNameIsRefused() {
        Activity warehouses = openCard(signIn(), 0);
        for (String name : new String[]{"", " "}) {
            createWarehouse(warehouses, name, "anything");
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals(app.getString(R.string.fill_fields), snackbar(warehouses));
        assertNull(stored("Warehouses"));
    }

    /**
     * The long-press menu's item 0 opens the create dialog prefilled with the current name. An
     * empty name is refused inside that dialog. A valid edit rewrites the record under the same id
     * and closes the dialog, so exactly one warehouse stays stored.
     */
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
        // Map equality shows the edited record holds exactly n, d and id and nothing else.
        assertEquals(Map.of("n", "Cellar", "d", "downstairs", "id", id), stored("Warehouses/" + id));
        assertEquals(1, ((Map<?, ?>) stored("Warehouses")).size());
        assertEquals("Cellar", text(row(warehouses, R.id.warehouseRecyclerView, 1), R.id.warehouseName));
    }

    /**
     * On an added warehouse's row, menu item 1 asks for deletion. No keeps the record. Yes removes
     * the warehouse and its whole Products node, while other warehouses' products stay.
     */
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
        // The main warehouse's menu has a single item: clearing its products. Its row stays listed
        // afterwards.
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        pick(0);
        clickInDialog(R.id.exitDialogYesButton);
        assertNull(stored("Products/Main warehouse"));
        assertNotNull(stored("Products/" + storeRoom + "/p2"));
        assertEquals(List.of("Main warehouse", "Store room"), rowTexts(warehouses, R.id.warehouseRecyclerView, R.id.warehouseName));
    }
}
