/*
 * Runnable that raises one cart product's quantity through Product.increaseCartItemQuantity and
 * redraws its row. After a 150 ms pause on the running thread it writes the new quantity and the
 * row total, currency symbol first, then has SalesActivity recompute the totals.
 */
package melridor.inventorymanagement.adapter;

import melridor.inventorymanagement.Pojo.Product;
import melridor.inventorymanagement.SalesActivity;

class IncreaseQuantityTask implements Runnable {
    final Product product;
    final SalesCartAdapter.SalesCartViewHolder viewHolder;

    IncreaseQuantityTask(SalesCartAdapter.SalesCartViewHolder viewHolder, Product product) {
        this.viewHolder = viewHolder;
        this.product = product;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(150);
            product.increaseCartItemQuantity();
            viewHolder.cartQuantityText.setText(String.valueOf(product.getCartItemQuantity()));
            String totalPrice = viewHolder.currencies[this.product.getPriceCurrency()] + this.product.getCartItemTotalPrice();
            viewHolder.totalPriceText.setText(totalPrice);
            SalesActivity.updateTotals();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
