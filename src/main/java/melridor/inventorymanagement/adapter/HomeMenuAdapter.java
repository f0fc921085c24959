/*
 * Shows the home screen menu as cards with a title and an icon, and turns a tap into a screen
 * launch chosen by the card's position. Positions 0 and 6 open warehouses and settings for every
 * user. Positions 1 to 5 open their screens only when UserSessionStore.hasPremium is true;
 * otherwise a snackbar offers the purchase screen. The menu list must therefore keep the order
 * these cases expect.
 */
package melridor.inventorymanagement.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import melridor.inventorymanagement.CustomersSuppliersTabbedActivity;
import melridor.inventorymanagement.OrderSummariesActivity;
import melridor.inventorymanagement.OtherIncomesExpensesActivity;
import melridor.inventorymanagement.Pojo.HomeMenuItem;
import melridor.inventorymanagement.ProductEditorActivity;
import melridor.inventorymanagement.PurchaseActivity;
import melridor.inventorymanagement.R;
import melridor.inventorymanagement.SettingsActivity;
import melridor.inventorymanagement.StockTransactionsActivity;
import melridor.inventorymanagement.Utils.UserSessionStore;
import melridor.inventorymanagement.WarehousesActivity;

public class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuAdapter.HomeViewHolder> {
    private ArrayList<HomeMenuItem> menuItems;
    /**
     * Used to start activities and to check premium; it may be any Context, so every launch adds
     * the NEW_TASK flag.
     */
    private Context context;

    public HomeMenuAdapter(ArrayList<HomeMenuItem> menuItems, Context context)
    {
        this.menuItems = menuItems;
        this.context = context;
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // The same layout is inflated for both view types.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_home_page, viewGroup, false);
        return new HomeViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(HomeViewHolder viewHolder, int i) {

        HomeMenuItem currentMenuItem = menuItems.get(i);
        viewHolder.titleText.setText(currentMenuItem.getName());
        viewHolder.iconImage.setImageResource(currentMenuItem.getIconID());

    }



    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    // The last menu item gets its own view type
    @Override
    public int getItemViewType(int position) {
        // With seven items, position 6 gets 0 and positions 0 to 5 get 1.
        return (position == (menuItems.size()-1)) ? 0 : 1;
    }

    class HomeViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        ImageView iconImage;
        CardView cardView;

        HomeViewHolder(View v){
            super(v);
            titleText = v.findViewById(R.id.homePageItemText);
            iconImage = v.findViewById(R.id.homePageItemImage);
            cardView = v.findViewById(R.id.homePageItemCard);


            cardView.setOnClickListener(view -> {


                // The position is read at click time, so it matches the card bound now; a position
                // past 6 matches no case and does nothing.
                switch (getAdapterPosition()){
                    case 0:
                        Intent warehouseIntent = new Intent(context, WarehousesActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not
                        // an Activity.
                        warehouseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(warehouseIntent);
                        break;
                    case 1:
                        if(UserSessionStore.hasPremium(context)) {
                            // The static edit mode is switched off before launch, so the editor
                            // does not open in edit mode.
                            ProductEditorActivity.setEditMode(false);
                            Intent productEditorIntent = new Intent(context, ProductEditorActivity.class);
                            productEditorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(productEditorIntent);
                        }else{
                            showPremiumSnackbar();
                        }
                        break;


                    case 2:
                        if(UserSessionStore.hasPremium(context)) {
                            Intent customerSupplierIntent = new Intent(context, CustomersSuppliersTabbedActivity.class);
                            customerSupplierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(customerSupplierIntent);
                        }else{
                            showPremiumSnackbar();
                        }
                        break;
                    case 3:
                        if(UserSessionStore.hasPremium(context)) {
                            Intent stockTransactionIntent = new Intent(context, StockTransactionsActivity.class);
                            stockTransactionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(stockTransactionIntent);
                        }else{
                            showPremiumSnackbar();
                        }
                        break;


                    case 4:
                        if(UserSessionStore.hasPremium(context)) {
                            Intent orderSummariesIntent = new Intent(context, OrderSummariesActivity.class);
                            orderSummariesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(orderSummariesIntent);
                        }else{
                            showPremiumSnackbar();
                        }
                        break;


                    case 5:
                        if(UserSessionStore.hasPremium(context)) {
                            Intent incomesExpensesIntent = new Intent(context, OtherIncomesExpensesActivity.class);
                            incomesExpensesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(incomesExpensesIntent);
                        }else{
                            showPremiumSnackbar();
                        }
                        break;


                    case 6:
                        Intent settingIntent = new Intent(context, SettingsActivity.class);
                        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(settingIntent);
                        break;


                }
            });
        }

        private void showPremiumSnackbar(){

            // Anchored to the tapped card and shown for 5000 ms.
            final Snackbar snackbar = Snackbar.make(cardView,R.string.ended_premium,5000);

            final TextView snackbarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
            // Raises the text's line limit to five so the longer premium message is not cut short.
            snackbarTextView.setMaxLines(5);

            // The subscribe action first closes the snackbar, then opens PurchaseActivity.
            snackbar.setAction(R.string.subscribe, view -> {

                snackbar.dismiss();
                Intent purchaseIntent = new Intent(context, PurchaseActivity.class);
                purchaseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(purchaseIntent);
            });

            snackbar.show();



        }


    }
}
