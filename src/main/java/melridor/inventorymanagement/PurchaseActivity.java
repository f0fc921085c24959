/*
 * Shows one yearly subscription plan with its Play price and runs the Google Play Billing purchase
 * for it, then records the result for the signed-in Firebase user. onCreate builds the
 * BillingClient with this activity as its purchase listener; once the connection reports OK, it
 * enables the plan card and loads the price text. Tapping the card queries the product again and
 * launches the billing flow. Play reports the outcome to onPurchasesUpdated, which passes each
 * purchase to processPurchase; that writes it to the Realtime Database, and only after that write
 * succeeds does acknowledgePurchase run, which rewrites the record, saves it locally and copies it
 * to Firestore.
 */
package melridor.inventorymanagement;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Objects;

import melridor.inventorymanagement.Pojo.MyPurchase;
import melridor.inventorymanagement.Utils.GlobalVariables;
import melridor.inventorymanagement.Utils.UserSessionStore;

public class PurchaseActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Set once billing connects: true when Play lists at least one current subscription; it stays
     * false if that list comes back null.
     */
    boolean hasSubscriptions = false;

    private ProgressBar progressBar;

    private TextView yearlyPlanTitleView;

    private TextView yearlyPlanDescView;

    /**
     * The plan card doubles as the purchase button, so enabling or disabling it follows the
     * billing connection state.
     */
    CardView yearlyLayout;

    private BillingClient billingClient;
    /**
     * Filled from the subscription query at setup; onPurchasesUpdated processes its callback list
     * only while this field is non-null.
     */
    private List<Purchase> purchases;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        Toolbar toolbar = findViewById(R.id.PurchasePageToolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.purchaseProgressBar);
        yearlyLayout = findViewById(R.id.yillikLayout);
        yearlyPlanTitleView = findViewById(R.id.yillikPlanTitle);
        yearlyPlanDescView = findViewById(R.id.yillikPlanDesc);

        // The billing library requires pending purchases to be enabled before build(), otherwise
        // the client cannot be built.
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(this);
        builder.enablePendingPurchases();

        // Initialize billingClient
        billingClient = builder.build();

        // Establish connection to billing client
        //check subscription status from google play

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Response code 0 is the billing library's OK; only then is the card enabled, the
                // price loaded and the existing subscriptions read.
                if (billingResult.getResponseCode() == 0) {
                    // The BillingClient is ready.
                    setPurchaseButtonEnabled(true);
                    queryPriceDetails();
                    //query current purchases
                    purchases = billingClient.queryPurchases("subs").getPurchasesList();
                    if (purchases != null) {
                        hasSubscriptions = purchases.size() > 0;
                    }

                } else {
                    // Any other setup result leaves the card disabled and tells the user to check
                    // their Play payment account.
                    Toast.makeText(PurchaseActivity.this, getString(R.string.check_play_payment_account), Toast.LENGTH_SHORT).show();
                    setPurchaseButtonEnabled(false);
                }

            }

            // Losing the service connection disables the card again, so taps cannot start a flow
            // on a disconnected client.
            @Override
            public void onBillingServiceDisconnected() {
                // on disconnect callback
                setPurchaseButtonEnabled(false);
                Toast.makeText(PurchaseActivity.this, getString(R.string.error_payment_system), Toast.LENGTH_SHORT).show();
            }
        });


        // The card gets a click handler only when someone is signed in. The uid travels with the
        // billing flow and comes back in the purchase's account identifiers, which processPurchase
        // reads.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            yearlyLayout.setOnClickListener(v -> launchSubscriptionFlow(FirebaseAuth.getInstance().getCurrentUser().getUid()));
        }
    }

    /**
     * Requests details for the single subscription id "biryillik". On success it appends a
     * per-month price to the title and writes the yearly price into the description. Because
     * append adds a new suffix on every call, this runs only from a successful setup.
     */
    private void queryPriceDetails() {
        Log.d("Subs", "query price details");
        List<String> skuList = new ArrayList<>();
        skuList.add("biryillik");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType("subs");

        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {

            // Process the result.
            if (billingResult.getResponseCode() == 0 && skuDetailsList.size() > 0) {
                Log.d("Subs", "query price details result");
                for (SkuDetails skuDetails : skuDetailsList) {
                    Log.d("PurchaseActivity", skuDetails.getSku());
                    if (skuDetails.getSku().equals("biryillik")) {
                        // The yearly price is divided over 12 months. For example, 119990000
                        // micros is 119.99, and 119.99 / 12 = 9.999…, which formats as "10.00".
                        yearlyPlanTitleView.append(" - " + formatMonthlyPrice(skuDetails.getPriceAmountMicros(), 12, skuDetails.getPriceCurrencyCode()));
                        yearlyPlanDescView.setText(formatYearlyPrice(skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode()));
                        Log.d("Subs", "query price details biryillik");
                    }
                }
            }
        });
    }


    /**
     * Queries the product again because launchBillingFlow needs a SkuDetails object, and it uses
     * the first entry returned. The lambda's "this" is the activity, which the flow needs as its
     * host.
     */
    private void launchSubscriptionFlow(String userId) {

        List<String> skuList = new ArrayList<>();
        skuList.add("biryillik");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType("subs");

        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
            // Process the result.
            if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList.get(0));
                // Attaching the uid lets processPurchase store which user the Play purchase
                // belongs to.
                flowParamsBuilder.setObfuscatedAccountId(userId);
                BillingFlowParams flowParams = flowParamsBuilder.build();
                // Launch the billing flow
                billingClient.launchBillingFlow(this, flowParams);
            }
        });
    }

    private void setProgressVisible(boolean visible) {
        if (visible)
            progressBar.setVisibility(View.VISIBLE);
        else progressBar.setVisibility(View.GONE);
    }

    private void setPurchaseButtonEnabled(boolean enabled) {
        yearlyLayout.setEnabled(enabled);
    }


    /**
     * Play calls this for purchases made through the launched flow. A successful result adds 35 to
     * the usage score before each purchase is processed.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        int responseCode = billingResult.getResponseCode();
        if (responseCode == 0 && this.purchases != null) {
            //Successful purchase
            GlobalVariables.addUsageScore(this, 35);

            for (Purchase purchase : purchases) {
                processPurchase(purchase);
            }

        }
    }

    /**
     * State 1 is the library's PURCHASED. That state is copied into a MyPurchase record, keeping
     * only the first sku; any other state, such as a pending payment, only shows a waiting toast.
     */
    private void processPurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == 1) {

            MyPurchase myPurchase = new MyPurchase();
            myPurchase.setSku(purchase.getSkus().get(0));
            myPurchase.setAutoRenewing(purchase.isAutoRenewing());
            myPurchase.setOrderId(purchase.getOrderId());
            myPurchase.setAcknowledged(purchase.isAcknowledged());
            myPurchase.setPurchaseToken(purchase.getPurchaseToken());
            myPurchase.setPaymentState(purchase.getPurchaseState());
            myPurchase.setStartTime(purchase.getPurchaseTime());

            if (purchase.getAccountIdentifiers() != null)
                if (purchase.getAccountIdentifiers().getObfuscatedAccountId() != null) myPurchase.setAccountId(purchase.getAccountIdentifiers().getObfuscatedAccountId());

            // The record overwrites the user's single "Purchase" node, so that node holds only the
            // latest purchase.
            String currentUserId = FirebaseAuth.getInstance().getUid();

            if (currentUserId != null) {
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(currentUserId)
                        .child("Purchase")
                        .setValue(myPurchase)
                        .addOnSuccessListener(task -> {
                            Log.d("PurchaseActivity", "purchase stored to firebase rtdb");
                            // Acknowledgement waits for the database write to succeed. If the
                            // write fails, the purchase stays unacknowledged, and Play reverses
                            // purchases left unacknowledged for three days.
                            acknowledgePurchase(myPurchase, currentUserId);
                        });
            }
            // This is logged as soon as the write is issued, before it completes, and also when no
            // user is signed in.
            Log.d("PurchaseActivity", "Purchase complete payment received");
        } else {
            Log.d("PurchaseActivity", "Purchase complete payment waiting");
            Toast.makeText(PurchaseActivity.this, getString(R.string.waiting_for_payment), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Acknowledges the purchase by its token. On OK, it sets the flag and rewrites the database
     * node; after that write succeeds, it stores the purchase locally and then in Firestore under
     * UserData/uid/Purchases, keyed by order id.
     */
    private void acknowledgePurchase(MyPurchase myPurchase, String currentUserId) {
        //acknowledge
        AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder();
        acknowledgePurchaseParams.setPurchaseToken(myPurchase.getPurchaseToken());
        AcknowledgePurchaseParams acknowledgePurchaseParams1 = acknowledgePurchaseParams.build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams1, billingResult -> {
            // Handle the result
            setProgressVisible(false);

            if (billingResult.getResponseCode() == 0) {
                myPurchase.setAcknowledged(true);
                Log.d("PurchaseActivity", "purchase acknowledged");
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(currentUserId)
                        .child("Purchase")
                        .setValue(myPurchase)
                        .addOnSuccessListener(task1 -> {
                            UserSessionStore.savePurchaseLocally(
                                    getApplicationContext(),
                                    myPurchase
                            );
                            // The order id becomes the document id so the Firestore document name
                            // and its stored docId field match.
                            myPurchase.setDocId(myPurchase.getOrderId());

                            FirebaseFirestore.getInstance()
                                    .collection("UserData")
                                    .document(currentUserId)
                                    .collection("Purchases")
                                    .document(String.valueOf(myPurchase.getDocId()))
                                    .set(myPurchase);
                        });
                Toast.makeText(PurchaseActivity.this, getString(R.string.thank_you_for_purchase), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Converts micros to whole currency units (÷1,000,000), divides by the month count and formats
     * with "#.00". That pattern drops a leading zero, so 0.5 shows as ".50". Currency.getInstance
     * throws for an unknown ISO code.
     */
    private String formatMonthlyPrice(long priceAmountMicros, int months, String currency) {
        DecimalFormat df = new DecimalFormat("#.00");
        return Currency.getInstance(currency).getSymbol() + df.format(((double) priceAmountMicros / 1000000) / months) + " / " + getString(R.string.month);
    }

    /**
     * Same conversion with no division. For example, 119990000 micros becomes the symbol followed
     * by "119.99" and the yearly-invoice text.
     */
    private String formatYearlyPrice(long priceAmountMicros, String currency) {
        DecimalFormat df = new DecimalFormat("#.00");
        return Currency.getInstance(currency).getSymbol() + df.format((double) priceAmountMicros / 1000000) + " " + getString(R.string.invoiced_as_yearly);
    }
}
