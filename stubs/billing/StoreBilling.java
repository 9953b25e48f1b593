package billing;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's in-app billing service, which this machine cannot reach. It answers
 * that nothing was bought, and a purchase flow ends unpaid. Only a test's own call to setPurchased
 * records a purchase.
 */
public final class StoreBilling {
	private static final Set<String> purchases = new HashSet<>();

	private StoreBilling() {
	}

	public static synchronized boolean isPurchased( String product ) {
		return purchases.contains( product );
	}

	/** Runs onPurchased only if the product is owned; the store here never completes a sale. */
	public static void purchase( Activity activity , String product , Runnable onPurchased ) {
		if( isPurchased( product ) ) onPurchased.run();
	}

	public static synchronized void setPurchased( String product , boolean purchased ) {
		if( purchased ) purchases.add( product );
		else purchases.remove( product );
	}
}
