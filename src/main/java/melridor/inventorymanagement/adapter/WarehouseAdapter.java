/*
 * Lists warehouses in a RecyclerView, showing each name and, when present, its description. A tap
 * opens ProductsListActivity for that warehouse; a long press opens a menu that leads to an edit
 * dialog or a delete confirmation. Edits overwrite the warehouse node under Warehouses by its ID.
 * Deletion removes that node and then, on success, the warehouse's node under Products. Each
 * holder reads the database root and the signed-in user's ID once when created, and uses them for
 * all of its writes.
 */
package melridor.inventorymanagement.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

import melridor.inventorymanagement.Pojo.Warehouse;
import melridor.inventorymanagement.ProductsListActivity;
import melridor.inventorymanagement.R;

public class WarehouseAdapter extends RecyclerView.Adapter<WarehouseAdapter.WarehouseViewHolder> {

    public Context context;
    /**
     * The caller's list, read by position when binding, on taps, and in the menus and deletion.
     */
    private ArrayList<Warehouse> warehouses;

    public WarehouseAdapter(Context context, ArrayList<Warehouse> warehouses) {
        this.context = context;
        this.warehouses = warehouses;
    }


    @Override
    public WarehouseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_warehouse, parent, false);
        return new WarehouseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(WarehouseViewHolder holder, int position) {
        Warehouse warehouse = warehouses.get(position);
        holder.nameView.setText(warehouse.getName());
        // Null and empty descriptions hide the view. Visibility is set in both branches because
        // holders are recycled.
        if (warehouse.getDescription() == null || warehouse.getDescription().equals("")) {
            holder.descriptionView.setVisibility(View.GONE);
        } else {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(warehouse.getDescription());
        }

    }

    @Override
    public int getItemCount() {
        return warehouses.size();
    }


    public class WarehouseViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView descriptionView;
        private DatabaseReference database;
        /**
         * Fixed when the holder is created. If no user was signed in then, userId stays null for
         * every later write from this holder.
         */
        private String userId;

        private WarehouseViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.warehouseName);
            database = getDatabase();
            userId = getUserId();
            descriptionView = itemView.findViewById(R.id.warehouseDescription);
            FrameLayout allLayout = itemView.findViewById(R.id.warehouseAllLayout);
            // The tapped row is looked up by the holder's current adapter position at the moment
            // of the tap.
            allLayout.setOnClickListener(v -> {
                Intent productsIntent = new Intent(context, ProductsListActivity.class);
                // The warehouse goes to ProductsListActivity under the "warehouse" key, as a
                // Parcelable.
                productsIntent.putExtra("warehouse", warehouses.get(getAdapterPosition()));
                context.startActivity(productsIntent);
            });
            allLayout.setOnLongClickListener(view -> {
                // When the row position is 0 the menu offers only deletion. Otherwise it offers edit and
                // delete.
                if (getAdapterPosition() == 0) {
                    showDeleteMenu(getAdapterPosition());
                } else {
                    showWarehouseMenu(getAdapterPosition());
                }
                // Consumed, so lifting the finger does not also open the product list.
                return true;
            });
        }


        /**
         * Confirmation dialog on the dialog_exit layout with custom yes and no text views. Yes
         * deletes the warehouse at the position passed in, then closes the dialog.
         */
        private void showDeleteDialog(int position) {
            final Dialog dialog = new Dialog(itemView.getRootView().getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_exit);
            TextView titleText = dialog.findViewById(R.id.exitDialogText);
            TextView noButton = dialog.findViewById(R.id.exitDialogNoButton);
            TextView yesButton = dialog.findViewById(R.id.exitDialogYesButton);
            noButton.setText(context.getResources().getString(R.string.no));
            yesButton.setText(context.getResources().getString(R.string.yes));
            titleText.setText(context.getResources().getString(R.string.delete_warehouse_warning));

            yesButton.setOnClickListener(v -> {
                deleteWarehouse(position);
                dialog.dismiss();
            });

            noButton.setOnClickListener(view -> dialog.dismiss());
            dialog.show();
        }

        /**
         * Single-entry menu for the first row; its one item leads to the same delete confirmation
         * as the full menu.
         */
        private void showDeleteMenu(int position) {
            String[] items = {context.getString(R.string.delete_products_of_warehouse)};

            final AlertDialog.Builder menuDialogBuilder = new AlertDialog.Builder(itemView.getContext());

            menuDialogBuilder.setItems(items, (dialogInterface, clickedIndex) -> {

                if (clickedIndex == 0) {
                    showDeleteDialog(position);
                }


            });

            final AlertDialog itemsMenuDialog = menuDialogBuilder.create();
            itemsMenuDialog.show();
        }


        /**
         * Items come from warehouses_menu_items: index 0 edits and index 1 deletes. Edit looks up
         * the row when chosen, while delete uses the position passed in when the menu opened.
         */
        private void showWarehouseMenu(int position) {

            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(itemView.getContext());

            dialogBuilder.setItems(R.array.warehouses_menu_items, (dialogInterface, clickedIndex) -> {

                if (clickedIndex == 0) {
                    showEditDialog(warehouses.get(getAdapterPosition()));
                }
                if (clickedIndex == 1) {
                    showDeleteDialog(position);
                }

            });

            final AlertDialog itemsMenuDialog = dialogBuilder.create();
            itemsMenuDialog.show();

        }


        /**
         * Root of the Realtime Database; every path written here starts below it at the user's ID.
         */
        public DatabaseReference getDatabase() {

            return FirebaseDatabase.getInstance().getReference();
        }

        /**
         * Returns null when no user is signed in.
         */
        public String getUserId() {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser user = auth.getCurrentUser();
            String userId = null;
            if (user != null) {
                userId = user.getUid();
            }
            return userId;
        }

        /**
         * Edit dialog built on the create layout.
         */
        private void showEditDialog(Warehouse oldWarehouse) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_create_group_warehouse);
            TextView cancelButton = dialog.findViewById(R.id.createDialogCancel);
            TextView createButton = dialog.findViewById(R.id.createDialogCreate);
            cancelButton.setText(context.getResources().getString(R.string.cancel));
            createButton.setText(context.getResources().getString(R.string.edit));

            TextView titleText = dialog.findViewById(R.id.createText);
            titleText.setText(R.string.editWarehouseName);
            final EditText editText = dialog.findViewById(R.id.createDialogEditText);
            final EditText descriptionEdit = dialog.findViewById(R.id.createDialogDescriptionText);


            // The fields start with the current values, so anything left unchanged is saved back
            // as it was.
            editText.setText(oldWarehouse.getName());
            descriptionEdit.setText(oldWarehouse.getDescription());

            createButton.setOnClickListener(v -> {
                // Only an empty name or a single space is rejected; other blank names, such as two
                // spaces, pass.
                if (!editText.getText().toString().equals("") && !editText.getText().toString().equals(" ")) {
                    String name = editText.getText().toString();
                    String description = descriptionEdit.getText().toString();

                    // Keeps the old ID, so setValue at Warehouses/<id> replaces the whole stored
                    // warehouse, description included, instead of adding a new one.
                    Warehouse newWarehouse = new Warehouse(name, description, oldWarehouse.getId());
                    // On failure the error snackbar shows and nothing else happens; on success a
                    // snackbar is built from the name currently in the field.
                    database.child(userId).child("Warehouses").child(oldWarehouse.getId()).setValue(newWarehouse).addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Snackbar.make(itemView, R.string.errorString, Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        Snackbar s = Snackbar.make(v, context.getResources().getString(R.string.warehouse) + " " + editText.getText().toString() + " " + context.getResources().getString(R.string.created), Snackbar.LENGTH_LONG);
                        View snackbarView = s.getView();
                        snackbarView.setBackgroundColor(context.getResources().getColor(R.color.colorGreen));
                        s.show();
                    });

                    // The dialog closes as soon as the write starts, without waiting for its
                    // result; the outcome is reported only through the snackbars.
                    dialog.dismiss();
                } else {
                    Snackbar s = Snackbar.make(v, R.string.fill_fields, Snackbar.LENGTH_LONG);
                    View snackbarView = s.getView();
                    snackbarView.setBackgroundColor(context.getResources().getColor(R.color.colorGreen));
                    s.show();
                }


            });
            cancelButton.setOnClickListener(v -> dialog.dismiss());

            dialog.show();
        }


        // Removes the warehouse first, then its products.
        private void deleteWarehouse(int position) {
            // The warehouse is read from the list at the position captured when the menu opened.
            Warehouse warehouse = warehouses.get(position);
            OnSuccessListener<Void> successListener = warehouseRemoved -> {
                OnSuccessListener<Void> secondListener = productsRemoved -> {
                    Snackbar s = Snackbar.make(itemView, warehouse.getName() + " 2131820843", Snackbar.LENGTH_SHORT);
                    s.show();
                };

                // Products sit under Products/<warehouse ID>, so clearing that one node removes
                // all of the warehouse's products. It runs only after the warehouse itself has
                // been removed.
                DatabaseReference reference = database.child(userId).child("Products").child(warehouse.getId());
                // Writing null deletes the node in the Realtime Database.
                reference.setValue(null).addOnSuccessListener(secondListener);
            };
            // Attached only to the warehouse removal.
            OnFailureListener errorListener = e -> {
                Snackbar s = Snackbar.make(itemView, R.string.errorString, Snackbar.LENGTH_SHORT);
                s.show();
            };
            database.child(userId).child("Warehouses").child(warehouse.getId()).setValue(null)
                    .addOnSuccessListener(successListener)
                    .addOnFailureListener(errorListener);

        }

    }
}
