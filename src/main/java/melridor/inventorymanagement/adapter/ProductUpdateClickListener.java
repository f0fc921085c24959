/*
 * Holds the inputs of one product dialog: the quantity and description fields, the damaged and
 * returned checkboxes, the layout, the progress bar and the dialog. On a tap it hands them,
 * together with the tapped view, to ProductAdapter.ProductViewHolder.applyStockInput.
 */
package melridor.inventorymanagement.adapter;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import melridor.inventorymanagement.Pojo.Product;

public final class ProductUpdateClickListener implements View.OnClickListener {
    private final ProductAdapter.ProductViewHolder handler;
    private final EditText quantityInput;
    private final ConstraintLayout layout;
    private final ProgressBar progressBar;
    private final Product product;
    private final EditText descriptionInput;
    private final CheckBox damagedCheckBox;
    private final CheckBox returnedCheckBox;
    private final Dialog dialog;

    public ProductUpdateClickListener(ProductAdapter.ProductViewHolder handler, EditText quantityInput, ConstraintLayout layout,
                                      ProgressBar progressBar, Product product, EditText descriptionInput,
                                      CheckBox damagedCheckBox, CheckBox returnedCheckBox, Dialog dialog) {
        this.handler = handler;
        this.quantityInput = quantityInput;
        this.layout = layout;
        this.progressBar = progressBar;
        this.product = product;
        this.descriptionInput = descriptionInput;
        this.damagedCheckBox = damagedCheckBox;
        this.returnedCheckBox = returnedCheckBox;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Arguments follow the constructor's order with the tapped view appended. The listener
        // reads no widget itself, so whatever the fields and checkboxes hold at tap time is what
        // applyStockInput sees.
        this.handler.applyStockInput(quantityInput, layout, progressBar, product, descriptionInput,
                damagedCheckBox, returnedCheckBox, dialog, view);
    }
}
