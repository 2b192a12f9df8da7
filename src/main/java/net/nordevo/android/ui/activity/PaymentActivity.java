/*
 * Shows a paid-license screen driven by "Payment" socket messages and sells subscriptions through
 * Play Billing. onCreate sets up the socket error handlers and the Payment listener, then onLoader
 * emits a load request. The reply fills licenseList and, the first time, starts a billing
 * connection that loads SkuDetails into mSkuDetailsMap. reloadList then draws one row per product,
 * using the store price when it is known. Finished purchases are reported back as "buy" requests,
 * and subscriptions already owned at setup are sent as a "recheck". Replies to all of these land
 * in the same Payment handler, which switches between the license and buy panels.
 */
package net.nordevo.android.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.nordevo.android.ApplicationTC;
import net.nordevo.android.R;
import net.nordevo.android.network.JsonListener;
import net.nordevo.android.util.MainUtil;
import net.nordevo.android.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity {


    /**
     * Socket obtained from the application object and shared with the rest of the app; every
     * request here is emitted on its "Payment" event.
     */
    private Socket socket;
    private ApplicationTC app;
    private ProgressDialog dialogLoader;
    /**
     * Billing client whose listener receives the results of flows started by launchBilling.
     */
    private BillingClient bc;
    /**
     * Maps a product id to its SkuDetails, filled by querySkuDetails. reloadList reads it for
     * store prices and launchBilling needs an entry, so buying stays blocked until billing setup
     * and the details query both succeed.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    /**
     * Product objects from the latest Payment reply; each reply that has products replaces this
     * list rather than adding to it.
     */
    private List<JSONObject> licenseList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        app = (ApplicationTC) getApplication();
        socket = app.getSocket();

        // Receives the outcome of launchBillingFlow. On OK, each purchase's package, sku, order id
        // and token are forwarded to the server through payComplete. Any other response code,
        // including a user cancel, shows a toast with the code and the debug message.
        final PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {

            @Override
            public void onPurchasesUpdated(BillingResult billingResult,
                                           @Nullable List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    for (Purchase purchase : purchases) {
                        payComplete(purchase.getPackageName(), purchase.getSku(), purchase.getOrderId(), purchase.getPurchaseToken());
                    }
                } else {
                    Toast.makeText(PaymentActivity.this, getResources().getString(R.string.string313) + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };

        // enablePendingPurchases must be called before build, and the listener is what delivers
        // purchase updates from launched flows.
        bc = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(purchaseListener).build();

        // Non-cancelable loader shown by onLoader and dismissed when a Payment reply or a
        // connection error arrives.
        dialogLoader = new ProgressDialog(this);
        dialogLoader.setMessage(getResources().getString(R.string.string208));
        dialogLoader.setCancelable(false);

        // Removing the handler first keeps a new handler from stacking on the shared socket each
        // time this screen is created.
        socket.off("connect_error");
        socket.on("connect_error", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                // Socket callbacks arrive off the main thread, so dialog and toast work is posted
                // to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        if (dialogLoader != null && dialogLoader.isShowing())
                            dialogLoader.dismiss();
                        Toast.makeText(PaymentActivity.this, getResources().getString(R.string.string314), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
        socket.off("connect_timeout");
        socket.on("connect_timeout", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        if (dialogLoader != null && dialogLoader.isShowing())
                            dialogLoader.dismiss();
                        Toast.makeText(PaymentActivity.this, getResources().getString(R.string.string315), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout box_license = findViewById(R.id.box_license);
        LinearLayout box_buy = findViewById(R.id.box_buy);
        LinearLayout box_enable = findViewById(R.id.box_enable);

        final TextView textMainDesc = findViewById(R.id.textMainDesc);

        // Default HTML description, shown until a reply carries licenseDesc.
        String text = "Получить платную версию это:<br><br> \n" +
                "<font color='#7e97d7'>● Безлимитное определение звонков \n" +
                "<br>● Полный просмотр контактов\n" +
                "<br>● Просмотр полного списка имен\n" +
                "<br>● Управление заметками</font>";

        textMainDesc.setText(Html.fromHtml(text));

        // Handles every Payment reply: load, buy and recheck responses all arrive here. A reply
        // with info updates the description, the product rows and the license state; a reply
        // without it only shows error.message when present.
        socket.on("Payment", new JsonListener() {
            @Override
            public void onCall(final JSONObject json) throws JSONException {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("Logsss", " | " + json);
                        try {
                            if (!json.isNull("info")) {
                                json.getJSONObject("info");

                                if (!json.isNull("licenseDesc")) {
                                    String text = json.getString("licenseDesc");
                                    textMainDesc.setText(Html.fromHtml(text));
                                }

                                // Product ids collected for the SKU query, in the same order as
                                // licenseList.
                                List<String> inappList = new ArrayList<>();
                                licenseList = new ArrayList<>();
                                if (!json.isNull("products")) {
                                    JSONArray jsonArray = json.getJSONArray("products");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        inappList.add(jsonObject.getString("product_id"));
                                        licenseList.add(jsonObject);
                                    }
                                    // Billing setup runs only while no details are cached, so
                                    // later replies reuse the map. reloadList draws rows at once
                                    // with server prices and is run again when store details
                                    // arrive.
                                    if (mSkuDetailsMap.isEmpty())
                                        onBillingSetup(inappList);
                                    reloadList();
                                }

                                // A license object hides the buy and enable panels and stores the
                                // premium flag as true; without it the buy panel is shown and the
                                // flag is stored as false.
                                if (!json.isNull("license")) {
                                    JSONObject license = json.getJSONObject("license");
                                    box_buy.setVisibility(View.GONE);
                                    box_license.setVisibility(View.VISIBLE);
                                    box_enable.setVisibility(View.GONE);

                                    // willend holds seconds since the epoch, and -1 selects a
                                    // fixed text instead of a date. The cast to long before
                                    // multiplying avoids int overflow; for example, 86400 becomes
                                    // 86400000 ms and is shown as 02.01.1970 00:00.
                                    int willend = license.getInt("willend");
                                    if (willend != -1) {
                                        String end_date = convertFromUnix((long) willend * 1000);
                                        ((TextView) findViewById(R.id.text_license)).setText("●　"+ getResources().getString(R.string.string89) + " " + end_date);
                                    } else {
                                        ((TextView) findViewById(R.id.text_license)).setText("●　"+ getResources().getString(R.string.string316));
                                    }
                                    PreferenceUtils.onPremium(PaymentActivity.this, true);
                                }else{
                                    box_buy.setVisibility(View.VISIBLE);
                                    box_license.setVisibility(View.GONE);

                                    // The enable panel is shown only when the stored buy_hash is
                                    // longer than six characters.
                                    if (PreferenceUtils.onLoadBuys(PaymentActivity.this).getString("buy_hash").length() > 6) {
                                        box_enable.setVisibility(View.VISIBLE);
                                    } else {
                                        box_enable.setVisibility(View.GONE);
                                    }

                                    PreferenceUtils.onPremium(PaymentActivity.this, false);
                                }
                            } else {
                                if (!json.isNull("error")) {
                                    Toast.makeText(PaymentActivity.this, json.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This check sits after the try block, so the loader still closes when
                        // parsing throws.
                        if (dialogLoader.isShowing()) {
                            dialogLoader.dismiss();
                        }
                    }
                });

            }
        });

        socket.connect();

        onLoader();
    }

    /**
     * Rebuilds the product rows from licenseList. Each price defaults to the server's integer
     * price plus " РУБ" (for example, 299 becomes "299 РУБ"). When mSkuDetailsMap has details for
     * that product id, the store's formatted price is used instead.
     */
    public void reloadList() throws JSONException {
        LinearLayout layout = findViewById(R.id.box_products);
        // Clearing the container first keeps repeated calls from duplicating rows.
        layout.removeAllViews();
        for (JSONObject item : licenseList) {
            String product_price = item.getInt("price") + " РУБ";
            if (mSkuDetailsMap.containsKey(item.getString("product_id"))) {
                SkuDetails sku = mSkuDetailsMap.get(item.getString("product_id"));
                product_price = sku.getPrice();
            }

            View view = getLayoutInflater().inflate(R.layout.item_product, null, false);

            ((TextView) view.findViewById(R.id.product_name)).setText(item.getString("name"));
            ((TextView) view.findViewById(R.id.product_price)).setText(product_price);

            // The description view is hidden when the value is null or one character or shorter.
            if (item.isNull("description") || item.getString("description").length() <= 1) {
                view.findViewById(R.id.textDesc).setVisibility(View.GONE);
            } else {
                ((TextView) view.findViewById(R.id.textDesc)).setText(Html.fromHtml(item.getString("description")));
            }

            // Each row's listener captures its own item. When offline, a toast is shown instead of
            // opening billing.
            view.findViewById(R.id.btn_google_buy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainUtil.isConnected()) {
                        try {
                            launchBilling(item.getString("product_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(PaymentActivity.this, getResources().getString(R.string.string90), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            layout.addView(view);
        }
    }


    /**
     * Any menu item is treated as back navigation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The menu is enabled, but no items are inflated into it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Shows the loader and asks the server for the current payment state. The message is {access,
     * request:{onLoader:true}}, and the answer arrives in the Payment handler.
     */
    private void onLoader() {
        dialogLoader.show();

        socket.connect();

        JSONObject object = new JSONObject();
        JSONObject request = new JSONObject();
        JSONObject access = PreferenceUtils.getAccess(PaymentActivity.this);
        try {
            object.put("access", access);

            request.put("onLoader", true);

            object.put("request", request);
            socket.emit("Payment", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats epoch milliseconds as dd.MM.yyyy HH:mm in GMT, so 0 becomes 01.01.1970 00:00.
     */
    public String convertFromUnix(long unix_time) throws NullPointerException, IllegalArgumentException {
        String date_to_text = "";
        Date date = new Date(unix_time);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        date_to_text = sdf.format(date);
        Log.d("date", sdf.format(date));
        return date_to_text;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Detaches the error handlers registered in onCreate from the shared socket.
     */
    @Override
    public void onDestroy() {
        if (socket != null) {
            socket.off("connect_error");
            socket.off("connect_timeout");
        }
        super.onDestroy();
    }

    /**
     * Reports a completed purchase as {access, request:{action:"buy", packageName, productId,
     * orderId, purchaseToken}}; the server's answer comes back through the Payment handler.
     */
    private void payComplete(String packageName, String productId, String orderId, String purchaseToken) {
        socket.connect();

        JSONObject object = new JSONObject();
        JSONObject request = new JSONObject();
        JSONObject access = PreferenceUtils.getAccess(PaymentActivity.this);
        try {
            object.put("access", access);

            request.put("action", "buy");        //recheck / buy
            request.put("packageName", packageName);
            request.put("productId", productId);
            request.put("orderId", orderId);
            request.put("purchaseToken", purchaseToken);

            object.put("request", request);
            socket.emit("Payment", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same message as payComplete but with action "recheck". It is used for a
     * subscription already owned when billing connects.
     */
    private void payRecheckComplete(String packageName, String productId, String orderId, String purchaseToken) {
        socket.connect();

        JSONObject object = new JSONObject();
        JSONObject request = new JSONObject();
        JSONObject access = PreferenceUtils.getAccess(PaymentActivity.this);
        try {
            object.put("access", access);

            request.put("action", "recheck");        //recheck / buy
            request.put("packageName", packageName);
            request.put("productId", productId);
            request.put("orderId", orderId);
            request.put("purchaseToken", purchaseToken);

            object.put("request", request);
            socket.emit("Payment", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the store purchase for one product id. Cached SkuDetails are required; without them a
     * toast is shown and no flow starts.
     */
    public void launchBilling(final String products) {
        if (mSkuDetailsMap.containsKey(products)) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(mSkuDetailsMap.get(products))
                    .build();
            bc.launchBillingFlow(PaymentActivity.this, flowParams);
        } else {
            Toast.makeText(PaymentActivity.this, getResources().getString(R.string.string317), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Connects billing and, on success, loads subscription details for the given ids and rechecks
     * owned subscriptions. Each failure path shows a toast.
     */
    public void onBillingSetup(final List<String> inappList) {
        bc.startConnection(new BillingClientStateListener() {

            private void querySkuDetails() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // Every id is queried as a subscription SKU, so details come back only for ids the
                // store lists as subscriptions.
                params.setSkusList(inappList).setType(BillingClient.SkuType.SUBS);
                bc.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {

                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // Details are keyed by sku, so a repeated sku overwrites its
                                    // earlier entry. The rows are then redrawn with store prices.
                                    for (SkuDetails details : skuDetailsList) {
                                        mSkuDetailsMap.put(details.getSku(), details);
                                    }

                                    try {
                                        reloadList();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    Toast.makeText(PaymentActivity.this, getResources().getString(R.string.string313) + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }

            private List<Purchase> queryPurchases() {
                // Returns the subscriptions the billing client already reports as owned, without
                // waiting for a network call.
                Purchase.PurchasesResult purchasesResult = bc.queryPurchases(BillingClient.SkuType.SUBS);
                List<Purchase> purchaseList = purchasesResult.getPurchasesList();
                return purchaseList;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                    List<Purchase> purchases = queryPurchases();
                    // only the first existing purchase is sent for a recheck
                    for (Purchase purchase : purchases) {
                        payRecheckComplete(purchase.getPackageName(), purchase.getSku(), purchase.getOrderId(), purchase.getPurchaseToken());
                        break;
                    }
                } else {
                    Toast.makeText(PaymentActivity.this, getResources().getString(R.string.string313) + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection only shows a toast. mSkuDetailsMap keeps its entries, so
                // later replies do not run onBillingSetup again.
                Toast.makeText(PaymentActivity.this, getResources().getString(R.string.string318), Toast.LENGTH_LONG).show();
            }
        });
    }

}
