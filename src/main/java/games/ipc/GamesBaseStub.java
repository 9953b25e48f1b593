package games.ipc;

/**
 * Base type for the games binders; it adds nothing to BaseBinder.
 */
public abstract class GamesBaseStub extends common.BaseBinder {
}
