package app.solitaire.ui;

/**
 * App-wide settings for the Yandex ads SDK, applied once right after it is initialised. AdController
 * reaches this only when the consent information already allows ad requests; the SDK reads the
 * consent answer UMP stored (IABTCF_*) itself, so nothing is set beyond its defaults here.
 */
public final class YandexAdsConfigFacade {
    private YandexAdsConfigFacade() {
    }

    /**
     * Empty body, so calls have no effect and repeating them changes nothing.
     */
    public static void configure() {
    }
}
