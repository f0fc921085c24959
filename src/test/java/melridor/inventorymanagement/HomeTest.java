package melridor.inventorymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class HomeTest extends AppTestBase {
    @Test
    public void signInOpensHomeWithMailAndCards() {
        MainActivity home = signIn();
        assertEquals(mail, text(home, R.id.user_mail));
        Activity warehouses = openCard(home, 0);
        assertTrue(warehouses instanceof WarehousesActivity);
        assertTrue(openCard(home, 1) instanceof ProductEditorActivity);
    }
}
