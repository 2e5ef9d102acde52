package quametix.beings.glot;

/**
 * Base mass and strategy used for every spawned being's BeingParams.
 */
final public class BeingConsts {
    final static float MASS_BASE = 10;      // начальная масса для порождения бойцов
    final static float STRAT_BASE = 3;
    final static float ENERGY_BORN_RATIO = 0.85f;   // доля массы которую надо иметь для деления
    final static float ENERGY_ATTACK_RATIO = 0.8f;

}
