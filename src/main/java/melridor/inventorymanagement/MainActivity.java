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

import androidx.appcompat.app.c_2;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.c.a.b.j.e_2;
import c.c.a.b.j.k;

import com.android.billingclient.api.f_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.j;
import com.facebook.login.m;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.u;
import com.google.firebase.database.d_2;
import com.google.firebase.database.p;
import com.google.firebase.firestore.l;
import com.google.firebase.functions.g_2;
import com.google.firebase.functions.o;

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

public class MainActivity extends c_2 implements j {

    private HomeMenuAdapter purchaseAdapter;
    private TextView daysLeftText;
    d_2 database;

    private u currentUser;
    private AppUser appUser;

    private com.android.billingclient.api.d_2 billingClient;
    private g_2 functions;
    private com.google.android.gms.auth.api.signin.b_2 googleSignInClient;


    private void updateDaysLeft() {
        Thread th = new Thread() {
            long differenceFromCreation, differenceToExpiry, daysLeft;
            Calendar current = Calendar.getInstance();
            Calendar creationCal = Calendar.getInstance();
            Calendar expiryCal = Calendar.getInstance();

            @Override
            public void run() {
                MyPurchase purchase = UserSessionStore.getLocalPurchase(MainActivity.this);
                if (purchase != null && purchase.getExpiryTime() > 1000) {
                    expiryCal.setTimeInMillis(purchase.getExpiryTime());
                }
                Log.d("DaysLeft", "expiry date " + expiryCal.getTime().toString());
                Date cDate = UserSessionStore.getLastSignInDate(MainActivity.this);
                current.setTimeInMillis(cDate.getTime());

                long daysFromCreation = 0;
                if (FirebaseAuth.getInstance().b() != null && FirebaseAuth.getInstance().b().u() != null) {
                    creationCal.setTimeInMillis(FirebaseAuth.getInstance().b().u().w());
                    creationCal.add(Calendar.DAY_OF_YEAR, 30);
                    Log.d("DaysLeft", "creation time " + creationCal.getTime().toString());
                } else {
                    Log.d("DaysLeft", "creation time null");
                }
                differenceFromCreation = creationCal.getTime().getTime() - current.getTime().getTime();
                Log.d("DaysLeft", differenceFromCreation + " differenceFromCreation creation");

                if (differenceFromCreation != 0) {
                    daysFromCreation = differenceFromCreation / (1000 * 60 * 60 * 24);
                    Log.d("DaysLeft", daysFromCreation + " days from creation");
                } else {
                    Log.d("DaysLeft", "difference from creation is 0");
                }

                differenceToExpiry = expiryCal.getTime().getTime() - current.getTime().getTime();
                daysLeft = differenceToExpiry / (1000 * 60 * 60 * 24);
                Log.d("DaysLeft", daysLeft + " days to expire");
                if (daysLeft < 0) {
                    daysLeft = 0;
                }

                if (daysFromCreation >= 0 && daysFromCreation <= 30) {
                    daysLeft += daysFromCreation;
                } else {
                    Log.d("DaysLeft", "days from creation small isn't between 0 and 30");
                }
                if (daysLeft < 0) {
                    daysLeft = 0;
                }
                String text = daysLeft + " " + getString(R.string.days_left);
                saveDaysLeft(daysLeft);
                runOnUiThread(() -> daysLeftText.setText(text));
            }
        };
        th.start();
    }

    private void startBillingConnection() {
        com.android.billingclient.api.d_2.a_2 builder = com.android.billingclient.api.d_2.a(this);
        builder.a(this);
        builder.b();
        billingClient = builder.a();
        billingClient.a(new f_2() {
            @Override
            public void a(h_2 billingResult) {
                // response code 0: OK
                if (billingResult.b() == 0) {
                    List<i_2> purchaseList = billingClient.a("subs").a();
                    processPurchases(purchaseList);
                }
            }

            @Override
            public void a() {
                billingClient.a(this);
            }
        });
    }

    private void checkPurchases() {

        String userID = FirebaseAuth.getInstance().a();
        if (userID != null) {
            com.google.firebase.database.g_2.c().a().b(userID).b("Purchase").b(new p() {
                @Override
                public void a(com.google.firebase.database.a_2 dataSnapshot) {
                    Log.d("Subscription", "purchase from db listened");
                    MyPurchase purchase = dataSnapshot.a(MyPurchase.class);
                    Log.d("Premium", "purchase from db //////////\n data snapshot: " + dataSnapshot.toString());
                    if (purchase != null) {
                        Log.d("Subscription", "purchase from fb not null");
                        UserSessionStore.savePurchaseLocally(getApplicationContext(), purchase);
                        updateDaysLeft();
                    }
                }

                @Override
                public void a(com.google.firebase.database.b_2 error) {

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

    private void signOut() {
        FirebaseAuth.getInstance().c();
        m.b().a();
        googleSignInClient.i().a(this, task -> {
        });
    }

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
        if (g().c() == 0) {
            showExitDialog();
        } else {
            g().f();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        currentUser = FirebaseAuth.getInstance().b();
        if (currentUser != null) {
            showRateDialogIfNeeded(currentUser);
        }

        functions = g_2.b();

        String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && database != null) {
            if (currentUser != null && currentUser.B() != null) {
                database.b(currentUser.B()).b("Devices").b(androidId).a(true);
            }
        }

        daysLeftText = findViewById(R.id.daysLeft);

        Toolbar toolbar = findViewById(R.id.mainPageToolbar);
        a(toolbar);
        ImageView logo = findViewById(R.id.mainToolbarLogo);
        ArrayList<HomeMenuItem> itemList = new ArrayList<>();
        itemList.add(new HomeMenuItem(getString(R.string.warehouse), R.drawable.ic_warehouses));
        itemList.add(new HomeMenuItem(getString(R.string.title_new_product), R.drawable.ic_new_product));
        itemList.add(new HomeMenuItem(getString(R.string.title_contacts), R.drawable.ic_contact));
        itemList.add(new HomeMenuItem(getString(R.string.title_stock_transactions), R.drawable.ic_stock_transactions));
        itemList.add(new HomeMenuItem(getString(R.string.title_order_Summary), R.drawable.ic_order_summaries));
        itemList.add(new HomeMenuItem(getString(R.string.title_other_incomes_expenses), R.drawable.ic_wallet));
        itemList.add(new HomeMenuItem(getString(R.string.title_settings), R.drawable.ic_settings));
        purchaseAdapter = new HomeMenuAdapter(itemList, getApplicationContext());
        RecyclerView homeMenu = findViewById(R.id.fragmentsList);
        int SPAN_COUNT = 2;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, SPAN_COUNT);
        gridLayoutManager.k(LinearLayoutManager.VERTICAL);
        gridLayoutManager.a(new GridLayoutManager.c_2() {
            @Override
            public int a(int position) {
                if (purchaseAdapter != null) {
                    // view type 0 spans the whole row, view type 1 takes one column
                    switch (purchaseAdapter.b(position)) {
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
        homeMenu.setAdapter(purchaseAdapter);

        String userMail = null;
        if (currentUser != null) {
            userMail = currentUser.t();
        }
        GoogleSignInOptions.a_2 googleSignInOptionsBuilder = new GoogleSignInOptions.a_2(GoogleSignInOptions.r);
        googleSignInOptionsBuilder.a("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");
        googleSignInOptionsBuilder.b();
        GoogleSignInOptions gso = googleSignInOptionsBuilder.a();
        googleSignInClient = com.google.android.gms.auth.api.signin.a_2.a(this, gso);
        ((TextView) findViewById(R.id.user_mail)).setText(userMail);

        logo.setOnClickListener((View v) -> onBackPressed());
        GlobalVariables.addUsageScore(this, 2);

        String userID = FirebaseAuth.getInstance().a();
        if (userID != null) {
            loadUserDetails(userID);
            saveUserData(FirebaseAuth.getInstance().b());
        }

        startBillingConnection();
        checkPurchases();
        updateDaysLeft();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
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
        updateDaysLeft();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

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

    private void saveDaysLeft(long daysLeft) {
        l.f().a("Users").a(currentUser.B()).a("daysLeft", daysLeft)
                .a((c.c.a.b.j.g_2<Void>) (Void aVoid) -> {
                    Log.d("UserLogin", "User login data saved");
                })
                .a((c.c.a.b.j.f_2) (Exception e) ->
                        Log.d("UserLogin", "User login data not saved, failure at: " + e.getCause() + " " + e.getMessage()));
    }

    private void saveUserData(u cUser) {
        AppUser appUser = new AppUser();
        if (cUser != null) {
            appUser.setUserID(cUser.B());
            appUser.setMailAddress(cUser.t());
            appUser.setName(cUser.s());
            try {
                appUser.setCurrentAppVersion(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            appUser.setDevice(Build.MODEL);
            l.f().a("Users").a(cUser.B()).a(appUser)
                    .a((c.c.a.b.j.g_2<Void>) (Void aVoid) -> {
                        Log.d("UserLogin", "User login data saved");
                    })
                    .a((c.c.a.b.j.f_2) (Exception e) ->
                            Log.d("UserLogin", "User login data not saved, failure at: " + e.getCause() + " " + e.getMessage()));
        }
    }

    private void showRateDialogIfNeeded(u cUser) {
        SharedPreferences preferences = this.getSharedPreferences("AppUsageScore", Activity.MODE_PRIVATE);
        boolean askAgain = preferences.getBoolean("askAgain", true);
        int counter = preferences.getInt("counter", 0);
        Log.d("ShowAppRateDialog", "askAgain" + askAgain);
        Log.d("ShowAppRateDialog", "counter" + counter);
        if (counter > 100 && askAgain) {
            GlobalVariables.showAppRateDialog(this, cUser.B());
        }
    }

    private void loadUserDetails(String userID) {
        l.f().a("Users").a(userID)
                .a((snapshot, e) -> {
                    if (snapshot != null) {
                        appUser = snapshot.a(AppUser.class);
                        if (appUser != null) {
                            UserSessionStore.saveLastSignIn(this, appUser);
                        } else {
                            Log.d("UserDetails", "rUser null");
                        }
                    }
                });
    }

    private void processPurchases(List<i_2> purchaseList) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (purchaseList != null) {
                    for (i_2 p : purchaseList) {
                        // purchase state 1: purchased
                        if (p.d() == 1) {
                            MyPurchase purchase = new MyPurchase();
                            purchase.setSku(p.h());
                            purchase.setAutoRenewing(p.j());
                            purchase.setOrderId(p.b());
                            purchase.setAcknowledged(p.i());
                            purchase.setPurchaseToken(p.f());
                            purchase.setPaymentState(p.d());
                            purchase.setStartTime(p.e());
                            purchase.setAcknowledged(p.i());
                            purchase.setDocId(p.b());
                            purchase.setExpiryTime(p.e() + (366 * 24 * 60 * 60 * 1000L));
                            Log.d("Purchase", "Purchased " + p.h());
                            if (!p.i()) {
                                String userID = FirebaseAuth.getInstance().a();
                                if (userID != null) {
                                    acknowledgePurchase(purchase, userID);
                                }
                            } else if (p.a() != null && p.a().a() != null && p.a().a().length() < 5) {
                                Log.d("Purchase", "Purchased before 31 May 2020");
                                if (FirebaseAuth.getInstance().a() != null) {
                                    com.google.firebase.database.g_2.c().a().b(FirebaseAuth.getInstance().a())
                                            .b("Purchase").a(purchase).a((c.c.a.b.j.g_2<Void>) (Void aVoid) -> {
                                        l.f().a("UserData").a(FirebaseAuth.getInstance().a())
                                                .a("Purchases").a(String.valueOf(purchase.getDocId())).a(purchase);
                                    });
                                }
                            } else if (p.i() && p.a() != null && p.a().a() != null && p.a().a() != null
                                    && p.a().a().length() > 5 && FirebaseAuth.getInstance().a() != null
                                    && p.a().a().equals(FirebaseAuth.getInstance().a())) {
                                com.google.firebase.database.g_2.c().a().b(FirebaseAuth.getInstance().a())
                                        .b("Purchase").a(purchase).a((c.c.a.b.j.g_2<Void>) (Void aVoid) -> {
                                    l.f().a("UserData")
                                            .a(FirebaseAuth.getInstance().a())
                                            .a("Purchases").a(String.valueOf(purchase.getDocId())).a(purchase);
                                });
                            }
                            Log.d("Purchase", p.h());
                        } else {
                            Log.d("PurchaseState", p.d() + " ");
                        }
                    }
                }
            }
        };
        thread.start();
    }

    private void verifySubscription(MyPurchase purchase) {
        Log.d("Subscription", "verify subscription method started");
        String userID = FirebaseAuth.getInstance().a();
        callVerifyFunction(purchase.getSku(), purchase.getPurchaseToken()).a((e_2<HashMap<String, Object>>) task -> {
            Log.d("Subscription", "verify subscription function started");
            if (task.e()) {
                Log.d("Subscription", "verify subscription function successful");
                HashMap result = task.b();
                if (result != null && result.get("status") != null) {
                    Log.d("Subscription", "verify subscription result not null");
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
                            purchase.setPaymentState(Integer.parseInt(purchaseMap.get("paymentState").toString()));
                        }
                        if (purchaseMap != null && purchaseMap.get("autoRenewing") != null) {
                            purchase.setAutoRenewing(parseBoolean(Objects.requireNonNull(purchaseMap.get("autoRenewing")).toString()));
                        }
                        if (purchaseMap != null && purchaseMap.get("acknowledgementState") != null) {
                            purchase.setAcknowledged(parseBoolean(Objects.requireNonNull(purchaseMap.get("acknowledgementState")).toString()));
                        }
                        if (userID != null) {
                            com.google.firebase.database.g_2.c().a().b(userID).b("Purchase").a(purchase)
                                    .a((c.c.a.b.j.g_2<Void>) (Void e) -> {
                                Log.d("MainActivity", "verify sub acknowledgement " + purchase.isAcknowledged());
                                if (!purchase.isAcknowledged()) {
                                    acknowledgePurchase(purchase, userID);
                                }
                            });
                        }
                    } else if (Integer.parseInt(Objects.requireNonNull(result.get("status")).toString()) == 500) {
                        Log.d("Subscription", "verify subscription status 500");
                        if (userID != null) {
                            com.google.firebase.database.g_2.c().a().b(userID).b("Purchase").a((Object) null);
                            UserSessionStore.clearLocalPurchase(getApplicationContext());
                        }
                    }
                }
            }
        });
    }

    private void acknowledgePurchase(MyPurchase purchase, String userID) {
        com.android.billingclient.api.b_2.a_2 acknowledgeParams = com.android.billingclient.api.b_2.c();
        acknowledgeParams.a(purchase.getPurchaseToken());
        com.android.billingclient.api.b_2 billingPriceParams = acknowledgeParams.a();
        billingClient.a(billingPriceParams, (h_2 billingResult) -> {
            if (billingResult.b() == 0) {
                Log.d("MainActivity", "ack purchase acknowledged");
                purchase.setAcknowledged(true);

                com.google.firebase.database.g_2.c().a().b(userID).b("Purchase").a(purchase).a((c.c.a.b.j.g_2<Void>) (Void e) -> {
                    purchase.setDocId(purchase.getDocId());
                    l.f().a("UserData").a(userID).a("Purchases")
                            .a(String.valueOf(purchase.getDocId())).a(purchase);
                    Log.d("MainActivity", "acknowledged purchase stored in firebase");
                });
            } else {
                Log.d("MainActivity", "purchase acknowledge error " + billingResult.a());
            }
        });
    }

    private k<HashMap<String, Object>> callVerifyFunction(String skuID, String purchaseToken) {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("sku_id", skuID);
        data.put("purchase_token", purchaseToken);
        data.put("package_name", "com.example.inventorymanagement");
        return functions.a("verifySubscription").a(data).a((c.c.a.b.j.c_2<o, HashMap<String, Object>>) task -> {
            HashMap result = (HashMap) task.b().a();
            Log.d("MainActivity", "funcVerifySub Result: " + result);

            return result;
        });
    }

    @Override
    public void a(h_2 billingResult, List<i_2> list) {
        if (billingResult.b() == 0 && list != null) {
            for (i_2 p : list) {
                Log.d("MainActivity", "onPurchaseUpdate" + p.toString());
            }
        }
    }
}
