package melridor.inventorymanagement.adapter;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import melridor.inventorymanagement.Pojo.Product;

/**
 * Click listener for the stock update dialog. It holds that dialog's views and the product, and
 * keeps no state beyond these final fields set in the constructor.
 */
public final class ProductUpdateClickListener implements View.OnClickListener {
    private final ProductAdapter.ProductViewHolder handler;
    private final EditText nameInput;
    private final ConstraintLayout layout;
    private final ProgressBar progressBar;
    private final Product product;
    private final EditText priceInput;
    private final CheckBox firstCheckBox;
    private final CheckBox secondCheckBox;
    private final Dialog dialog;

    public ProductUpdateClickListener(ProductAdapter.ProductViewHolder handler, EditText nameInput, ConstraintLayout layout,
                                      ProgressBar progressBar, Product product, EditText priceInput,
                                      CheckBox firstCheckBox, CheckBox secondCheckBox, Dialog dialog) {
        this.handler = handler;
        this.nameInput = nameInput;
        this.layout = layout;
        this.progressBar = progressBar;
        this.product = product;
        this.priceInput = priceInput;
        this.firstCheckBox = firstCheckBox;
        this.secondCheckBox = secondCheckBox;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The arguments must stay in applyStockInput's parameter order. The clicked view is passed
        // last.
        this.handler.applyStockInput(nameInput, layout, progressBar, product, priceInput,
                firstCheckBox, secondCheckBox, dialog, view);
    }
}
