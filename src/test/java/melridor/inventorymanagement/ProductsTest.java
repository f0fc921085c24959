/*
 * Drives a warehouse's product list and the product editor: opening a warehouse from the
 * warehouses card; creating, editing, moving and deleting products; and searching, sorting and
 * filtering the list. The product helper writes products straight into the store under
 * Products/<warehouse>/<id>. The tests read back both the list rows and the stored maps, whose
 * fields n and q hold name and quantity. The list follows the store, so products written after a
 * warehouse is open appear without reopening it.
 */
package melridor.inventorymanagement;

import static melridor.inventorymanagement.WarehousesTest.clickInDialog;
import static melridor.inventorymanagement.WarehousesTest.createWarehouse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import melridor.inventorymanagement.Pojo.Product;

public class ProductsTest extends AppTestBase {

    /**
     * Builds a product in Main warehouse with a fixed selling price of 2.5 and stores it. The
     * returned object lets a test set more fields and store it again under the same path.
     */
    private static Product product(String id, String name, double quantity, double alert) {
        Product p = new Product();
        p.setProductID(id);
        p.setWarehouseID("Main warehouse");
        p.setName(name);
        p.setQuantity(quantity);
        p.setLowQuantityAlertValue(alert);
        p.setPerSellingPrice(2.5);
        store("Products/Main warehouse/" + id, p);
        return p;
    }

    /** Home, the warehouses card, then the warehouse row at the position. */
    private Activity openWarehouse(MainActivity home, int position) {
        // Card 0 is the warehouses list. Clicking a row starts that warehouse's product list,
        // which is taken as the next started activity.
        Activity warehouses = openCard(home, 0);
        row(warehouses, R.id.warehouseRecyclerView, position).performClick();
        return startNext(warehouses);
    }

    private static List<String> names(Activity list) {
        return rowTexts(list, R.id.productList, R.id.nameView);
    }

    private static void save(Activity editor) {
        // Saving goes through the editor's toolbar save item. settle waits for the write, so the
        // list and the store can be checked right after.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save_new_prd));
        settle();
    }

    private static Menu menu(Activity list) {
        // The product list's options live on its own toolbar, so the search, sort and filter items
        // are looked up there.
        return ((Toolbar) list.findViewById(R.id.productsListToolbar)).getMenu();
    }

    @Test
    public void warehouseRowOpensItsProductsOrTheEmptyView() {
        MainActivity home = signIn();
        Activity main = openWarehouse(home, 0);
        assertEquals("Main warehouse", text(main, R.id.productsListToolbarText));
        // A freshly signed-in account has an empty Main warehouse. The empty view shows, and the
        // progress bar is hidden once loading ends.
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyProductsList).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.inventoryProgressBar).getVisibility());
        assertEquals(0, names(main).size());

        product("p1", "Nails", 0.5, 2);
        product("p2", "Glue", 2, 2);
        product("p3", "Tape", 8, 2);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.emptyProductsList).getVisibility());
        assertEquals(List.of("Nails", "Glue", "Tape"), names(main));
        View nails = row(main, R.id.productList, 0);
        assertEquals("$2.5", text(nails, R.id.priceView));
        assertEquals("0.5 pieces in stock", text(nails, R.id.quantityView));
        // The quantity colour is set against the alert value. Nails at 0.5, below 2, is red; Glue
        // at 2, equal to 2, is orange; Tape at 8, above it, stays black.
        assertEquals(Color.RED, ((TextView) nails.findViewById(R.id.quantityView)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.orange),
                ((TextView) row(main, R.id.productList, 1).findViewById(R.id.quantityView)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) row(main, R.id.productList, 2).findViewById(R.id.quantityView)).getCurrentTextColor());
    }

    @Test
    public void newProductFromHomeAndFromTheListShowsInTheList() {
        MainActivity home = signIn();
        Activity editor = openCard(home, 1);
        type(editor, R.id.editorName, "Hammer");
        type(editor, R.id.editorQuantity, "4");
        // A comma decimal, 12,5, is saved as 12.5 and shown as $12.5. With a valid name, the
        // editor closes after saving.
        type(editor, R.id.editorSellingPrice, "12,5");
        save(editor);
        assertTrue(editor.isFinishing());

        Activity main = openWarehouse(home, 0);
        assertEquals(List.of("Hammer"), names(main));
        assertEquals("$12.5", text(row(main, R.id.productList, 0), R.id.priceView));

        click(main, R.id.goToEditorButton);
        Activity second = startNext(main);
        // An empty name keeps the editor open. The barcode typed with the next name then shows on
        // Anvil's row.
        type(second, R.id.editorName, "");
        save(second);
        assertFalse(second.isFinishing());
        type(second, R.id.editorName, "Anvil");
        type(second, R.id.editorBarcode, "8690001");
        save(second);
        assertEquals(List.of("Hammer", "Anvil"), names(main));
        assertEquals("8690001", text(row(main, R.id.productList, 1), R.id.listItemBarcode));
    }

    @Test
    public void productRowOpensTheEditorInEditModeAndKeepsTheId() {
        MainActivity home = signIn();
        createWarehouse(openCard(home, 0), "Annex", "");
        product("p1", "Nails", 3, 1);
        product("p2", "Glue", 5, 1);
        Activity main = openWarehouse(home, 0);

        // The row's listItem opens the editor filled with the product's values, with the quantity
        // shown as 5.0.
        row(main, R.id.productList, 1).findViewById(R.id.listItem).performClick();
        Activity editor = startNext(main);
        assertEquals("Glue", text(editor, R.id.editorName));
        assertEquals("5.0", text(editor, R.id.editorQuantity));
        type(editor, R.id.editorName, "Wood glue");
        type(editor, R.id.editorQuantity, "7");
        save(editor);
        assertEquals("Wood glue", ((Map<?, ?>) stored("Products/Main warehouse/p2")).get("n"));
        // The quantity typed as 7 is stored as a whole number and read back as the Long 7L.
        assertEquals(7L, ((Map<?, ?>) stored("Products/Main warehouse/p2")).get("q"));
        assertEquals(List.of("Nails", "Wood glue"), names(main));

        // Moved to another warehouse, the product leaves the old one under the same id.
        row(main, R.id.productList, 0).findViewById(R.id.listItem).performClick();
        editor = startNext(main);
        ((Spinner) editor.findViewById(R.id.editorWarehouseSpinner)).setSelection(1);
        save(editor);
        // Annex's id is read from the first entry under Warehouses, which relies on Annex being
        // that entry. The product then sits under that id, keeping its old id p1.
        String annex = (String) ((Map<?, ?>) ((Map<?, ?>) stored("Warehouses")).values().iterator().next()).get("id");
        assertNull(stored("Products/Main warehouse/p1"));
        assertEquals("Nails", ((Map<?, ?>) stored("Products/" + annex + "/p1")).get("n"));
        assertEquals(List.of("Wood glue"), names(main));
    }

    @Test
    public void deleteAsksTwiceThenRemovesTheProduct() {
        MainActivity home = signIn();
        product("p1", "Nails", 3, 1);
        product("p2", "Glue", 5, 1);
        Activity main = openWarehouse(home, 0);

        // Delete asks twice: yes in the first dialog only opens a second warning, and no there
        // leaves the product stored.
        row(main, R.id.productList, 0).findViewById(R.id.deleteProduct).performClick();
        assertEquals(app.getString(R.string.delete_product_dialog_msg),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.exitDialogText));
        clickInDialog(R.id.exitDialogYesButton);
        assertEquals(app.getString(R.string.delete_sure_warninng),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.exitDialogText));
        clickInDialog(R.id.exitDialogNoButton);
        assertNotNull(stored("Products/Main warehouse/p1"));

        View nails = row(main, R.id.productList, 0);
        nails.findViewById(R.id.deleteProduct).performClick();
        // Yes in both dialogs removes p1 alone from both the store and the list.
        clickInDialog(R.id.exitDialogYesButton);
        clickInDialog(R.id.exitDialogYesButton);
        assertEquals("Nails 2131820843", snackbar(nails));
        assertNull(stored("Products/Main warehouse/p1"));
        assertNotNull(stored("Products/Main warehouse/p2"));
        assertEquals(List.of("Glue"), names(main));
    }

    @Test
    public void searchLooksInEveryTextFieldAndFiltersKeepTheirBounds() {
        MainActivity home = signIn();
        // Each product gets a value in a different field and is stored again after the change, so
        // the list sees it.
        Product bolt = product("p1", "bolt", 0.5, 2);
        bolt.setBarcode("111222");
        store("Products/Main warehouse/p1", bolt);
        Product anchor = product("p2", "Anchor", 2, 2);
        anchor.setStockCode("SC-9");
        store("Products/Main warehouse/p2", anchor);
        Product clamp = product("p3", "clamp", 1, 5);
        clamp.setCategory("Tools");
        store("Products/Main warehouse/p3", clamp);
        Product drill = product("p4", "Drill", 10, 3);
        drill.setBrand("Bosch");
        drill.setProductModel("X1");
        drill.setDescription("cordless");
        store("Products/Main warehouse/p4", drill);
        Activity main = openWarehouse(home, 0);

        SearchView search = (SearchView) menu(main).findItem(R.id.search).getActionView();
        // Each query matches one product through one field, in any case and as a substring:
        // barcode, stock code, category, brand, model, description, and finally AMP inside clamp's
        // name.
        String[][] queries = {{"11122", "bolt"}, {"sc-9", "Anchor"}, {"TOOLS", "clamp"}, {"bos", "Drill"},
                {"x1", "Drill"}, {"Cordless", "Drill"}, {"AMP", "clamp"}};
        for (String[] q : queries) {
            search.setQuery(q[0], false);
            assertEquals(q[0], List.of(q[1]), names(main));
        }
        // Clearing the query restores all four rows before the sort.
        search.setQuery("", false);
        // The alphabetical sort puts capitalised names before lowercase ones, Anchor and Drill
        // before bolt and clamp, as an ordinal string compare does.
        menu(main).performIdentifierAction(R.id.sort_products_by_alpha, 0);
        assertEquals(List.of("Anchor", "Drill", "bolt", "clamp"), names(main));
        // rows reused after the sort show only their own product's codes
        assertEquals(List.of("", "", "111222", ""), rowTexts(main, R.id.productList, R.id.listItemBarcode));
        assertEquals(List.of("SC-9", "", "", ""), rowTexts(main, R.id.productList, R.id.itemStockCode));

        // The first filter choice keeps only bolt at 0.5 and leaves clamp at 1 out. The second
        // keeps bolt and clamp, both below their alert values, while Anchor, at exactly its alert
        // of 2, stays out.
        menu(main).performIdentifierAction(R.id.filter, 0);
        pick(0);
        assertEquals(List.of("bolt"), names(main));
        menu(main).performIdentifierAction(R.id.filter, 0);
        pick(1);
        assertEquals(List.of("bolt", "clamp"), names(main));

    }
}
