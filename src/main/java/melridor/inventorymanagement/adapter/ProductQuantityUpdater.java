/*
 * Adds a quantity to a product stored in the Realtime Database as one transaction and reports the
 * outcome in a Snackbar anchored to the given view. When the node holds no product yet, the passed
 * product is stored with that quantity and warehouse id; otherwise only the stored quantity is
 * increased. Firebase may run doTransaction more than once, first against a locally cached value,
 * so each run works from the data it is handed.
 */
package melridor.inventorymanagement.adapter;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import melridor.inventorymanagement.Pojo.Product;
import melridor.inventorymanagement.R;

class ProductQuantityUpdater implements Transaction.Handler {
    final double quantity;
    final String warehouseId;
    final Product product;
    final TextView view;

    ProductQuantityUpdater(final ProductAdapter.ProductViewHolder holder, final Product product, final double quantity,
                           final String warehouseId, final TextView view) {
        this.product = product;
        this.quantity = quantity;
        this.warehouseId = warehouseId;
        this.view = view;
    }

    @NonNull
    @Override
    public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
        Product updatedProduct = mutableData.getValue(Product.class);
        if (updatedProduct == null) {
            // The passed product object itself is changed and stored, so a rerun simply sets the
            // same quantity and warehouse again.
            product.setQuantity(quantity);
            product.setWarehouseID(warehouseId);
            mutableData.setValue(product);

        } else {

            // Adds rather than replaces: 5 stored plus a quantity of 3 writes 8, and a negative
            // quantity lowers the stored value.
            updatedProduct.setQuantity(updatedProduct.getQuantity() + quantity);
            mutableData.setValue(updatedProduct);
        }
        return Transaction.success(mutableData);
    }

    @Override
    public void onComplete(@Nullable DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
        // Success only when the transaction was committed without an error.
        Snackbar.make(view, databaseError == null && committed ? R.string.successful_movement : R.string.errorString, Snackbar.LENGTH_LONG).show();
    }
}
