package app.solitaire.ui;

import com.cyvanor.solitaire.MainActivity;

import billing.StoreBilling;

/**
 * Ad gating and the ad-removal purchase. Until the store reports the purchase, the app runs as the
 * free, ad-supported version: banners, consent and the other-games strip are on and Buy is offered.
 */
public class AdManager {
    public static final String REMOVE_ADS = "remove_ads";

    private final MainActivity activity;
    private boolean purchased;

    public AdManager(MainActivity activity) {
        this.activity = activity;
        // Read once here; after that only resume reads the store again, so a purchase made
        // elsewhere shows only after resume runs.
        this.purchased = StoreBilling.isPurchased(REMOVE_ADS);
    }

    public boolean isEnabled() {
        return !purchased;
    }

    public boolean isAdsEnabled() {
        return !purchased;
    }

    /** The free version: the menu shows the other-games strip. */
    public boolean isAdFree() {
        return !purchased;
    }

    /** Whether the ad removal can still be bought: the menu shows Buy while it can. */
    public boolean isPurchased() {
        return !purchased;
    }

    public void startPurchase() {
        // resume is the callback, so the result of the flow goes through the same check as resume.
        StoreBilling.purchase(activity, REMOVE_ADS, this::resume);
    }

    /** Reads the purchase again; once bought, the banner goes and the screen redraws without Buy. */
    public void resume() {
        // purchased only ever goes from false to true, so hiding the ad and the redraw happen at
        // most once per instance.
        if (!purchased && StoreBilling.isPurchased(REMOVE_ADS)) {
            purchased = true;
            activity.fragmentRouter.sendAction(Command.HIDE_AD, null);
            ScreenFragment current = activity.viewManager.currentScreen;
            if (current != null) {
                current.needsRedraw = true;
            }
        }
    }

    public void destroy() {
    }
}
