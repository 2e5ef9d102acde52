/*
 * Runs one creature's turn. makeTurn first has the shared BeingWorld scan the neighbours and note
 * enemies, then picks, in order, an attack, a meal, breeding for farmers, or a move for the other
 * missions. reinit must run before any creature is born, because it creates the static world and
 * the Beings list that init, makeTurn and the death handler use. The static world, Beings,
 * bossHandle and currentNumber are shared by every instance.
 */
package quametix.beings.glot;

import java.util.ArrayList;
import java.util.List;

import quametix.bi.Being;
import quametix.bi.BeingInterface;
import quametix.bi.BeingParams;
import quametix.bi.Constants;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.Location;
import quametix.bi.PointInfo;
import quametix.bi.UserGameInfo;
import quametix.util.Util;

public class GlotBeing implements Being {


    public BeingInterface BI;

    // ВРЕМЕННЫЕ
    public GlotBeing ME;
    public Integer Enemy;
    public boolean Eat;
    public MessionEnum mession;
    public Location HomeLocation;   // точка к которой он приписан
    public SimplePointInfo colony;  // обьект к которому  он приписан
    /**
     * Taken from the first creature initialised after reinit; seeEnemy skips entities whose owner
     * matches it, so only foreign ones count as enemies.
     */
    static Object bossHandle = null;

    // PARAMS
    // из организма
    float  M;               // Масса свойство
    float S;
    /**
     * Shared by all instances and null until reinit runs.
     */
    static BeingWorld world;
    static List<GlotBeing> Beings;

    // ВНЕРНЯИЕ ПАРАМЕТУ
    private Location bornLocation;
    private float E_min;        // мин энергии для выполнения действий
    private float E_mustEat;    // голоден
    private float E_minEat;     // теоретически есть место чтобы съесть
    private int ownNumber;      // его номер
    private int turnOfBorn;
    private int countBeing;


    private Integer id;

    static int currentNumber = 0;





    @Override
    synchronized public Event makeTurn(BeingInterface bi) {
        Event event = null;

        this.BI = bi;
        ME = this;
        PointInfo best = world.lookAround(this);

        PointInfo cur = BI.getPointInfo(this);
        float energy = BI.getEnergy(this);
        float wealth = 0;
        Location loc = cur.getLocation();
        SimplePointInfo myColony = null;
        // Read under the map's lock because other creatures add points to it during their own
        // turns.
        synchronized (world.livingLocations) { myColony = world.livingLocations.get(loc); }
        if (myColony != null) {
            wealth = myColony.Count;
            this.Eat = true;
        }

        float growth = cur.getGrowthRate(this);
        // An attack needs a known enemy, energy above 40% of mass and a growing point; with M=10,
        // energy 5 passes the 4 threshold.
        if (Enemy != null && energy > 0.4 * M && growth > 0) {
            return new Event(EventKind.ACTION_ATTACK, Enemy);
        }
        // Eats when energy is under 90% of mass and the point is worth it; the amount refills
        // energy to M, e.g. M=10 and energy 7 asks for 3.
        if (energy < 0.9 * M &&
            (growth < wealth || wealth >= 0.1f*M ) && Eat) {
            return new Event(EventKind.ACTION_EAT, M - energy);
        }

        switch (mession) {

            case GLOT_FARMER:
                // Farmers breed only above 85% of mass, so with M=10 energy must exceed 8.5.
                if (event == null && energy > (BeingConsts.ENERGY_BORN_RATIO*M) )
                    event = maybeBorn(this);
                break;

            default:
                // A richer, unclaimed neighbour wins first; otherwise the creature explores while
                // cells remain, and once the map is fully explored it heads to an assigned home.
                if  (best != null) {
                    float count = best.getCount(this);
                    if (count > wealth) {
                        event = world.goToLocation(best.getLocation(), this);
                    }
                }
                if (event == null && ! world.isExplored())
                    event = world.goToNewLocation(this);
                if (event == null && world.isExplored())
                    event = world.goToHomeLocation(this);
                break;
        }
        return event;
    }


    /**
     * The child starts with base mass and the FREE mission; its init may promote it to farmer if
     * it is born on a point with room.
     */
    private Event maybeBorn(GlotBeing b) {
        BeingParams bp = new BeingParams(BeingConsts.MASS_BASE, BeingConsts.STRAT_BASE );
        bp.parameter = MessionEnum.GLOT_FREE;
        return new Event(EventKind.ACTION_BORN, bp);
    }

    @Override
    synchronized public void processEvent(BeingInterface bi, Event e) {
        this.BI = bi;
        ME = this;
        switch(e.kind()) {

            case BEING_BORN:
                // Sets mass, mission and thresholds, so this event has to reach the creature
                // before makeTurn relies on them.
                init(bi, bi.getId(this), (BeingParams) e.param());
                break;

            case BEING_DEAD:
                bi.log(this, "dead " + turnOfBorn + " - " + mession);
                synchronized (Beings) {
                    // Removed under the list's lock because other creatures may be registering at
                    // the same time.
                    Beings.remove(this);
                }
                break;

            case BEING_ATTACKED:
                bi.log(this, "attacked by " + e.sender() + " of " + bi.getOwner(this, e.sender()) +  " damage: "+ e.param());
                break;


            case BEING_ENERGY_GIVEN:
                bi.log(this, "got " + e.param() + " energy from " + e.sender());
                break;

            default:
                break;
        }
    }


    @Override
    public String getName() {
        return "Glot";
    }

    @Override
    public void reinit(UserGameInfo ugi) {
        // Clearing the handle lets the first creature of the new game capture its owner again.
        bossHandle = null;
        world = new BeingWorld(Constants.getHeight(), Constants.getWidth());
        Beings = new ArrayList<GlotBeing>();
        Util.log("DM: game " + ugi.kind + " maxTurns=" + ugi.maxTurns);
    }

    @Override
    public BeingParams getParams() {
        // Creatures created from these params start as farmers with the base mass.
        BeingParams bp = new BeingParams(BeingConsts.MASS_BASE, BeingConsts.STRAT_BASE );
        bp.parameter = MessionEnum.GLOT_FARMER;
        return bp;
    }

    @Override
    public String getOwnerName() {
        return "owner_one";
    }


    private void init(BeingInterface bi, Integer id, BeingParams bp) {
        this.Enemy = null;
        this.colony = null;

        this.id = id;
        this.M = bp.M;
        this.S = bp.S;
        this.mession = (MessionEnum)bp.parameter;

        // Thresholds scale with mass; for M=10 they are 4, 9 and 1.
        this.E_min = 4.0f * M * 0.1f;
        this.E_mustEat = 0.9f * M;
        this.E_minEat = 0.1f * M;

        this.bornLocation = bi.getPointInfo(this).getLocation();

        if (bossHandle == null) {
            bossHandle = bi.getOwner(this, id);
        }

        synchronized (Beings) {
            Beings.add(this);
        }
        currentNumber++;
        ownNumber = currentNumber;
        turnOfBorn = bi.getTurnsCount();
        // The capacity check runs first, and whenever it passes it books bp.M on the point,
        // whatever the mission is.
        if (world.isForFarming(bornLocation, bp.M) && mession == MessionEnum.GLOT_FREE) mession= MessionEnum.GLOT_FARMER;
    }

    private String getThisInfo(BeingInterface bi) {
        // Builds a tag from the creation order and the age in turns.
        return "[n"+ownNumber + " a" + (bi.getTurnsCount()-turnOfBorn) + "]";
    }

    @Override
    public Integer getId() {
        return id;
    }

}
