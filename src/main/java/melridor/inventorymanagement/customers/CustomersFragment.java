/*
 * Shows the contacts stored under one node of the signed-in user in a RecyclerView. newInstance
 * puts the node name in the arguments; onCreateView builds the list and its adapter, attaches a
 * listener that refills them, and keeps the reference and listener in fields so that onDestroyView
 * can detach exactly that listener.
 */
package melridor.inventorymanagement.customers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import melridor.inventorymanagement.Pojo.Contact;
import melridor.inventorymanagement.R;
import melridor.inventorymanagement.adapter.ContactAdapter;

/**
 * One tab of CustomersSuppliersTabbedActivity: a live list of the user's contacts under the node
 * named by its type, "Customers" or "Suppliers".
 */
public class CustomersFragment extends Fragment {

    private DatabaseReference contactsRef;
    private ValueEventListener contactsListener;

    /**
     * The type goes through the arguments rather than a field, so a fragment recreated by the
     * framework reads the same node.
     */
    public static CustomersFragment newInstance(String type) {
        CustomersFragment fragment = new CustomersFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customers, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.contactsRecyclerView);
        TextView emptyView = view.findViewById(R.id.emptyContactsText);

        ArrayList<Contact> contacts = new ArrayList<>();
        ContactAdapter adapter = new ContactAdapter(getActivity(), contacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Built from the current uid and the type argument, so the fragment needs a signed-in user
        // and a type set through newInstance.
        contactsRef = FirebaseDatabase.getInstance().getReference()
                .child(FirebaseAuth.getInstance().getUid())
                .child(getArguments().getString("type"));
        // Every change under the node rebuilds the list, so the rows always hold the stored totals.
        contactsListener = contactsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Cleared first because each callback carries the whole node, not just what
                // changed; children that cannot be read as a Contact are skipped.
                contacts.clear();
                for (DataSnapshot contactSnapshot : dataSnapshot.getChildren()) {
                    Contact contact = contactSnapshot.getValue(Contact.class);
                    if (contact != null)
                        contacts.add(contact);
                }
                adapter.notifyDataSetChanged();
                // The empty text shows whenever the node holds no readable contact, including
                // after the last one is deleted.
                emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this the listener would keep refilling the list of a view that is gone, and each
        // new onCreateView would add one more listener.
        contactsRef.removeEventListener(contactsListener);
    }
}
