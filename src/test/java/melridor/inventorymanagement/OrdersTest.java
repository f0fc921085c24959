/*
 * Exercises the orders screen, home card 4, on orders made by the sell helper from SalesTest. The
 * tests read these orders back through the list rows, the date range and search, an order's menu
 * (share, print, payment status, received amount, delete) and the CSV export. Besides the rows,
 * they check the stored OrderHistory documents, the MoneyAccountTransactions entry that shares
 * each order's id, and the money account's received total, so a change to one of these shows up in
 * the others. Orders are listed newest first.
 */
package melridor.inventorymanagement;

import static melridor.inventorymanagement.SalesTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/** Orders: the list, date range and search, an order's menu, and the orders CSV. */
public class OrdersTest extends AppTestBase {

    /**
     * An account holding 100, then two sales saved to it: Tea and Milk (168) with 20 received, then Milk (50) unpaid;
     * returns the orders screen (home card 4).
     */
    private Activity ordersAfterTwoSales() {
        // Tea costs 118 including 18 tax and Milk costs 50. The first order totals 118 + 50 = 168
        // with 20 received, the second totals 50 with nothing received, and the account starts at
        // 100.
        MainActivity home = signIn();
        seedTeaAndMilk();
        account(100);
        sell(home, 1, "20", 0, 1);
        sell(home, 2, null, 1);
        return openCard(home, 4);
    }

    /**
     * Reads the formatted total shown on the order card at the given adapter position.
     */
    private static String total(RecyclerView orders, int position) {
        return text(orders.findViewHolderForAdapterPosition(position).itemView, R.id.orderTotalAmount);
    }

    /**
     * Finds an order by its stored product list, the spn field, which starts with a comma as in
     * ",Tea,Milk". Returns null when no order matches.
     */
    private static DocumentSnapshot order(String products) {
        for (DocumentSnapshot d : docs("OrderHistory")) {
            if (products.equals(d.get("spn"))) {
                return d;
            }
        }
        return null;
    }

    /**
     * An order's income transaction is stored under the order's own id. The order and its income
     * must both exist, because the lookup throws otherwise.
     */
    private static DocumentSnapshot income(String products) {
        return docs("MoneyAccountTransactions").stream().filter(d -> d.getId().equals(order(products).getId()))
                .findFirst().get();
    }

    @Test
    public void latestOrdersDateRangeAndSearch() {
        Activity screen = ordersAfterTwoSales();
        RecyclerView orders = list(screen, R.id.orderSummariesRecyclerList);
        assertEquals(2, orders.getAdapter().getItemCount());
        // Newest first: Milk's $50.00, then the $168.00 Tea and Milk order, both shown with two
        // decimals.
        assertEquals("$50.00 $168.00", total(orders, 0) + " " + total(orders, 1));
        View older = orders.findViewHolderForAdapterPosition(1).itemView;
        // 20 of 168 received makes the older order partially paid.
        assertEquals(s(R.string.total_received) + ": $20.00", text(older, R.id.orderTotalReceived));
        assertEquals(s(R.string.payment_partially_received), text(older, R.id.osPaymentStatus));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.filterByTime));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.datePickingLayoutOrderSummary).getVisibility());
        // Querying before any date is picked gives the fill-date toast.
        click(screen, R.id.queryByTimePeriodOrderSummary);
        assertEquals(s(R.string.fill_date_fields), ShadowToast.getTextOfLatestToast());
        // With the pickers set by 3 and 2, the range holds no order and the empty layout shows.
        // Setting both pickers by 0 brings the two orders back in the same order.
        pickDate(screen, R.id.date1ImageOrderSummary, 3);
        pickDate(screen, R.id.date2ImageOrderSummary, 2);
        click(screen, R.id.queryByTimePeriodOrderSummary);
        assertEquals(0, list(screen, R.id.orderSummariesRecyclerList).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyOrderSumPageLayout).getVisibility());
        pickDate(screen, R.id.date1ImageOrderSummary, 0);
        pickDate(screen, R.id.date2ImageOrderSummary, 0);
        click(screen, R.id.queryByTimePeriodOrderSummary);
        orders = list(screen, R.id.orderSummariesRecyclerList);
        assertEquals("$50.00 $168.00", total(orders, 0) + " " + total(orders, 1));

        // Search ignores case and matches the products, so TEA finds only the 168 order.
        search(screen, R.id.osPageToolbar, "TEA");
        orders = list(screen, R.id.orderSummariesRecyclerList);
        assertEquals(1, orders.getAdapter().getItemCount());
        assertEquals("$168.00", total(orders, 0));
    }

    @Test
    public void orderShareAndPrint() {
        Activity screen = ordersAfterTwoSales();
        View older = list(screen, R.id.orderSummariesRecyclerList).findViewHolderForAdapterPosition(1).itemView;
        menu(older, R.id.os_menu_button, 0);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The send intent is the one carried inside the chooser.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(s(R.string.orderedProducts), send.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        // Each product line gives the name, the quantity with its unit, the line total 118.0 and
        // its tax 18.0. The order's subtotal is 100 + 50 = 150 before the 18 tax, for 168 in all.
        assertTrue(body, body.contains("Tea\n1.0 pieces\n" + s(R.string.total) + ":\t\t118.0\n" + s(R.string.tax) + ":\t\t18.0"));
        assertTrue(body, body.contains(s(R.string.subTotal) + ":\t150.0\n" + s(R.string.tax) + ":\t18.0\n"));
        assertTrue(body, body.contains(s(R.string.total) + ":\t168.0\n"));

        // printing draws the laid-out card into a bitmap and hands it to the system's print service
        menu(older, R.id.os_menu_button, 1);
    }

    @Test
    public void paymentStatusAndReceivedAmountMoveTheMoneyAccount() {
        Activity screen = ordersAfterTwoSales();
        // The account's received total is the seeded 100 plus the 20 received with the first sale:
        // 120.
        assertEquals(120.0, received(), 0);

        // the partly paid order marked paid in full: the account gets the 148 still owed
        menu(list(screen, R.id.orderSummariesRecyclerList).findViewHolderForAdapterPosition(1).itemView, R.id.os_menu_button, 2);
        // Pressing update in the status dialog, as it opens, marks the order paid. ps becomes 0,
        // and both tr and the order's income entry become the full 168, taking the account from
        // 120 to 268.
        ShadowDialog.getLatestDialog().findViewById(R.id.updateStatusButton).performClick();
        settle();
        assertEquals("0 168.0 168.0 268.0", fields(order(",Tea,Milk"), "ps", "tr") + " " + income(",Tea,Milk").get("a")
                + " " + received());
        View paid = list(screen, R.id.orderSummariesRecyclerList).findViewHolderForAdapterPosition(1).itemView;
        assertEquals(s(R.string.payment_received), text(paid, R.id.osPaymentStatus));

        // the unpaid order's received amount: above its total refused, then 30 adds 30
        menu(list(screen, R.id.orderSummariesRecyclerList).findViewHolderForAdapterPosition(0).itemView, R.id.os_menu_button, 3);
        // A lone dot is refused with the number toast. 60 is more than Milk's 50 total, so it is
        // refused too and tr stays at 0.0.
        dialogInput(".");
        assertEquals(s(R.string.check_the_entered_number), ShadowToast.getTextOfLatestToast());
        dialogInput("60");
        assertEquals(s(R.string.amountBiggerThanTotal), ShadowToast.getTextOfLatestToast());
        assertEquals("0.0", fields(order(",Milk"), "tr"));
        // 30 is within the total, so tr and the order's income entry both become 30, and the
        // account grows from 268 to 298.
        dialogInput("30");
        assertEquals("30.0 30.0 298.0", fields(order(",Milk"), "tr") + " " + income(",Milk").get("a") + " " + received());
        View unpaid = list(screen, R.id.orderSummariesRecyclerList).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(s(R.string.total_received) + ": $30.00", text(unpaid, R.id.orderTotalReceived));
    }

    @Test
    public void deleteAnOrderFoundBySearch() {
        Activity screen = ordersAfterTwoSales();
        // TEA narrows the list to one order. Item 4 asks for confirmation, and the positive button
        // deletes that order.
        search(screen, R.id.osPageToolbar, "tea");
        View tea = list(screen, R.id.orderSummariesRecyclerList).findViewHolderForAdapterPosition(0).itemView;
        menu(tea, R.id.os_menu_button, 4);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        settle();
        assertEquals(0, list(screen, R.id.orderSummariesRecyclerList).getAdapter().getItemCount());
        assertEquals(1, docs("OrderHistory").size());
        assertEquals(",Milk", docs("OrderHistory").get(0).get("spn"));
        // Only the Milk order remains in OrderHistory. The account keeps 120, so deleting the
        // order leaves the 20 already received in the money account.
        assertEquals(120.0, received(), 0);
    }

    @Test
    public void ordersCsvColumns() throws Exception {
        MainActivity home = signIn();
        Activity empty = openCard(home, 4);
        // With no orders, the export shows a snackbar instead of writing a file.
        empty.onOptionsItemSelected(new RoboMenuItem(R.id.exportToExcel));
        assertEquals(s(R.string.noTransactionRecord), snackbar(empty));
        empty.finish();

        seedTeaAndMilk();
        // Two orders with nothing received and no seeded account: Tea with Milk, then Milk alone.
        sell(home, 0, null, 0, 1);
        sell(home, 2, null, 1);
        Activity screen = openCard(home, 4);
        // The export fails with the error toast while the file from blockExports is in place, and
        // writes once that file is deleted.
        File folder = blockExports();
        assertEquals(s(R.string.errorString), exportToast(screen));
        assertTrue(folder.delete());
        List<String[]> rows = exportCsv(screen);
        assertEquals(3, rows.size());
        assertArrayEquals(app.getResources().getStringArray(R.array.os_excel_headers), rows.get(0));
        assertTrue(rows.get(1)[0].startsWith(today()));
        // date, sold products, total, subtotal, tax, discount, then the profit (price less quantity × purchase price)
        assertArrayEquals(new String[]{"Milk / 1.0 pieces / 50.0 - ", "50.0", "50.0", "0.0", "0.0", "20.0"},
                java.util.Arrays.copyOfRange(rows.get(1), 1, 7));
        // Profit worked out: Milk gives 50 − 1 × 30 = 20, and Tea with Milk gives 168 − (60 + 30)
        // = 78.
        assertArrayEquals(new String[]{"Tea / 1.0 pieces / 118.0 - Milk / 1.0 pieces / 50.0 - ", "168.0", "150.0",
                "18.0", "0.0", "78.0"}, java.util.Arrays.copyOfRange(rows.get(2), 1, 7));
    }

    @Test
    public void cardsShowAmountsInALocaleWithItsOwnDigits() {
        MainActivity home = signIn();
        seedTeaAndMilk();
        sell(home, 2, null, 1);
        // The default locale is switched to Egyptian Arabic, whose currency format uses its own
        // digits. The expected text is formatted in the same locale, so the check holds whatever
        // those digits are.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            RecyclerView orders = list(openCard(home, 4), R.id.orderSummariesRecyclerList);
            assertEquals(NumberFormat.getCurrencyInstance().format(50), total(orders, 0));
        } finally {
            // Restoring the default in finally keeps later tests on their usual locale even when
            // the assertion fails.
            Locale.setDefault(before);
        }
    }
}
