/*
 * Drives PaymentActivity under Robolectric against the test server and StubBillingStore, checking
 * how product rows are shown, what the buy buttons do and when premium is turned on. Each test
 * logs in its own address through open, which builds the activity and waits until the product box
 * holds two rows. The products put in StubBillingStore before open decide which rows take their
 * price from the store. The store's contents are static and outlive a single test, so clearStore
 * empties them after every one.
 */
package net.nordevo.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.StubBillingStore;

import net.nordevo.android.AppTest;
import net.nordevo.android.R;
import net.nordevo.android.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PaymentActivityTest extends AppTest {

    /**
     * Runs after every test, so products and purchases added to the static StubBillingStore cannot
     * reach the next test's activity.
     */
    @After
    public void clearStore() {
        StubBillingStore.clear();
    }

    /**
     * Logging in must come first because setup() runs the activity's creation at once, with
     * whatever account is stored at that moment; the two-row wait means every test using this
     * helper expects exactly two products.
     */
    private PaymentActivity open(String email) throws Exception {
        logIn(email);
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        waitUntil(() -> ((LinearLayout) activity.findViewById(R.id.box_products)).getChildCount() == 2);
        return activity;
    }

    /**
     * Returns the row at index, 0 being the first; it relies on open having waited for the rows,
     * since getChildAt returns null past the last child and the caller would then fail with a
     * NullPointerException.
     */
    private static View row(PaymentActivity activity, int index) {
        return ((LinearLayout) activity.findViewById(R.id.box_products)).getChildAt(index);
    }

    /**
     * Reads the text of the TextView with the given id inside one row; the cast fails if the id
     * names another kind of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Server products with the store's price where the store knows them; buying ends unpaid. */
    @Test
    public void productsAndBuy() throws Exception {
        // Only premium_month is known to the store, so row 0 is expected to show the store's $1.99
        // while row 1 keeps the server's own price text, 990 РУБ.
        StubBillingStore.addProduct(new SkuDetails("premium_month", "subs", "$1.99"));
        PaymentActivity activity = open("buyer@example.com");
        assertEquals("One month", text(row(activity, 0), R.id.product_name));
        assertEquals("$1.99", text(row(activity, 0), R.id.product_price));
        assertEquals("990 РУБ", text(row(activity, 1), R.id.product_price));
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.textDesc).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.box_buy).getVisibility());
        assertFalse(PreferenceUtils.onPremium(activity));

        // Buying row 1, which the store does not list, gives the string317 toast; buying row 0
        // reaches the store, whose error becomes a toast beginning with the billing error text,
        // and premium stays off either way.
        row(activity, 1).findViewById(R.id.btn_google_buy).performClick();
        assertEquals(activity.getString(R.string.string317), ShadowToast.getTextOfLatestToast());
        row(activity, 0).findViewById(R.id.btn_google_buy).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Billing error: 1 - "));
        assertFalse(PreferenceUtils.onPremium(activity));
    }

    @Test
    public void buyOfflineToasts() throws Exception {
        PaymentActivity activity = open("offline@example.com");
        // Clearing the active network after the activity is open makes the buy click find no
        // connection, which the test expects to produce the string90 toast.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        row(activity, 0).findViewById(R.id.btn_google_buy).performClick();
        assertEquals(activity.getString(R.string.string90), ShadowToast.getTextOfLatestToast());
    }

    /** A purchase the store already holds is reported as "recheck", and the licence server refuses it. */
    @Test
    public void recheckIsRefused() throws Exception {
        StubBillingStore.addProduct(new SkuDetails("premium_month", "subs", "$1.99"));
        // The purchase is placed in the store before open, so it is already held when the activity
        // first loads; the test then waits only for the refusal toast.
        StubBillingStore.addPurchase(new Purchase("net.nordevo.android", "premium_month", "subs", "order-1", "token-1"));
        PaymentActivity activity = open("recheck@example.com");
        waitUntil(() -> ShadowToast.showedToast("The licence server refused the purchase"));
        assertFalse(PreferenceUtils.onPremium(activity));
    }

    /** An account the server knows as paid shows its licence and turns premium on. */
    @Test
    public void paidAccountShowsLicence() throws Exception {
        // setPaid marks the address as paid on the test server, with -1 passed as it stands; the
        // licence box becoming visible is what shows the server's answer has been applied.
        server.setPaid("paid@example.com", -1);
        PaymentActivity activity = open("paid@example.com");
        waitUntil(() -> activity.findViewById(R.id.box_license).getVisibility() == View.VISIBLE);
        // The licence line is a fixed bullet prefix followed by string316.
        assertEquals("●　" + activity.getString(R.string.string316), ((TextView) activity.findViewById(R.id.text_license)).getText().toString());
        assertTrue(PreferenceUtils.onPremium(activity));
    }
}
