/*
 * Serves as the process's Application object and as a home for static helpers used across screens.
 * onCreate turns on Firebase Realtime Database disk persistence and fills the static app context,
 * package name and shared product list, so the helpers that read those fields work only after it
 * has run. The helpers cover the runtime CALL_PHONE check, naming CSV export files in a folder
 * under external storage, a rating and feedback dialog chain whose choices reset a usage counter
 * in the "AppUsageScore" preferences, and low-stock and expiry notifications that open
 * ProductsListActivity when tapped.
 */
package melridor.inventorymanagement.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import melridor.inventorymanagement.Pojo.Feedback;
import melridor.inventorymanagement.Pojo.Product;
import melridor.inventorymanagement.ProductsListActivity;
import melridor.inventorymanagement.R;

public class GlobalVariables extends MultiDexApplication {

    public static boolean enabled = false;
    /**
     * Created empty in onCreate and null before it; as a static it is shared by every screen in
     * the process.
     */
    public static ArrayList<Product> products;
    /**
     * Application context set in onCreate; getAppContext and both CSV methods read it and throw
     * NullPointerException if they are called earlier.
     */
    private static Context appContext;
    private static String packageName;

    /**
     * Returns true only when the permission is already held. Otherwise it starts the system prompt
     * and returns false at once, so the user's answer arrives later through the activity's
     * permission-result callback with request code 1, not through this return value.
     */
    public static boolean requestCallPermission(Activity context) {

        //check for granted permission otherwise request for
        //that on runtime

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (GlobalVariables.getAppContext().checkSelfPermission(Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG", "Permission is granted");
                return true;
            } else {
                Log.v("TAG", "Permission is revoked");
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TAG", "Permission is granted");
            return true;
        }
    }

    /**
     * Builds a prefix from the name, an underscore, a day.month_hour.minute stamp and another
     * underscore, then strips all whitespace. createTempFile adds random digits after the trailing
     * underscore, so two exports in the same minute still get different files, and the stamp keeps
     * the prefix at the three or more characters that method requires.
     */
    public static File createCsvFileWithTimestamp(String name) throws IOException {
        Calendar mCal = Calendar.getInstance();
        mCal.setTimeInMillis(System.currentTimeMillis());
        CharSequence s = DateFormat.format("dd.MMM_HH.mm", mCal.getTime());

        name = name + "_" + s.toString() + "_";
        name = name.replaceAll("\\s+", "");


        File root = new File(android.os.Environment.getExternalStorageDirectory(), appContext.getString(R.string.app_name));
        if (!root.exists()) {
            // If the folder cannot be made, createTempFile below throws IOException, which reaches
            // the caller.
            root.mkdirs(); // this will create folder.
        }
        return File.createTempFile(name, ".csv", root);
    }

    /**
     * Reuses the rating layout with relabelled buttons: No closes it and zeroes the counter while
     * keeping askAgain true, and Yes opens the feedback form and closes this prompt.
     */
    public static void showFeedbackPrompt(Context context, String userMail) {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);
        TextView noButton = dialog.findViewById(R.id.noButton);
        TextView yesButton = dialog.findViewById(R.id.yesButton);
        noButton.setText(context.getString(R.string.no_there_isnt));
        yesButton.setText(context.getString(R.string.yes_there_is));
        TextView headingText = dialog.findViewById(R.id.headingText);
        headingText.setText(context.getResources().getString(R.string.feedback_to_us));


        noButton.setOnClickListener(v -> {
            dialog.dismiss();

            resetUsageScore(context, true);

        });
        yesButton.setOnClickListener(v -> {
            showFeedbackDialog(context, userMail);
            dialog.dismiss();

        });

        dialog.show();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any other use of the FirebaseDatabase instance, which is why it comes
        // first; calling it afterwards throws.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);


        products = new ArrayList<>();
        appContext = getApplicationContext();
        packageName = getPackageName();
    }

    public static Context getAppContext() {
        return GlobalVariables.appContext;
    }

    /**
     * Produces the same name pattern and folder as createCsvFileWithTimestamp, since
     * Calendar.getInstance already holds the current time.
     */
    public static File createCsvFile(String name) throws IOException {
        Calendar mCal = Calendar.getInstance();
        CharSequence s = DateFormat.format("dd.MMM_HH.mm", mCal.getTime());

        name = name + "_" + s.toString() + "_";
        name = name.replaceAll("\\s+", "");


        File root = new File(android.os.Environment.getExternalStorageDirectory(), appContext.getString(R.string.app_name));
        if (!root.exists()) {
            root.mkdirs(); // this will create folder.
        }
        return File.createTempFile(name, ".csv", root);
    }


    /**
     * Entry point of the rating chain. It keeps the layout's own button texts; No leads to the
     * feedback prompt and Yes to the rate-us dialog, and each closes this one.
     */
    public static void showDidYouLikeDialog(Context context, String userMail) {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);
        TextView noButton = dialog.findViewById(R.id.noButton);
        TextView yesButton = dialog.findViewById(R.id.yesButton);
        TextView headingText = dialog.findViewById(R.id.headingText);
        headingText.setText(context.getResources().getString(R.string.did_you_like_app));

        noButton.setOnClickListener(v -> {
            showFeedbackPrompt(context, userMail);
            dialog.dismiss();

        });
        yesButton.setOnClickListener(v -> {
            showRateUsDialog(context);
            dialog.dismiss();

        });

        dialog.show();
    }

    /**
     * Sure opens the store and stops further asking by storing askAgain false, while Maybe later
     * zeroes the counter and keeps askAgain true.
     */
    public static void showRateUsDialog(Context context) {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);
        TextView noButton = dialog.findViewById(R.id.noButton);
        TextView yesButton = dialog.findViewById(R.id.yesButton);
        noButton.setText(context.getString(R.string.maybe_later));
        yesButton.setText(context.getString(R.string.sure));
        TextView headingText = dialog.findViewById(R.id.headingText);
        headingText.setText(context.getResources().getString(R.string.rate_us));


        noButton.setOnClickListener(v -> {
            dialog.dismiss();

            resetUsageScore(context, true);

        });
        yesButton.setOnClickListener(v -> {
            openStoreForRating(context);
            dialog.dismiss();

        });

        dialog.show();
    }

    /**
     * Read-add-write on the counter, which starts at 0 when absent: a stored 4 with score 3
     * becomes 7. Negative scores lower it and nothing clamps the sum. apply makes the new value
     * visible to the next read at once while the disk write runs in the background.
     */
    public static void addUsageScore(Context context, int score) {

        SharedPreferences shared = context.getSharedPreferences("AppUsageScore", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();

        int finalScore = shared.getInt("counter", 0) + score;
        editor.putInt("counter", finalScore);

        Log.d("AppUsageScore", "Score is now " + finalScore);

        editor.apply();

    }

    /**
     * Tries the market: URI first; when no installed app handles it, the ActivityNotFoundException
     * switches to the web store address. In either case askAgain is then stored as false.
     */
    private static void openStoreForRating(Context context) {

        //save score and askAgain boolean

        String packageName = GlobalVariables.packageName;

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
        resetUsageScore(context, false);
    }

    /**
     * Zeroes the counter and stores the askAgain flag through one editor, so both values land in
     * the same write.
     */
    private static void resetUsageScore(Context context, boolean askAgain) {

        SharedPreferences shared = context.getSharedPreferences("AppUsageScore", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("askAgain", askAgain);
        editor.putInt("counter", 0);

        editor.apply();

        Log.d("AppUsageScore", "App usage score was resetted\nAsk for rate us dialog again ? " + askAgain);
    }

    /**
     * Notifies only when quantity is strictly below the alert value: 3 against 5 notifies, 5
     * against 5 does not. The amount type indexes the amount_types array and must be within its
     * bounds.
     */
    public static void notifyLowStock(Context context, Product product, int notificationID) {
        String[] amountTypeStrings = context.getResources().getStringArray(R.array.amount_types);

        if (product.getQuantity() < product.getLowQuantityAlertValue()) {
            showNotification(context, "Bu ürün tükenmek üzere!", product.getName(), "Bu üründen sadece "
                    + product.getQuantity() + " " + amountTypeStrings[product.getAmountType()] + " kaldı!", notificationID);
        }
    }

    /**
     * Expiry strings are read as dd/MM/yyyy, and a null, empty or unparsable value gives no
     * notification. The parsed date is midnight of that day while today carries the clock time, so
     * an item expiring today already counts as expired.
     */
    public static void notifyExpiringProducts(Context context, Product product, int notificationID) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date today = Calendar.getInstance().getTime();
        Date expDate = null;
        try {
            if (product.getExpirationDate() != null && !product.getExpirationDate().equals("")) {
                Log.d("ExpDate", "" + product.getExpirationDate());
                expDate = simpleDateFormat.parse(product.getExpirationDate());
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (expDate != null) {


            Calendar c = Calendar.getInstance();
            c.setTime(today);
            c.add(Calendar.DAY_OF_YEAR, 14);
            Date today14Days = c.getTime();

            Log.d("ExpDate", "after 14 days " + today14Days.getTime());

            // A date after now and before now plus 14 days counts as near, and one before now
            // counts as past. For example, at noon on day D an expiry of D+5 is near, D is past,
            // and D+20 gives nothing.
            if (today14Days.after(expDate) && today.before(expDate)) {
                Log.d("ExpDate", "after exp date ");
                showNotification(context, "Deponuzda son kullanma tarihi yaklaşan ürünler var!", product.getName(), product.getExpirationDate() + " bu ürünün son kullanma tarihi, kontrol etmelisiniz.", notificationID);
            } else if (today.after(expDate)) {
                Log.d("ExpDate", "after14days ");
                showNotification(context, "Deponuzda son kullanma tarihi geçmiş ürünler var!", product.getName(), product.getExpirationDate() + " bu ürünün son kullanma tarihiydi, kontrol etmelisiniz.", notificationID);
            } else {
                Log.d("ExpDate", "else ");
            }
        }
    }


    /**
     * Every call shares one PendingIntent, request code 0 with FLAG_UPDATE_CURRENT, and the intent
     * carries no extras, so updating it changes nothing. The id decides replacement: a repeated id
     * replaces the earlier notification, while distinct ids stack.
     */
    private static void showNotification(Context context, String title, String text, String detailed, int id) {
        Intent i = new Intent(context, ProductsListActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setAutoCancel(true);
        mBuilder.setColor(Color.WHITE);
        mBuilder.setWhen(System.currentTimeMillis() + 11111);
        mBuilder.setSmallIcon(R.drawable.logo_inventory_management);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);
        mBuilder.setContentInfo(detailed);
        mBuilder.setPriority(5);
        mBuilder.setContentIntent(pendingIntent);
        NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
        s.bigText(detailed);
        mBuilder.setStyle(s);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mBuilder.build());
    }

    /**
     * Hides the type choice and its divider, then saves to the Feedbacks collection in Firestore
     * only when subject and details are both non-empty. The counter is zeroed with askAgain true
     * on every Create tap, including taps that fail that check and leave the dialog open.
     */
    private static void showFeedbackDialog(Context context, String userMail) {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_feedback);
        RadioGroup radioGroup = dialog.findViewById(R.id.typeRadioButton);
        EditText feedback = dialog.findViewById(R.id.feedback_subject_editText);
        EditText feedbackDetails = dialog.findViewById(R.id.feedback_detail_editText);
        TextView cancelTV = dialog.findViewById(R.id.feedbackDialogCancel);
        TextView createTV = dialog.findViewById(R.id.feedbackDialogCreate);
        dialog.findViewById(R.id.view3).setVisibility(View.GONE);
        radioGroup.setVisibility(View.GONE);

        cancelTV.setOnClickListener(v1 -> dialog.dismiss());
        createTV.setOnClickListener(v -> {
            if (feedback.getText() != null && feedbackDetails.getText() != null
                    && !feedback.getText().toString().equals("") && !feedbackDetails.getText().toString().equals("")) {
                Feedback fe = new Feedback();
                fe.setSubject(feedback.getText().toString());
                fe.setDetails(feedbackDetails.getText().toString());
                fe.setMail(userMail);
                // Drops the first five digits of the epoch-millisecond string and uses the rest as
                // the document id; 1234567890123 becomes 67890123.
                String id = String.valueOf(System.currentTimeMillis()).substring(5);
                fe.setId(id);

                FirebaseFirestore.getInstance()
                        .collection("Feedbacks")
                        .document(fe.getId())
                        .set(fe)
                        .addOnSuccessListener(aVoid -> Toast.makeText(context, context.getString(R.string.successful_feedback), Toast.LENGTH_LONG).show());
                // Closes without waiting for the write; the toast appears only when Firestore
                // reports success.
                dialog.dismiss();
            }
            resetUsageScore(context, true);
        });
        dialog.show();
    }
}
