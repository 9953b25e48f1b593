/*
 * Concrete GamesClientFactory that uses the inherited buildClient unchanged.
 */
package games.model;

final class PlayGamesClientBuilder
        extends GamesClientFactory {
    PlayGamesClientBuilder() {
        super(null);
    }
}
