/*
 * Fills the nested list of one order summary with its sold products. Each row shows the name, the
 * sold quantity with a unit label, a currency label before the total price, and a picture. The
 * picture is loaded with Glide from Firebase Storage at <userId>/<productId>, with a bundled
 * placeholder when there is no id or the load fails. Tapping a row shows the product name in a
 * short toast.
 */
package melridor.inventorymanagement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;

import melridor.inventorymanagement.Pojo.SummaryProduct;
import melridor.inventorymanagement.R;

public class SummaryProductAdapter extends RecyclerView.Adapter<SummaryProductAdapter.SummaryProductViewHolder> {

    /**
     * The list reference passed in is kept as is; a null list counts as empty.
     */
    private ArrayList<SummaryProduct> products;
    private Context context;
    private String userId;

    SummaryProductAdapter(ArrayList<SummaryProduct> products, Context context, String userId) {
        this.products = products;
        this.context = context;
        this.userId = userId;
    }


    @Override
    public void onBindViewHolder(@NonNull SummaryProductViewHolder holder, int position) {
        SummaryProduct summaryProduct = products.get(position);
        String unitLabel;

        // amountType indexes the amount_types string array, so it must lie inside that array; a
        // sold quantity of 2.0 shows as 2.0, a space, then the label at that index.
        unitLabel = summaryProduct.getSoldQuantity() + " " + holder.amountTypes[summaryProduct.getAmountType()];


        holder.productName.setText(summaryProduct.getName());
        holder.soldQuantityText.setText(unitLabel);
        // The price is appended as a raw double after the label from the currencies array picked
        // by priceCurrency, with no rounding: 12.5 shows as the label followed by 12.5.
        String totalPrice = "" + holder.currencies[summaryProduct.getPriceCurrency()] + summaryProduct.getTotalPrice();
        holder.totalPriceText.setText(totalPrice);

        // Only a non-empty id gives a Storage path; the picture's path is the user id folder plus
        // the product id.
        if (summaryProduct.getId() != null && !summaryProduct.getId().equals("")) {

            //Creating a storage reference for the product
            StorageReference storageRef = FirebaseStorage.getInstance().getReference()
                    .child(userId)
                    .child(summaryProduct.getId());


            // Load the image using Glide
            if (context != null) {
                Glide.with(context)
                        .load(storageRef)
                        .error(R.drawable.noimage)
                        .into(holder.productImage);
            }

        } else if (context != null) {
            // No picture to load: a reused row drops the one it showed before.
            Glide.with(context).clear(holder.productImage);
            holder.productImage.setImageResource(R.drawable.noimage);
        }

    }

    @NonNull
    @Override
    public SummaryProductViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating against the parent without attaching keeps the item layout's own layout
        // parameters.
        View mItemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_o_s_child, viewGroup, false);
        return new SummaryProductViewHolder(mItemView);
    }

    @Override
    public int getItemCount() {
        return products != null ? products.size() : 0;
    }

    class SummaryProductViewHolder extends RecyclerView.ViewHolder {
        /**
         * Read from the outer adapter's context when each holder is created, so the context must
         * be non-null by then, even though binding checks it for null.
         */
        String[] amountTypes = context.getResources().getStringArray(R.array.amount_types);
        String[] currencies = context.getResources().getStringArray(R.array.currencies);
        TextView productName;
        TextView totalPriceText;
        TextView soldQuantityText;
        ImageView productImage;

        SummaryProductViewHolder(@NonNull View itemView) {
            super(itemView);

            productImage = itemView.findViewById(R.id.osChildImage);
            productName = itemView.findViewById(R.id.osChildName);
            totalPriceText = itemView.findViewById(R.id.osChildTotalPrice);
            soldQuantityText = itemView.findViewById(R.id.osChildSoldQuantity);

            itemView.setOnClickListener(view ->
                    Toast.makeText(itemView.getContext(), productName.getText(), Toast.LENGTH_SHORT).show()
            );

        }
    }
}
