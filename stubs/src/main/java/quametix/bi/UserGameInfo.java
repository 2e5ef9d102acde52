// Stand-in for the game host's API, which is not in this repo: what a game is.
package quametix.bi;

public class UserGameInfo {
    public final String kind;
    public final int maxTurns;

    public UserGameInfo(String kind, int maxTurns) {
        this.kind = kind;
        this.maxTurns = maxTurns;
    }
}
