/*
 * Exercises the stock movements screen, home card 3, after a fixed pair of movements made from the
 * product list: 4 Tea in with a description, then 2 Milk out marked damaged. The tests read these
 * movements back through the list rows, the date range and search, each row's menu for share,
 * print and delete, and the CSV export. After a delete they also check the stored
 * StockTransactionsHistory documents. Rows and CSV lines come newest first, so Milk sits at
 * position 0 and Tea at 1 until a search narrows the list.
 */
package melridor.inventorymanagement;

import static melridor.inventorymanagement.SalesTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Stock movements: the list, date range and search, a row's share, print and delete, and their CSV. */
public class MovementsTest extends AppTestBase {

    /** A product row's stock button, then the dialog's input or output button. */
    private static void move(Activity products, int row, String quantity, String description, boolean input,
                             boolean damaged) {
        // The stock button of the product row at the given position opens the movement dialog.
        // That dialog is then the latest one, which is how the fields below are found.
        row(products, R.id.productList, row).findViewById(R.id.stockEntry).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.stock_quantity_editText)).setText(quantity);
        ((EditText) dialog.findViewById(R.id.stock_desc_editText)).setText(description);
        ((CheckBox) dialog.findViewById(R.id.damagedCheckBox)).setChecked(damaged);
        // Whether the movement is an input or an output depends only on the button pressed. settle
        // lets the save and the list update finish before the next move or assertion.
        dialog.findViewById(input ? R.id.dialog_input : R.id.dialog_output).performClick();
        settle();
    }

    /** Tea: 4 in ("delivery"); then Milk: 2 out, damaged; returns the stock movements screen (home card 3). */
    private Activity movementsAfterTwo(MainActivity home) {
        // In the seeded list Tea is product row 0 and Milk is row 1; the two moves below rely on
        // that order.
        seedTeaAndMilk();
        Activity products = products(home);
        move(products, 0, "4", "delivery", true, false);
        move(products, 1, "2", "", false, true);
        // The product list is closed before card 3 is opened, so the movements screen is the one
        // the tests drive.
        products.finish();
        return openCard(home, 3);
    }

    @Test
    public void latestMovementsDateRangeAndSearch() {
        Activity screen = movementsAfterTwo(signIn());
        RecyclerView rows = list(screen, R.id.transactionsRecyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        View milk = rows.findViewHolderForAdapterPosition(0).itemView;
        View tea = rows.findViewHolderForAdapterPosition(1).itemView;
        // Totals are quantity times the per-unit value. Milk gives 2 × 30 = 60 by cost and 2 × 50
        // = 100 by price. Only the damaged output shows the damaged label.
        assertEquals("Milk 2.0 pieces $60.0 $100.0", text(milk, R.id.IOName) + " " + text(milk, R.id.IOquantity) + " "
                + text(milk, R.id.IOTransactionByCost) + " " + text(milk, R.id.IOTransactionByPrice));
        assertEquals(View.VISIBLE, milk.findViewById(R.id.damagedText).getVisibility());
        // Tea gives 4 × 60 = 240 by cost and 4 × 118 = 472 by price. Its row also shows the typed
        // description and the product's barcode.
        assertEquals("Tea 4.0 pieces $240.0 $472.0 delivery 111", text(tea, R.id.IOName) + " " + text(tea, R.id.IOquantity)
                + " " + text(tea, R.id.IOTransactionByCost) + " " + text(tea, R.id.IOTransactionByPrice) + " "
                + text(tea, R.id.IODescription) + " " + text(tea, R.id.IOBarcode));

        // The filter item only shows the date-picking layout. The query button then needs both
        // dates, so querying with just one date gives the fill-date toast.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.filterByTime));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.datePickingLayout).getVisibility());
        pickDate(screen, R.id.date1Image, 1);
        click(screen, R.id.queryByTimePeriod);
        assertEquals(s(R.string.fill_date_fields), ShadowToast.getTextOfLatestToast());
        // With the pickers set by 1 and 2, the range holds neither of today's movements, so the
        // list empties and the empty page shows. Setting both pickers by 0 brings the two rows
        // back.
        pickDate(screen, R.id.date2Image, 2);
        click(screen, R.id.queryByTimePeriod);
        assertEquals(0, list(screen, R.id.transactionsRecyclerView).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyStockTransactionsPage).getVisibility());
        pickDate(screen, R.id.date1Image, 0);
        pickDate(screen, R.id.date2Image, 0);
        click(screen, R.id.queryByTimePeriod);
        assertEquals(2, list(screen, R.id.transactionsRecyclerView).getAdapter().getItemCount());

        // Search ignores case and also looks at the description, so DELIV matches only Tea's
        // delivery. The matched row keeps its description and barcode visible.
        search(screen, R.id.stPageToolbar, "DELIV");
        rows = list(screen, R.id.transactionsRecyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
        tea = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Tea", text(tea, R.id.IOName));
        assertEquals(View.VISIBLE, tea.findViewById(R.id.IODescription).getVisibility());
        assertEquals(View.VISIBLE, tea.findViewById(R.id.IOBarcode).getVisibility());
    }

    @Test
    public void movementSharePrintAndDelete() {
        Activity screen = movementsAfterTwo(signIn());
        View tea = list(screen, R.id.transactionsRecyclerView).findViewHolderForAdapterPosition(1).itemView;
        menu(tea, R.id.st_menu_button, 0);
        // Sharing goes through a chooser; the actual send intent is the one carried in the
        // chooser's EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(s(R.string.stock_transaction) + ": Tea", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(s(R.string.inputOutput) + ": " + s(R.string.input) + "\n"));
        // Quantity and unit are joined with no space, as in 4.0pieces, and the price total 472.0
        // is followed directly by the currency sign.
        assertTrue(body, body.contains(s(R.string.prdctQuantity) + ": 4.0pieces\n"));
        assertTrue(body, body.contains(s(R.string.totalPriceValue) + ": 472.0$\n"));

        // printing draws the laid-out row into a bitmap and hands it to the system's print service
        menu(tea, R.id.st_menu_button, 1);

        // delete from a search result: the row leaves the shown list and the store
        search(screen, R.id.stPageToolbar, "tea");
        tea = list(screen, R.id.transactionsRecyclerView).findViewHolderForAdapterPosition(0).itemView;
        // Menu item 2 asks for confirmation, and android.R.id.button1 is the dialog's positive
        // button. Deleting from a search result clears the shown list and removes Tea from the
        // store, while Milk stays.
        menu(tea, R.id.st_menu_button, 2);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        settle();
        assertEquals(0, list(screen, R.id.transactionsRecyclerView).getAdapter().getItemCount());
        assertEquals(1, docs("StockTransactionsHistory").size());
        assertEquals("Milk", docs("StockTransactionsHistory").get(0).get("n"));
    }

    @Test
    public void movementsCsvColumns() throws Exception {
        MainActivity home = signIn();
        Activity empty = openCard(home, 3);
        // With no movements, the export stops at a snackbar instead of writing a file.
        empty.onOptionsItemSelected(new RoboMenuItem(R.id.exportToExcel));
        assertEquals(s(R.string.noTransactionRecord), snackbar(empty));
        empty.finish();

        Activity screen = movementsAfterTwo(home);
        // While the file from blockExports is in place, the export fails with the error toast.
        // Deleting that file lets the next export write the CSV, which is then parsed into rows.
        File folder = blockExports();
        assertEquals(s(R.string.errorString), exportToast(screen));
        assertTrue(folder.delete());
        List<String[]> rows = exportCsv(screen);
        // One header row plus the two movements.
        assertEquals(3, rows.size());
        assertArrayEquals(app.getResources().getStringArray(R.array.st_excel_headers), rows.get(0));
        // Only the start of the date column is compared with today, because the time part is not
        // fixed.
        assertTrue(rows.get(1)[0].startsWith(today()));
        // date, input/output, barcode, name, quantity with unit, total by cost, total by price, returned, damaged
        assertArrayEquals(new String[]{s(R.string.output), "", "Milk", "2.0 pieces", "60.0", "100.0", s(R.string.no),
                s(R.string.damaged)}, Arrays.copyOfRange(rows.get(1), 1, 9));
        // Tea, the input with barcode 111, was neither returned nor damaged.
        assertArrayEquals(new String[]{s(R.string.input), "111", "Tea", "4.0 pieces", "240.0", "472.0", s(R.string.no),
                s(R.string.no)}, Arrays.copyOfRange(rows.get(2), 1, 9));
    }
}
