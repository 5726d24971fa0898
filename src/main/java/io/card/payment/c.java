/*
 * Runnable that takes the given CardIOActivity out of full-screen mode and starts
 * DataEntryActivity for a result. It passes either the scan result or a manual-entry flag, along
 * with all of the activity's own intent extras.
 */
package io.card.payment;

import android.content.Intent;
import android.view.WindowManager;

/** Opens the data entry screen after a scan. */
final class c implements Runnable {

    private CardIOActivity a;

    c(CardIOActivity activity) {
        this.a = activity;
    }

    @Override
    public final void run() {
        String tag = CardIOActivity.c;

        a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        Intent dataEntryIntent = new Intent(a, DataEntryActivity.class);


        if (a.g != null) {
            a.g.c();
            // The previous static value is recycled only if it is set and not already recycled,
            // before it is replaced.
            if (CardIOActivity.a != null && !CardIOActivity.a.isRecycled()) {
                CardIOActivity.a.recycle();
            }
            CardIOActivity.a = a.g.b();
        }

        // A present result is forwarded; otherwise the data entry screen is told to open for
        // manual entry.
        if (a.j != null) {
            dataEntryIntent.putExtra("io.card.payment.scanResult", a.j);
            CardIOActivity.access$3100(a, null);
        } else {
            dataEntryIntent.putExtra("io.card.payment.manualEntryScanResult", true);
        }

        dataEntryIntent.putExtras(a.getIntent()); // copy all passed extras
        dataEntryIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        a.startActivityForResult(dataEntryIntent, CardIOActivity.f);
    }
}
