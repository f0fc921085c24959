/*
 * Drives the other-incomes-and-expenses screen, home card 5, through its entry dialog, reset menu
 * and row delete. It checks three views of the same money against each other: the stored
 * MoneyAccount/1 totals, the screen's totals and rows, and the MoneyAccountTransactions documents.
 * Each test starts from a fresh sign-in and makes its own entries, so every asserted amount comes
 * only from what the test typed. The helpers keep the dialog steps in the order the screen needs:
 * open the entry dialog, fill amount and description, then press receive or pay.
 */
package melridor.inventorymanagement;

import static melridor.inventorymanagement.ContactsTest.documents;
import static melridor.inventorymanagement.ContactsTest.longPress;
import static melridor.inventorymanagement.ContactsTest.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.firestore.QueryDocumentSnapshot;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import melridor.inventorymanagement.Pojo.AccountTransaction;

public class MoneyTest extends AppTestBase {
    /** A total of the money account as stored. */
    private static double total(String key) {
        // The total is read through Number because Firestore may hand a whole amount back as a
        // Long and a fractional one as a Double. doubleValue turns either into a double for the
        // comparisons.
        return ((Number) node("MoneyAccount/1").get(key)).doubleValue();
    }

    /**
     * Amount and description are typed into whichever dialog is latest, so the entry button must
     * be clicked first. The button pressed, receive or pay, decides whether the entry counts as
     * income or expense.
     */
    private static void enter(Activity money, String amount, String description, int button) {
        click(money, R.id.income_expense_entry);
        type(dialog(), R.id.acc_transaction_amount_editText, amount);
        type(dialog(), R.id.acc_transaction_desc_editText, description);
        tap(dialog(), button);
    }

    private static List<String> rows(Activity money) {
        return rowTexts(money, R.id.income_expense_recyclerview, R.id.item_acc_tr_desc);
    }

    @Test
    public void incomesAndExpensesMoveTheAccountAndAnExpenseNeedsADescription() {
        Activity money = openCard(signIn(), 5);
        assertTrue(money instanceof OtherIncomesExpensesActivity);
        assertEquals("0", text(money, R.id.balance));
        assertEquals(View.VISIBLE, money.findViewById(R.id.emptyIncomesExpensesPage).getVisibility());

        // A lone dot is not a number, so the save is refused with a toast and the dialog stays
        // open. It is dismissed by hand before the next entry opens a new one.
        enter(money, ".", "", R.id.dialog_receive_button);
        assertEquals(app.getString(R.string.check_the_entered_number), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        enter(money, "500", "", R.id.dialog_receive_button);
        assertEquals(app.getString(R.string.saved_transaction), snackbar(money));
        // An expense with no description is refused, its dialog stays open and nothing reaches the
        // stored totalPayed. Filling in only the description and pressing pay again saves the 200
        // already typed.
        enter(money, "200", "", R.id.dialog_pay_button);
        assertEquals(app.getString(R.string.must_fill_fields), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0.0, total("totalPayed"), 0);
        type(dialog(), R.id.acc_transaction_desc_editText, "Power bill");
        tap(dialog(), R.id.dialog_pay_button);

        assertEquals(500.0, total("totalReceived"), 0);
        assertEquals(200.0, total("totalPayed"), 0);
        assertEquals("500.0", text(money, R.id.totalReceived));
        assertEquals("200.0", text(money, R.id.totalPayed));
        // The balance is received less paid: 500 − 200 = 300.
        assertEquals("300.0", text(money, R.id.balance));
        assertEquals(View.GONE, money.findViewById(R.id.emptyIncomesExpensesPage).getVisibility());
        assertEquals(2, rows(money).size());
        List<QueryDocumentSnapshot> saved = documents("MoneyAccountTransactions");
        assertEquals(2, saved.size());
        for (QueryDocumentSnapshot doc : saved) {
            AccountTransaction t = doc.toObject(AccountTransaction.class);
            // Only the 500 entry was made with receive, so a transaction is an income exactly when
            // its amount is 500. Each document's id field must also equal its own document id.
            assertEquals(t.getAmount() == 500, t.isIncome());
            assertEquals(doc.getId(), t.getId());
        }
    }

    @Test
    public void anEntryOpenedBeforeTheAccountArrivedAddsToIt() {
        Activity money = openCard(signIn(), 5);
        click(money, R.id.income_expense_entry);
        // The account is seeded with 100 after the dialog has opened. The 40 entered afterwards
        // must land on top of it, 100 + 40 = 140, and not on the empty account that existed when
        // the dialog appeared.
        SalesTest.account(100);
        type(dialog(), R.id.acc_transaction_amount_editText, "40");
        tap(dialog(), R.id.dialog_receive_button);
        assertEquals(140.0, total("totalReceived"), 0);
    }

    @Test
    public void theListStillShowsNewEntriesAfterTheAppWasLeft() {
        Activity money = openCard(signIn(), 5);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // A full pause, stop, restart, start and resume cycle, as when the user leaves the app and
        // comes back. The list must still pick up an entry made afterwards.
        system.callActivityOnPause(money);
        system.callActivityOnStop(money);
        system.callActivityOnRestart(money);
        system.callActivityOnStart(money);
        system.callActivityOnResume(money);
        enter(money, "40", "Tips", R.id.dialog_receive_button);
        assertEquals(List.of("Tips"), rows(money));
        // once closed, the screen follows the account no more
        system.callActivityOnDestroy(money);
        // The stored account changes to 100 after destroy, yet the shown total keeps the earlier
        // 40.0.
        SalesTest.account(100);
        assertEquals("40.0", text(money, R.id.totalReceived));
    }

    @Test
    public void resetZeroesTheAccountAndDeletesTheTransactions() {
        Activity money = openCard(signIn(), 5);
        enter(money, "500", "Rent in", R.id.dialog_receive_button);
        enter(money, "80", "Fuel", R.id.dialog_pay_button);
        // The toolbar's settings item asks for confirmation. Yes zeroes both totals, deletes every
        // transaction document and empties the list.
        menu(money, R.id.iePageToolbar, R.id.action_settings);
        assertEquals(app.getString(R.string.delete_other_ie_transactions), text(dialog(), R.id.exitDialogText));
        tap(dialog(), R.id.exitDialogYesButton);

        assertEquals(0.0, total("totalReceived"), 0);
        assertEquals(0.0, total("totalPayed"), 0);
        assertEquals("0.0", text(money, R.id.balance));
        assertEquals(0, documents("MoneyAccountTransactions").size());
        assertEquals(0, rows(money).size());
    }

    @Test
    public void aDeletedRowTakesItsAmountBackAndTheRowsKeepTheirColours() {
        Activity money = openCard(signIn(), 5);
        enter(money, "300", "Tips", R.id.dialog_receive_button);
        enter(money, "80", "Fuel", R.id.dialog_pay_button);
        // newest first
        assertEquals(List.of("Fuel", "Tips"), rows(money));
        // a contact's details, with an account of their own, leave this list's account alone
        start(new Intent(app, ContactDetailsActivity.class).putExtra("contact", ContactsTest.contact("11", "Ann", "5", true, 0, 0)));

        // Row 0 is Fuel, the 80 expense, since rows are newest first. Deleting it takes the 80
        // back out of totalPayed, which leaves 0 paid and the 300 income untouched.
        longPress(row(money, R.id.income_expense_recyclerview, 0));
        pick(1, true);
        assertEquals(0.0, total("totalPayed"), 0);
        assertEquals(300.0, total("totalReceived"), 0);
        assertEquals(1, documents("MoneyAccountTransactions").size());
        assertEquals(List.of("Tips"), rows(money));
        // The income now shows in the row that held the expense: it must not keep the expense's red.
        TextView amount = row(money, R.id.income_expense_recyclerview, 0).findViewById(R.id.item_acc_tr_amount);
        assertEquals(app.getColor(R.color.colorDarkGreen), amount.getCurrentTextColor());
    }
}
