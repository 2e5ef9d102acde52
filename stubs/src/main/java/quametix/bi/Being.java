// Stand-in for the game host's API, which is not in this repo: a player's being.
package quametix.bi;

public interface Being {
    Event makeTurn(BeingInterface bi);

    void processEvent(BeingInterface bi, Event e);

    String getName();

    void reinit(UserGameInfo ugi);

    BeingParams getParams();

    String getOwnerName();

    Integer getId();
}
