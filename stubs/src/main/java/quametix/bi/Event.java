// Stand-in for the game host's API, which is not in this repo: an action or a notice.
package quametix.bi;

public record Event(EventKind kind, Object param, Integer sender) {
    public Event(EventKind kind, Object param) {
        this(kind, param, null);
    }
}
