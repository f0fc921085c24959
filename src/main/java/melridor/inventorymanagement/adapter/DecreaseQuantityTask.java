/*
 * Runnable that lowers one cart product's quantity through Product.decreaseCartItemQuantity and
 * redraws its row. After a 150 ms pause on the running thread it writes the new quantity, has
 * SalesActivity recompute the totals, then writes the row total with the currency symbol first.
 */
package melridor.inventorymanagement.adapter;

import melridor.inventorymanagement.Pojo.Product;
import melridor.inventorymanagement.SalesActivity;

class DecreaseQuantityTask implements Runnable {
    final Product product;
    final SalesCartAdapter.SalesCartViewHolder viewHolder;

    DecreaseQuantityTask(SalesCartAdapter.SalesCartViewHolder viewHolder, Product product) {
        this.viewHolder = viewHolder;
        this.product = product;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(150);
            product.decreaseCartItemQuantity();
            viewHolder.cartQuantityText.setText(String.valueOf(product.getCartItemQuantity()));
            SalesActivity.updateTotals();
            String totalPrice = viewHolder.currencies[product.getPriceCurrency()] + product.getCartItemTotalPrice();
            viewHolder.totalPriceText.setText(totalPrice);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
