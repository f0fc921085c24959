/*
 * The home screen shown after sign-in: it shows a two-column grid of menu entries, records the
 * device and user profile in Firebase, syncs subscriptions from Play Billing and shows how many
 * days of access remain. onCreate drives the flow: it registers the device, attaches a Firestore
 * listener that caches user details through UserSessionStore, starts the billing connection and
 * checks stored purchases. Billing results go through processPurchases and acknowledgePurchase
 * into the Realtime Database node uid/Purchase and the Firestore path UserData/uid/Purchases. The
 * listener in checkPurchases copies that node locally and reruns updateDaysLeft, which writes the
 * count to Firestore and the text view. billingClient must be built before acknowledgePurchase
 * runs, and currentUser is read once in onCreate and reused later.
 */
package melridor.inventorymanagement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import melridor.inventorymanagement.Pojo.AppUser;
import melridor.inventorymanagement.Pojo.HomeMenuItem;
import melridor.inventorymanagement.Pojo.MyPurchase;
import melridor.inventorymanagement.Utils.GlobalVariables;
import melridor.inventorymanagement.Utils.UserSessionStore;
import melridor.inventorymanagement.adapter.HomeMenuAdapter;
import melridor.inventorymanagement.authentication.LoginActivity;

/**
 * Registered as the billing client's purchase listener in startBillingConnection, so purchase
 * updates arrive in onPurchasesUpdated.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Read by the grid's span lookup to pick each cell's width, so it must be set before the
     * layout manager lays out items.
     */
    private HomeMenuAdapter homeMenuAdapter;
    /**
     * Bound in onCreate before the first updateDaysLeft call; background threads write to it only
     * through runOnUiThread.
     */
    private TextView daysLeftText;
    DatabaseReference database;

    /**
     * Captured once in onCreate; saveDaysLeft reads its uid on every days-left update.
     */
    private FirebaseUser currentUser;
    /**
     * Overwritten by each Firestore snapshot delivered to the listener in loadUserDetails.
     */
    private AppUser appUser;

    /**
     * Built in startBillingConnection; acknowledgePurchase calls it, so acknowledgement depends on
     * onCreate having run.
     */
    private com.android.billingclient.api.BillingClient billingClient;
    private FirebaseFunctions functions;
    private com.google.android.gms.auth.api.signin.GoogleSignInClient googleSignInClient;


    /**
     * Adds the days left on the paid subscription to the days left in a 30-day window after
     * account creation, measuring both from the last sign-in date rather than from the clock.
     * Example: creation 10 days before last sign-in puts the window end 20 days after it, giving
     * 20; an expiry 5 days after sign-in gives 5; the total shown is 25. A new thread starts on
     * each call, and onCreate, onResume and the purchase listener all call it, so several runs can
     * overlap.
     */
    private void updateDaysLeft() {
        Thread th = new Thread() {
            // Each Calendar starts at the moment the thread object is created; expiryCal and
            // creationCal keep that value when no purchase or no user metadata is found.
            long differenceFromCreation, differenceToExpiry, daysLeft;
            Calendar current = Calendar.getInstance();
            Calendar creationCal = Calendar.getInstance();
            Calendar expiryCal = Calendar.getInstance();

            @Override
            public void run() {
                MyPurchase purchase = UserSessionStore.getLocalPurchase(MainActivity.this);
                // An expiry of 1000 ms or less counts as unset, so a zero default from storage is
                // never used as a date.
                if (purchase != null && purchase.getExpiryTime() > 1000) {
                    expiryCal.setTimeInMillis(purchase.getExpiryTime());
                }
                Log.d("DaysLeft", "expiry date " + expiryCal.getTime().toString());
                Date cDate = UserSessionStore.getLastSignInDate(MainActivity.this);
                // The reference point is the cached last sign-in date saved by loadUserDetails,
                // not the current time.
                current.setTimeInMillis(cDate.getTime());

                long daysFromCreation = 0;
                if (FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getMetadata() != null) {
                    creationCal.setTimeInMillis(FirebaseAuth.getInstance().getCurrentUser().getMetadata().getCreationTimestamp());
                    // Moves the creation time to the end of the 30-day free window.
                    creationCal.add(Calendar.DAY_OF_YEAR, 30);
                    Log.d("DaysLeft", "creation time " + creationCal.getTime().toString());
                } else {
                    Log.d("DaysLeft", "creation time null");
                }
                differenceFromCreation = creationCal.getTime().getTime() - current.getTime().getTime();
                Log.d("DaysLeft", differenceFromCreation + " differenceFromCreation creation");

                if (differenceFromCreation != 0) {
                    // A day is 86,400,000 ms, which fits in an int. Long division truncates toward
                    // zero, so 1.9 days gives 1 and minus 0.5 days gives 0.
                    daysFromCreation = differenceFromCreation / (1000 * 60 * 60 * 24);
                    Log.d("DaysLeft", daysFromCreation + " days from creation");
                } else {
                    Log.d("DaysLeft", "difference from creation is 0");
                }

                differenceToExpiry = expiryCal.getTime().getTime() - current.getTime().getTime();
                daysLeft = differenceToExpiry / (1000 * 60 * 60 * 24);
                Log.d("DaysLeft", daysLeft + " days to expire");
                // Clamps an expired subscription to zero so it cannot cancel out the remaining
                // trial days added below.
                if (daysLeft < 0) {
                    daysLeft = 0;
                }

                // Trial days count only between 0 and 30. A negative value means the window has
                // ended, and a value above 30 would need a creation time later than the last
                // sign-in.
                if (daysFromCreation >= 0 && daysFromCreation <= 30) {
                    daysLeft += daysFromCreation;
                } else {
                    Log.d("DaysLeft", "days from creation small isn't between 0 and 30");
                }
                if (daysLeft < 0) {
                    daysLeft = 0;
                }
                String text = daysLeft + " " + getString(R.string.days_left);
                // Runs on this background thread; the Firestore update is asynchronous and does
                // not block the text update.
                saveDaysLeft(daysLeft);
                // View changes must run on the main thread, so the text is posted there.
                runOnUiThread(() -> daysLeftText.setText(text));
            }
        };
        th.start();
    }

    /**
     * Builds a billing client with pending purchases enabled. When setup reports code 0, it reads
     * the cached subscription purchases ("subs") and hands them to processPurchases.
     */
    private void startBillingConnection() {
        com.android.billingclient.api.BillingClient.Builder builder = com.android.billingclient.api.BillingClient.newBuilder(this);
        builder.setListener(this);
        builder.enablePendingPurchases();
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // response code 0: OK
                if (billingResult.getResponseCode() == 0) {
                    List<Purchase> purchaseList = billingClient.queryPurchases("subs").getPurchasesList();
                    processPurchases(purchaseList);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects with this same listener, so a later successful setup runs the
                // subscription query again.
                billingClient.startConnection(this);
            }
        });
    }

    /**
     * Syncs purchases in two ways. A live listener on uid/Purchase saves each non-null value
     * locally and recomputes days left. Independently, the purchase already stored locally, which
     * may come from an earlier session, is sent for server verification if it has both a token and
     * a SKU.
     */
    private void checkPurchases() {

        String userID = FirebaseAuth.getInstance().getUid();
        if (userID != null) {
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child(userID).child("Purchase").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                    Log.d("Subscription", "purchase from db listened");
                    MyPurchase purchase = dataSnapshot.getValue(MyPurchase.class);
                    Log.d("Premium", "purchase from db //////////\n data snapshot: " + dataSnapshot.toString());
                    if (purchase != null) {
                        Log.d("Subscription", "purchase from fb not null");
                        UserSessionStore.savePurchaseLocally(getApplicationContext(), purchase);
                        updateDaysLeft();
                    }
                }

                // A cancelled listener leaves the local copy and the days-left text as they were.
                @Override
                public void onCancelled(com.google.firebase.database.DatabaseError error) {

                }
            });
        }
        MyPurchase purchase = UserSessionStore.getLocalPurchase(getApplicationContext());
        if (purchase != null) {
            if (purchase.getPurchaseToken() != null && purchase.getSku() != null) {
                verifySubscription(purchase);
            }
        }
    }

    /**
     * Signs out of Firebase, the Facebook login manager and Google sign-in. The Google sign-out is
     * asynchronous, and the caller opens the login screen without waiting for it.
     */
    private void signOut() {
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        googleSignInClient.signOut().addOnCompleteListener(this, task -> {
        });
    }

    /**
     * Asks for confirmation before leaving. The yes button calls the superclass back handling
     * directly, so this class's onBackPressed, which would show the dialog again, is skipped.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);
        TextView noButton = dialog.findViewById(R.id.exitDialogNoButton);
        TextView yesButton = dialog.findViewById(R.id.exitDialogYesButton);
        noButton.setOnClickListener((View view) -> dialog.dismiss());
        yesButton.setOnClickListener((View view) -> super.onBackPressed());
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The exit dialog appears only when no fragment is on the back stack; otherwise back just
        // pops the top fragment.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            showExitDialog();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * The steps are ordered: currentUser is read first because the rate dialog, device
     * registration, email label and profile save all depend on it, and daysLeftText is bound
     * before updateDaysLeft runs at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            // Only a signed-in user can be prompted, because the dialog is passed the user's
            // email.
            showRateDialogIfNeeded(currentUser);
        }

        functions = FirebaseFunctions.getInstance();

        // Registers this device as uid/Devices/<ANDROID_ID> = true. Later launches on the same
        // device overwrite the same key instead of adding a new one.
        String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        database = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        if (androidId != null && database != null) {
            if (currentUser != null && currentUser.getUid() != null) {
                database.child(currentUser.getUid()).child("Devices").child(androidId).setValue(true);
            }
        }

        // Must be bound before updateDaysLeft posts text to it at the end of this method.
        daysLeftText = findViewById(R.id.daysLeft);

        Toolbar toolbar = findViewById(R.id.mainPageToolbar);
        setSupportActionBar(toolbar);
        ImageView logo = findViewById(R.id.mainToolbarLogo);
        ArrayList<HomeMenuItem> itemList = new ArrayList<>();
        itemList.add(new HomeMenuItem(getString(R.string.warehouse), R.drawable.ic_warehouses));
        itemList.add(new HomeMenuItem(getString(R.string.title_new_product), R.drawable.ic_new_product));
        itemList.add(new HomeMenuItem(getString(R.string.title_contacts), R.drawable.ic_contact));
        itemList.add(new HomeMenuItem(getString(R.string.title_stock_transactions), R.drawable.ic_stock_transactions));
        itemList.add(new HomeMenuItem(getString(R.string.title_order_Summary), R.drawable.ic_order_summaries));
        itemList.add(new HomeMenuItem(getString(R.string.title_other_incomes_expenses), R.drawable.ic_wallet));
        itemList.add(new HomeMenuItem(getString(R.string.title_settings), R.drawable.ic_settings));
        homeMenuAdapter = new HomeMenuAdapter(itemList, getApplicationContext());
        RecyclerView homeMenu = findViewById(R.id.fragmentsList);
        // With 2 columns, a span of 2 fills a whole row and a span of 1 fills half of one.
        int SPAN_COUNT = 2;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, SPAN_COUNT);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Maps the adapter's view type to a width: type 0 gets the full row, type 1 gets one
        // column, and any other type returns -1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (homeMenuAdapter != null) {
                    // view type 0 spans the whole row, view type 1 takes one column
                    switch (homeMenuAdapter.getItemViewType(position)) {
                        case 0:
                            return 2;
                        case 1:
                            return 1;
                        default:
                            return -1;
                    }
                } else {
                    return -1;
                }
            }
        });
        homeMenu.setLayoutManager(gridLayoutManager);
        homeMenu.setAdapter(homeMenuAdapter);

        String userMail = null;
        if (currentUser != null) {
            userMail = currentUser.getEmail();
        }
        // Builds the Google sign-in client with the default options plus ID token and email.
        // signOut later uses this client to end the Google session.
        GoogleSignInOptions.Builder googleSignInOptionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        googleSignInOptionsBuilder.requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");
        googleSignInOptionsBuilder.requestEmail();
        GoogleSignInOptions gso = googleSignInOptionsBuilder.build();
        googleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, gso);
        ((TextView) findViewById(R.id.user_mail)).setText(userMail);

        // The toolbar logo acts as a back press, so at the root it opens the exit dialog.
        logo.setOnClickListener((View v) -> onBackPressed());
        // Adds 2 to the usage score through GlobalVariables on each creation of this screen.
        GlobalVariables.addUsageScore(this, 2);

        // Firestore paths are keyed by uid, so profile loading and saving are skipped when no one
        // is signed in.
        String userID = FirebaseAuth.getInstance().getUid();
        if (userID != null) {
            loadUserDetails(userID);
            saveUserData(FirebaseAuth.getInstance().getCurrentUser());
        }

        // All three calls return at once. Billing results, the database listener and the days-left
        // thread finish later in no fixed order.
        startBillingConnection();
        checkPurchases();
        updateDaysLeft();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the sign-out item handled below.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // After signing out, the login screen starts with NEW_TASK and CLEAR_TASK, which removes
        // this activity and the rest of the task's back stack.
        if (id == R.id.signOut) {
            signOut();
            Intent login = new Intent(this, LoginActivity.class);
            login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(login);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes days left whenever the screen returns. On first launch, onCreate and onResume
        // each start one computation.
        updateDaysLeft();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Matches case-insensitively; only "true", "1" and "yes" give true. For example "YES" gives
     * true and "0" or "false" give false. A null argument throws when toLowerCase is called.
     */
    private boolean parseBoolean(String text) {
        switch (text.toLowerCase()) {
            case "true":
            case "1":
            case "yes":
                return true;
            default:
                return false;
        }
    }

    /**
     * Uses Firestore update, which changes only the daysLeft field and fails if the Users/uid
     * document does not yet exist. The result is only logged.
     */
    private void saveDaysLeft(long daysLeft) {
        FirebaseFirestore.getInstance().collection("Users").document(currentUser.getUid()).update("daysLeft", daysLeft)
                .addOnSuccessListener((Void aVoid) -> {
                    Log.d("UserLogin", "User login data saved");
                })
                .addOnFailureListener((Exception e) ->
                        Log.d("UserLogin", "User login data not saved, failure at: " + e.getCause() + " " + e.getMessage()));
    }

    /**
     * Writes the user's id, email, display name, app version code and device model to Users/uid.
     * Firestore set replaces the whole document with this object's fields. If the package lookup
     * fails, the version is left unset and the write still happens.
     */
    private void saveUserData(FirebaseUser cUser) {
        AppUser appUser = new AppUser();
        if (cUser != null) {
            appUser.setUserID(cUser.getUid());
            appUser.setMailAddress(cUser.getEmail());
            appUser.setName(cUser.getDisplayName());
            try {
                appUser.setCurrentAppVersion(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            appUser.setDevice(Build.MODEL);
            FirebaseFirestore.getInstance().collection("Users").document(cUser.getUid()).set(appUser)
                    .addOnSuccessListener((Void aVoid) -> {
                        Log.d("UserLogin", "User login data saved");
                    })
                    .addOnFailureListener((Exception e) ->
                            Log.d("UserLogin", "User login data not saved, failure at: " + e.getCause() + " " + e.getMessage()));
        }
    }

    /**
     * Reads the counter and askAgain flag from the "AppUsageScore" preferences, and shows the like
     * dialog only when the counter is above 100 and askAgain is true; a missing askAgain counts as
     * true.
     */
    private void showRateDialogIfNeeded(FirebaseUser cUser) {
        SharedPreferences preferences = this.getSharedPreferences("AppUsageScore", Activity.MODE_PRIVATE);
        boolean askAgain = preferences.getBoolean("askAgain", true);
        int counter = preferences.getInt("counter", 0);
        Log.d("ShowAppRateDialog", "askAgain" + askAgain);
        Log.d("ShowAppRateDialog", "counter" + counter);
        if (counter > 100 && askAgain) {
            GlobalVariables.showDidYouLikeDialog(this, cUser.getEmail());
        }
    }

    /**
     * Listens to Users/uid and caches every non-null profile through
     * UserSessionStore.saveLastSignIn. updateDaysLeft reads its last sign-in date from that cache.
     */
    private void loadUserDetails(String userID) {
        FirebaseFirestore.getInstance().collection("Users").document(userID)
                .addSnapshotListener((snapshot, e) -> {
                    if (snapshot != null) {
                        appUser = snapshot.toObject(AppUser.class);
                        if (appUser != null) {
                            UserSessionStore.saveLastSignIn(this, appUser);
                        } else {
                            Log.d("UserDetails", "rUser null");
                        }
                    }
                });
    }

    /**
     * Runs on a new thread. For each purchase in state 1 it builds a MyPurchase from the first SKU
     * only, with the order id as document id and expiry set to purchase time plus 366 days.
     * Unacknowledged purchases go to acknowledgePurchase, which also stores them. Acknowledged
     * purchases are stored only when the account identifier is shorter than 5 characters, or is
     * longer than 5 characters and equals the current uid. An identifier of exactly 5 characters,
     * or a missing one, stores nothing.
     */
    private void processPurchases(List<Purchase> purchaseList) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (purchaseList != null) {
                    for (Purchase p : purchaseList) {
                        // purchase state 1: purchased
                        if (p.getPurchaseState() == 1) {
                            MyPurchase purchase = new MyPurchase();
                            purchase.setSku(p.getSkus().get(0));
                            purchase.setAutoRenewing(p.isAutoRenewing());
                            purchase.setOrderId(p.getOrderId());
                            purchase.setAcknowledged(p.isAcknowledged());
                            purchase.setPurchaseToken(p.getPurchaseToken());
                            purchase.setPaymentState(p.getPurchaseState());
                            purchase.setStartTime(p.getPurchaseTime());
                            purchase.setAcknowledged(p.isAcknowledged());
                            purchase.setDocId(p.getOrderId());
                            // 366*24*60*60 is 31,622,400 and fits in an int; the 1000L factor
                            // makes the final product 31,622,400,000 a long.
                            purchase.setExpiryTime(p.getPurchaseTime() + (366 * 24 * 60 * 60 * 1000L));
                            Log.d("Purchase", "Purchased " + p.getSkus().get(0));
                            if (!p.isAcknowledged()) {
                                String userID = FirebaseAuth.getInstance().getUid();
                                if (userID != null) {
                                    acknowledgePurchase(purchase, userID);
                                }
                            } else if (p.getAccountIdentifiers() != null && p.getAccountIdentifiers().getObfuscatedAccountId() != null && p.getAccountIdentifiers().getObfuscatedAccountId().length() < 5) {
                                Log.d("Purchase", "Purchased before 31 May 2020");
                                if (FirebaseAuth.getInstance().getUid() != null) {
                                    com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child(FirebaseAuth.getInstance().getUid())
                                            .child("Purchase").setValue(purchase).addOnSuccessListener((com.google.android.gms.tasks.OnSuccessListener<Void>) (Void aVoid) -> {
                                        // The Firestore copy is written only after the Realtime
                                        // Database write succeeds, and that write also fires the
                                        // listener in checkPurchases.
                                        FirebaseFirestore.getInstance().collection("UserData").document(FirebaseAuth.getInstance().getUid())
                                                .collection("Purchases").document(String.valueOf(purchase.getDocId())).set(purchase);
                                    });
                                }
                            } else if (p.isAcknowledged() && p.getAccountIdentifiers() != null && p.getAccountIdentifiers().getObfuscatedAccountId() != null && p.getAccountIdentifiers().getObfuscatedAccountId() != null
                                    && p.getAccountIdentifiers().getObfuscatedAccountId().length() > 5 && FirebaseAuth.getInstance().getUid() != null
                                    && p.getAccountIdentifiers().getObfuscatedAccountId().equals(FirebaseAuth.getInstance().getUid())) {
                                // Acknowledged purchase whose account identifier matches the
                                // signed-in uid: stored in the same two places as above.
                                com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child(FirebaseAuth.getInstance().getUid())
                                        .child("Purchase").setValue(purchase).addOnSuccessListener((com.google.android.gms.tasks.OnSuccessListener<Void>) (Void aVoid) -> {
                                    FirebaseFirestore.getInstance().collection("UserData")
                                            .document(FirebaseAuth.getInstance().getUid())
                                            .collection("Purchases").document(String.valueOf(purchase.getDocId())).set(purchase);
                                });
                            }
                            Log.d("Purchase", p.getSkus().get(0));
                        } else {
                            Log.d("PurchaseState", p.getPurchaseState() + " ");
                        }
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Asks the server function about the purchase. Status 200 copies any returned fields onto the
     * purchase, stores it at uid/Purchase and acknowledges it if the server reports it
     * unacknowledged. Status 500 deletes that node and the local copy. Any other status or a
     * failed call changes nothing. Values are parsed through toString, so numbers sent as strings
     * or as numbers both parse.
     */
    private void verifySubscription(MyPurchase purchase) {
        Log.d("Subscription", "verify subscription method started");
        String userID = FirebaseAuth.getInstance().getUid();
        callVerifyFunction(purchase.getSku(), purchase.getPurchaseToken()).addOnCompleteListener((OnCompleteListener<HashMap<String, Object>>) task -> {
            Log.d("Subscription", "verify subscription function started");
            if (task.isSuccessful()) {
                Log.d("Subscription", "verify subscription function successful");
                HashMap result = task.getResult();
                if (result != null && result.get("status") != null) {
                    Log.d("Subscription", "verify subscription result not null");
                    // The status may come back as a number or a string; parsing its text handles
                    // both. Text that is not numeric throws here.
                    if (Integer.parseInt(Objects.requireNonNull(result.get("status")).toString()) == 200) {
                        Log.d("Subscription", "verify subscription function status 200");
                        HashMap purchaseMap = (HashMap) result.get("purchase");
                        if (purchaseMap != null) {
                            purchase.setPurchaseToken(purchase.getPurchaseToken());
                        }
                        if (purchaseMap != null && purchaseMap.get("orderId") != null) {
                            purchase.setOrderId((String) purchaseMap.get("orderId"));
                        }
                        if (purchaseMap != null && purchaseMap.get("startTimeMillis") != null) {
                            purchase.setStartTime(Long.parseLong(Objects.requireNonNull(purchaseMap.get("startTimeMillis")).toString()));
                        }
                        if (purchaseMap != null && purchaseMap.get("expiryTimeMillis") != null) {
                            purchase.setExpiryTime(Long.parseLong(Objects.requireNonNull(purchaseMap.get("expiryTimeMillis")).toString()));
                        }
                        if (purchaseMap != null && purchaseMap.get("paymentState") != null) {
                            // paymentState is parsed as an integer, while autoRenewing and
                            // acknowledgementState go through parseBoolean, so an
                            // acknowledgementState of 1 becomes true.
                            purchase.setPaymentState(Integer.parseInt(purchaseMap.get("paymentState").toString()));
                        }
                        if (purchaseMap != null && purchaseMap.get("autoRenewing") != null) {
                            purchase.setAutoRenewing(parseBoolean(Objects.requireNonNull(purchaseMap.get("autoRenewing")).toString()));
                        }
                        if (purchaseMap != null && purchaseMap.get("acknowledgementState") != null) {
                            purchase.setAcknowledged(parseBoolean(Objects.requireNonNull(purchaseMap.get("acknowledgementState")).toString()));
                        }
                        if (userID != null) {
                            // This write fires the checkPurchases listener, which saves the
                            // verified purchase locally and recomputes days left.
                            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child(userID).child("Purchase").setValue(purchase)
                                    .addOnSuccessListener((com.google.android.gms.tasks.OnSuccessListener<Void>) (Void e) -> {
                                Log.d("MainActivity", "verify sub acknowledgement " + purchase.isAcknowledged());
                                if (!purchase.isAcknowledged()) {
                                    acknowledgePurchase(purchase, userID);
                                }
                            });
                        }
                    } else if (Integer.parseInt(Objects.requireNonNull(result.get("status")).toString()) == 500) {
                        Log.d("Subscription", "verify subscription status 500");
                        if (userID != null) {
                            // Removing the node sends the listener a null value, which it skips,
                            // so the local copy is cleared explicitly on the next line.
                            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child(userID).child("Purchase").setValue((Object) null);
                            UserSessionStore.clearLocalPurchase(getApplicationContext());
                        }
                    }
                }
            }
        });
    }

    /**
     * Needs billingClient from startBillingConnection. On code 0 it marks the purchase
     * acknowledged, writes it to uid/Purchase and then to UserData/uid/Purchases/<docId>. Any
     * other code is only logged, and nothing is stored.
     */
    private void acknowledgePurchase(MyPurchase purchase, String userID) {
        com.android.billingclient.api.AcknowledgePurchaseParams.Builder acknowledgeParams = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder();
        acknowledgeParams.setPurchaseToken(purchase.getPurchaseToken());
        com.android.billingclient.api.AcknowledgePurchaseParams billingPriceParams = acknowledgeParams.build();
        billingClient.acknowledgePurchase(billingPriceParams, (BillingResult billingResult) -> {
            if (billingResult.getResponseCode() == 0) {
                Log.d("MainActivity", "ack purchase acknowledged");
                purchase.setAcknowledged(true);

                com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child(userID).child("Purchase").setValue(purchase).addOnSuccessListener((com.google.android.gms.tasks.OnSuccessListener<Void>) (Void e) -> {
                    purchase.setDocId(purchase.getDocId());
                    FirebaseFirestore.getInstance().collection("UserData").document(userID).collection("Purchases")
                            .document(String.valueOf(purchase.getDocId())).set(purchase);
                    Log.d("MainActivity", "acknowledged purchase stored in firebase");
                });
            } else {
                Log.d("MainActivity", "purchase acknowledge error " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Calls the callable function "verifySubscription" with the SKU, token and package name, and
     * converts the returned data to a HashMap. If the call fails, getResult throws inside the
     * continuation, so the returned task fails and verifySubscription treats it as unsuccessful.
     */
    private Task<HashMap<String, Object>> callVerifyFunction(String skuID, String purchaseToken) {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("sku_id", skuID);
        data.put("purchase_token", purchaseToken);
        data.put("package_name", "com.example.inventorymanagement");
        return functions.getHttpsCallable("verifySubscription").call(data).continueWith((com.google.android.gms.tasks.Continuation<HttpsCallableResult, HashMap<String, Object>>) task -> {
            HashMap result = (HashMap) task.getResult().getData();
            Log.d("MainActivity", "funcVerifySub Result: " + result);

            return result;
        });
    }

    /**
     * New purchases are only logged here; storing and acknowledging happen through the
     * subscription query that runs each time billing setup succeeds.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == 0 && list != null) {
            for (Purchase p : list) {
                Log.d("MainActivity", "onPurchaseUpdate" + p.toString());
            }
        }
    }
}
