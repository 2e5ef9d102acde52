/*
 * Checks GlotBeing's choices by running whole turns of GameHost on maps of a few cells, with each
 * test building its own map through play. Assertions read the host's record of each body's last
 * answer and energy, along with the static BeingWorld. Some tests set fields of the being, the
 * world or a body between turns to force a case, or call world methods directly. turn() captures
 * what a turn prints so that log lines can be checked.
 */
package quametix.beings.glot;

import static org.junit.jupiter.api.Assertions.*;
import static quametix.bi.EventKind.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import quametix.bi.BeingParams;
import quametix.bi.Event;
import quametix.bi.GameHost;
import quametix.bi.Location;

/** Plays GlotBeing through the host stand-in of stubs/ on tiny maps. */
class GlotBeingTest {

    private GameHost host;

    /**
     * Each call builds a new host and starts a 10-turn game. start creates the player's body
     * first, so it is #1, and any x cells become #2 upward in reading order; the being's static
     * world and list are reset by its reinit.
     */
    private GlotBeing play(String... rows) throws Exception {
        host = new GameHost(List.of(rows));
        return (GlotBeing) host.start(GlotBeing.class.getName(), 10);
    }

    /**
     * Gives null for an id that never existed or whose body died, since the host removes spent
     * bodies from bodies.
     */
    private GameHost.Body body(int id) {
        return host.bodies.get(id);
    }

    /**
     * Rival bodies have no being, so this gives null for them.
     */
    private GlotBeing being(int id) {
        return (GlotBeing) body(id).being;
    }

    /** Plays one turn and returns what it printed. */
    private String turn() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped only around the host's turn and restored in finally, so a throwing
        // turn does not leave later output captured.
        System.setOut(new PrintStream(printed));
        try {
            host.turn();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    void player() throws Exception {
        GlotBeing g = play("@2 0 0", "0 0 0", "0 0 0");
        BeingParams bp = g.getParams();
        assertEquals("Glot", g.getName());
        assertEquals("owner_one", g.getOwnerName());
        assertEquals(List.of(10f, 3f, MessionEnum.GLOT_FARMER), List.of(bp.M, bp.S, bp.parameter));
    }

    @Test
    void reinitStartsFromNothingKnown() throws Exception {
        play("@2 0 0", "0 0 0", "0 0 0");
        host.turn();
        BeingWorld first = GlotBeing.world;
        play("@2 0 0", "0 0 0", "0 0 0");
        assertNotSame(first, GlotBeing.world);
        assertEquals(0, GlotBeing.world.explored);
        assertEquals(1, GlotBeing.Beings.size());
    }

    @Test
    void bornTakesIdAndRole() throws Exception {
        GlotBeing g = play("0 0 0", "0 @2 0", "0 0 0");
        assertEquals(1, g.getId());
        assertEquals(MessionEnum.GLOT_FARMER, g.mession);
        // With energy 10 on a growth-2 cell the first turn spawns a child, which takes id 2
        // because this map has no rivals.
        host.turn();
        assertEquals(2, being(2).getId());
        assertEquals(MessionEnum.GLOT_FARMER, being(2).mession);

        // Same layout but growth 0 on the home cell: here the child starts free instead of
        // farming.
        play("0 0 0", "0 @0 0", "0 0 0");
        host.turn();
        assertEquals(MessionEnum.GLOT_FREE, being(2).mession);
    }

    @Test
    void attacksRivalNeverOwnBeing() throws Exception {
        // Growth is 2 everywhere; #1 is at (1,1) and the rival #2 at (2,1), so they share no cell
        // until the test moves it.
        play("2 2 2", "2 @2 x2", "2 2 2");
        host.turn();                        // #1 spawns #3 on its cell
        host.turn();                        // only our beings there
        assertEquals(ACTION_EAT, body(1).last.kind());
        body(2).x = 1;                      // the rival steps onto that cell
        float before = body(2).energy;
        host.turn();
        assertEquals(new Event(ACTION_ATTACK, 2), body(1).last);
        // The rival loses the attack's 2 plus the 0.2 that every body pays at the end of a turn.
        assertEquals(before - 2.2f, body(2).energy, 1e-4);
    }

    @Test
    void hungryBeingEats() throws Exception {
        play("@2 0 0", "0 0 0", "0 0 0");
        // Stock starts at the cap of 1000 × 2 = 2000, so the 4 asked for is given in full: 6 + 4 −
        // 0.2 = 9.8.
        body(1).energy = 6;
        host.turn();
        assertEquals(new Event(ACTION_EAT, 4f), body(1).last);
        assertEquals(9.8f, body(1).energy, 1e-4);
    }

    @Test
    void farmerSpawns() throws Exception {
        play("@0 0 0", "0 0 0", "0 0 0");
        // With 8.7 energy on a growth-0 cell the farmer still spawns, and the host gives the child
        // the parent's owner.
        body(1).energy = 8.7f;
        host.turn();
        assertEquals(ACTION_BORN, body(1).last.kind());
        assertEquals(2, host.bodies.size());
        assertSame(body(1).owner, body(2).owner);
    }

    @Test
    void freeBeingClaimsColonyOrExplores() throws Exception {
        // #1 sits on a growth-0 cell at (1,1), next to a growth-2 cell at (2,1) that serves as the
        // colony.
        GlotBeing g = play("0 0 0", "0 @0 2", "0 0 0");
        g.mession = MessionEnum.GLOT_FREE;
        host.turn();
        Location colony = new Location(2, 1);
        assertEquals(new Event(ACTION_MOVE_TO, colony), body(1).last);
        assertEquals(MessionEnum.GLOT_FARMER, g.mession);
        assertEquals(colony, g.HomeLocation);
        assertSame(g, GlotBeing.world.livingLocations.get(colony).keeper);

        g.mession = MessionEnum.GLOT_FREE;  // a colony with a keeper is not claimed again
        g.HomeLocation = null;
        GlotBeing.world.goToLocation(colony, g);
        assertEquals(MessionEnum.GLOT_FREE, g.mession);
        assertNull(g.HomeLocation);

        // A 7×4 all-zero map with #1 at (3,2) has no colony, so a free being has to explore.
        g = play("0 0 0 0 0 0 0", "0 0 0 0 0 0 0", "0 0 0 @0 0 0 0", "0 0 0 0 0 0 0");
        g.mession = MessionEnum.GLOT_FREE;
        host.turn();
        assertEquals(ACTION_MOVE_TO, body(1).last.kind());
        assertFalse(GlotBeing.world.isExplored((Location) body(1).last.param()));
    }

    @Test
    void exploredWorldSendsFreeBeingHome() throws Exception {
        // (1,1) grows 4 and (1,0) grows 0.05; every other cell grows nothing.
        GlotBeing g = play("0 0.05 0", "0 @4 0", "0 0 0");
        g.mession = MessionEnum.GLOT_FREE;
        host.turn();                        // books 10 on the tactic point only, home there
        SimplePointInfo own = GlotBeing.world.livingLocations.get(new Location(1, 1));
        SimplePointInfo tail = GlotBeing.world.livingLocations.get(new Location(1, 0));
        assertEquals(new Event(ACTION_MOVE_TO, own.loc), body(1).last);
        assertEquals(own.loc, g.HomeLocation);
        assertEquals(0, tail.CurMass);
        assertTrue(own.isTacticPoint(25));  // 10 + 25 of StratMass 40
        assertFalse(own.isTacticPoint(10));
        assertEquals(35, own.CurMass);

        g.HomeLocation = null;              // no tactic point has room: the tail, 0.05, takes it
        GlotBeing.world.goToHomeLocation(g);
        assertEquals(tail.loc, g.HomeLocation);
        assertEquals(10, tail.CurMass);
        tail.CurMass = 45;                  // the tail is too full now: dropped for good
        g.HomeLocation = null;
        GlotBeing.world.goToHomeLocation(g);
        assertEquals(own.loc, g.HomeLocation);
        // Once the tail is reset to empty it is still passed over, which shows that the drop
        // lasts.
        tail.CurMass = 0;
        g.HomeLocation = null;
        GlotBeing.world.goToHomeLocation(g);
        assertEquals(own.loc, g.HomeLocation);

        // On an all-zero map a free being stays idle, which the host records as a null last event.
        play("0 0 0", "0 @0 0", "0 0 0").mession = MessionEnum.GLOT_FREE;
        host.turn();
        assertNull(body(1).last);
    }

    @Test
    void deathLeavesListOtherNoticesOnlyLogged() throws Exception {
        GlotBeing g = play("@0 x2 0", "0 0 0", "0 0 0");
        // Spawning gives the child half of #1's 10. The host's log prefixes the turn and id, so #3
        // reports 5.0 from sender 1.
        assertTrue(turn().contains("t1 #3 got 5.0 energy from 1"));
        body(2).x = 0;                      // the rival steps onto our cell
        // The rival attacks the first other-owner body on its cell, #1, and the being only logs
        // the 2 damage: its role and the list stay unchanged.
        assertTrue(turn().contains("t2 #1 attacked by 2 of rival damage: 2.0"));
        assertEquals(MessionEnum.GLOT_FARMER, g.mession);
        assertEquals(2, GlotBeing.Beings.size());

        // 0.1 is below the 0.2 paid at the end of each turn, so #1 cannot live past this turn.
        body(1).energy = 0.1f;
        assertTrue(turn().contains("#1 dead"));
        assertFalse(GlotBeing.Beings.contains(g));
    }

    @Test
    void worldQueuesWrapsAndClaims() throws Exception {
        String[] rows = new String[9];
        Arrays.fill(rows, "0 ".repeat(9));
        rows[0] = "@" + rows[0];
        GlotBeing g = play(rows);           // at (0,0)
        BeingWorld w = GlotBeing.world;
        assertEquals(new Location(6, 0), w.getNewLocation(g));
        for (int[] column : w.map) Arrays.fill(column, 3);
        Location a = new Location(8, 8);
        w.updateLocation(a);
        assertNull(w.getNewLocation(g));    // seen cells are not queued
        w.map[8][8] = 0;
        // The same cell is passed twice, and the checks below show it is queued only once.
        w.updateLocation(List.of(a, a));
        assertEquals(a, w.getNewLocation(g));
        // #1's neighbours wrap around the edges: (0−1, 0−1) becomes (8,8) by floorMod, so this
        // visit reaches a.
        w.updatePoint(host.getNeighbourInfo(g), g);
        assertNull(w.getNewLocation(g));    // queued once, so the visit empties the queue

        // Measured as the larger wrapped axis distance, near is max(1, 1) = 1 from target and far
        // is max(2, 3) = 3.
        Location near = new Location(1, 8), far = new Location(4, 4), target = new Location(2, 7);
        for (Location l : List.of(near, far, target)) w.map[l.x()][l.y()] = 0;
        w.updateLocation(List.of(near, far));
        w.goToLocation(target, g);          // drops the queued cells within 1 of it
        assertEquals(far, w.getNewLocation(g));
    }
}
