/*
 * Keeps a signed-in user's session data in a SharedPreferences file named after the Firebase user
 * id: an access token, the last sign-in time in epoch milliseconds, and a purchase stored as Gson
 * JSON. Premium status is derived from these values. It accepts a purchase in state 1 or 2 whose
 * expiry lies after the last sign-in, or a trial that runs 30 days from account creation. All
 * methods except saveLastSignIn open the file for the current FirebaseAuth uid, while
 * saveLastSignIn uses the AppUser's own id, so the two meet only when those ids match.
 */
package melridor.inventorymanagement.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Calendar;
import java.util.Date;

import melridor.inventorymanagement.Pojo.AppUser;
import melridor.inventorymanagement.Pojo.MyPurchase;

import static android.content.Context.MODE_PRIVATE;

public class UserSessionStore {

    public static void saveAccessToken(Context context, String token) {
        SharedPreferences shared = context.getSharedPreferences(FirebaseAuth.getInstance().getUid(), MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("user_access_token", token);

        // apply updates the in-memory values and queues the disk write; commit then writes
        // synchronously on this thread and returns whether it succeeded.
        editor.apply();
        editor.commit();
        Log.d("AccessToken", "access token saved");
    }

    public static void saveLastSignIn(Context context, AppUser user) {
        SharedPreferences shared = context.getSharedPreferences(user.getUserID(), MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // Stored as a string of epoch milliseconds; when the user has no last sign-in recorded,
        // the current time is saved instead.
        editor.putString("lastSignIn", user.getLastSignIn() != null ? String.valueOf(user.getLastSignIn().getTime()) : String.valueOf(System.currentTimeMillis()));

        editor.apply();
        editor.commit();
    }

    /**
     * @return the stored token, or null if none is saved
     */
    public static String getLocalAccessToken(Context context) {

        SharedPreferences shared = context.getSharedPreferences(FirebaseAuth.getInstance().getUid(), MODE_PRIVATE);
        Log.d("AccessToken", "from local: " + (shared.getString("user_access_token", null) != null ? "present" : "null"));
        return shared.getString("user_access_token", null);


    }

    /**
     * A missing value yields the current time; a stored value that is not a number makes
     * Long.parseLong throw NumberFormatException.
     */
    public static Date getLastSignInDate(Context context) {
        SharedPreferences shared = context.getSharedPreferences(FirebaseAuth.getInstance().getUid(), MODE_PRIVATE);
        String lastSignInString = shared.getString("lastSignIn", null);
        Date lastSignIn = new Date();
        if (lastSignInString != null) lastSignIn.setTime(Long.parseLong(lastSignInString));
        else lastSignIn.setTime(System.currentTimeMillis());
        return lastSignIn;
    }

    public static MyPurchase getLocalPurchase(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FirebaseAuth.getInstance().getUid(), MODE_PRIVATE);

        // With no stored JSON, Gson receives null and returns null, so callers must null-check the
        // purchase.
        return new Gson().fromJson(preferences.getString("UserPurchase", null), MyPurchase.class);
    }

    public static void savePurchaseLocally(Context context, MyPurchase purchase) {
        Log.d("Premium", "/////////////////////////////////////////\n" +
                "Save purchase locally method started\n" +
                "///////////////////////////////");

        Log.d("Premium", "Save purchase local method ////////\n" +
                "expiry time:" + purchase.getExpiryTime());
        SharedPreferences shared = context.getSharedPreferences(FirebaseAuth.getInstance().getUid(), MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("UserPurchase", new Gson().toJson(purchase));

        editor.apply();
        editor.commit();
    }

    public static void clearLocalPurchase(Context context) {

        SharedPreferences shared = context.getSharedPreferences(FirebaseAuth.getInstance().getUid(), MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.remove("UserPurchase");

        editor.apply();
        editor.commit();

    }

    /**
     * Expiry is compared with the last stored sign-in, not the current clock: expiry 1000 against
     * sign-in 900 counts, while 900 against 1000 does not. With no signed-in uid, only the trial
     * check decides. The bitwise | runs the trial check even when a purchase already counts.
     */
    public static boolean hasPremium(Context context) {
        Log.d("Premium", "does user have primum method started");
        boolean userPurchased = false;
        String userID = FirebaseAuth.getInstance().getUid();
        if (userID != null) {

            // Use the last sign in date to compare with purchase
            Date date = getLastSignInDate(context);
            MyPurchase myPurchase = getLocalPurchase(context);

            // Check if the purchase is in a purchased or pending state
            if (myPurchase != null && (myPurchase.getPaymentState() == 1 || myPurchase.getPaymentState() == 2)) {
                Log.d("Premium", "purchase not null and state purchased or pending");
                Log.d("Premium", "purchase expiry time:" + myPurchase.getExpiryTime());
                Log.d("Premium", "last sign in:" + date.getTime());
                // Check if the expiry date is after the last sign in
                if (myPurchase.getExpiryTime() > date.getTime()) userPurchased = true;
            }
            if (myPurchase != null) {
                Log.d("UserPremium", " ps " + myPurchase.getPaymentState());

            }
        }

        // IF not premium, check if the user is within the trial period
        return userPurchased | isWithinTrialPeriod(context);
    }

    /**
     * Applies the same purchase test as hasPremium without the trial fallback, so it is false for
     * users who are only in their trial.
     */
    public static boolean isPurchaseActive(Context context) {

        boolean userPurchased = false;
        String userID = FirebaseAuth.getInstance().getUid();
        if (userID != null) {

            // Use the last sign in date to compare with purchase
            Date date = getLastSignInDate(context);
            MyPurchase myPurchase = getLocalPurchase(context);

            // Check if the purchase is in a purchased or pending state
            if (myPurchase != null && (myPurchase.getPaymentState() == 1 || myPurchase.getPaymentState() == 2)) {
                // Check if the expiry date is after the last sign in
                if (myPurchase.getExpiryTime() > date.getTime()) userPurchased = true;
            }
            if (myPurchase != null) {
                Log.d("UserPremium", " ps " + myPurchase.getPaymentState());

            }
        }


        return userPurchased;
    }

    /**
     * The trial ends at account creation plus 30 days, and the gap from the last sign-in to that
     * end is truncated to whole days. Signing in 10.5 days after creation leaves 19.5 days,
     * counted as 19, so the result is true. At 29.5 days the remaining 0.5 truncates to 0 and the
     * result is false.
     */
    public static boolean isWithinTrialPeriod(Context context) {

        // Get the date of creation
        Calendar creationDatePlus = Calendar.getInstance();

        Calendar today = Calendar.getInstance();
        Date l = getLastSignInDate(context);
        today.setTimeInMillis(l.getTime());

        // Without a current user or its metadata, creationDatePlus keeps the present time, so the
        // gap becomes the time from the last sign-in to now.
        if (FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getMetadata() != null) {
            creationDatePlus.setTimeInMillis(FirebaseAuth.getInstance().getCurrentUser().getMetadata().getCreationTimestamp());
            creationDatePlus.add(Calendar.DAY_OF_YEAR, 30);
        }

        // Difference between the end of the trial and the last sign in
        long differenceFromCreation = creationDatePlus.getTime().getTime() - today.getTime().getTime();
        Log.d("DaysLeft", differenceFromCreation + " differenceFromCreation creation");
        if (differenceFromCreation != 0) {

            // Convert the difference to days
            differenceFromCreation = differenceFromCreation / (24 * 60 * 60 * 1000);
            Log.d("DaysLeft", differenceFromCreation + " days from creation");
        } else {
            Log.d("DaysLeft", "difference from creation is 0");

        }

        // Within the trial while 1 to 30 days are left
        return differenceFromCreation > 0 && differenceFromCreation < 31;
    }
}
