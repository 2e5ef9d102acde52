/*
 * Roles that decide how makeTurn and the world steer a creature.
 */
package quametix.beings.glot;

public enum MessionEnum {
    GLOT_FIRST,
    GLOT_PATHFINDER,
    GLOT_FARMER,
    GLOT_DEFENDER,
    GLOT_FREE,

}
