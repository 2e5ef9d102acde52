// Stand-in for the game host's API, which is not in this repo: kinds of events.
package quametix.bi;

public enum EventKind {
    ACTION_MOVE_TO, ACTION_EAT, ACTION_ATTACK, ACTION_BORN,
    BEING_BORN, BEING_DEAD, BEING_ATTACKED, BEING_ENERGY_GIVEN
}
