// Stand-in for the money payment provider the app hands the user to (a billing service no
// registry serves); called members only; sends nothing. It answers "not paid" unless test code
// has set it to answer "paid".
package paymentprovider;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class PaymentProvider {

    /** Transaction ids that pay() returned as paid. */
    private static final Set<String> paidTransactions = Collections.synchronizedSet(new HashSet<String>());

    /** False unless test code sets it: nothing the app or the start does makes pay() answer paid. */
    static volatile boolean answerPaid = false;

    private PaymentProvider() {
    }

    /** Hands the user to the provider to pay amount in currency for orderId. Returns the provider's transaction id when paid, null when not paid. */
    public static String pay(Context context, String orderId, String currency, double amount) {
        if (!answerPaid) {
            return null;
        }
        String transactionId = "PAY-" + UUID.randomUUID().toString().replace("-", "").toUpperCase();
        paidTransactions.add(transactionId);
        return transactionId;
    }

    /** True only for a transaction id that pay() returned as paid. */
    public static boolean isPaid(String transactionId) {
        return transactionId != null && paidTransactions.contains(transactionId);
    }
}
