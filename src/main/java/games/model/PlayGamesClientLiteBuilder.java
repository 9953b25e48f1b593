/*
 * Concrete GamesClientFactory that uses the inherited buildClient unchanged.
 */
package games.model;

final class PlayGamesClientLiteBuilder
        extends GamesClientFactory {
    PlayGamesClientLiteBuilder() {
        super(null);
    }
}
