// Billing stand-in: every purchase is answered unpaid; only a test's own call to answerPaidForTest makes it answer paid.
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BillingService {

    public interface PurchaseListener {
        void onPurchaseResult(String productId, boolean paid);
    }

    private static boolean answerPaid = false;

    /** For tests only: the answer the next purchases get. */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** Starts the purchase of a product; the answer comes on the main looper. */
    public static void purchase(Activity activity, final String productId, final PurchaseListener listener) {
        final boolean paid = answerPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResult(productId, paid);
            }
        });
    }
}
