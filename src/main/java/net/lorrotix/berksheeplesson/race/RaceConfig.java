/*
 * Holds the full set of race rules as one immutable record and carries it between memory, world
 * saves and the network. Changes go through the with-methods, each of which copies every component
 * into the private Builder, overwrites one, and builds a fresh record, so a config already held
 * never changes. The Bounds constants give each number a legal range, and sanitised() applies them
 * all at once. The with-methods, load and decode all take values unclamped. save and load map the
 * record to named NBT keys with fallbacks for absent keys, while encode and decode move the same
 * components as a fixed positional sequence.
 */
package net.lorrotix.berksheeplesson.race;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.LauncherAmmo;
import net.lorrotix.berksheeplesson.block.entity.SheepLauncherBlockEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Every rules knob for a race, as one immutable value.
 */
public record RaceConfig(
        int pointsPerSheep,
        boolean randomLauncherAim,
        boolean randomLauncherChoice,
        int launcherProximity,
        boolean positionPoints,
        RaceStart start,
        int startDelay,
        int raceSeconds,
        int teamLength,
        boolean friendlyFire,
        int pointsStep,
        boolean negativePoints,
        boolean mountsShareRules,
        boolean launchersPull,
        boolean sheepReturn,
        int placesShown,
        int minTension,
        RaceMode mode,
        int laps,
        int passRange,
        DeathrunEnd deathrunEnd,
        int gatePoints,
        int gatePlacePoints,
        int gatePlaceStep,
        int gateTeamPoints,
        boolean reloadOnLap,
        int reloadRange,
        boolean launcherAmmo,
        boolean trapMunitions,
        int sheepWeight,
        int potionWeight,
        int explosiveWeight,
        int fireChargeWeight,
        int reloadCooldown,
        int batonReturn,
        boolean hardcoreWatchers,
        int checkpointLoss,
        int capturesToWin,
        boolean soloFlags,
        boolean soloBases,
        int flagImmunity,
        int leadFlagBonus,
        int runnerUpFlagBonus,
        boolean flagHomeOnDeath,
        RaceWeather weather,
        RaceTime time,
        boolean keepDroppedPoints,
        boolean contactFuse,
        boolean targetSheepScore,
        int targetPoints,
        int boulderWeight,
        int flameBallWeight,
        boolean munitionDestruction,
        boolean randomSheepValues,
        int randomValueMin,
        int randomValueMax,
        boolean blackSheepFinalLap,
        boolean aimAtRacers) {

    // Arguments follow the record header order exactly, so a new component needs its default
    // inserted at the matching position here. In this baseline a race runs 300 seconds after a
    // 10-second delay, and gate scoring is off because all three gate rates are 0. Sheep are the
    // only draw with a non-zero weight, and random sheep values would roll between 1 and 10. load
    // returns this same instance for a null or empty tag and borrows its fields for absent keys.
    public static final RaceConfig DEFAULT = new RaceConfig(
            1, false, false, 16, true, RaceStart.PRESENT, 10, 300, 1,
            false, 1, false, true, true, true, 3, 10,
            RaceMode.RACE, 3, 5, DeathrunEnd.DIES,
            0, 0, 1, 0, false, 64,
            false, false, 1, 0, 0, 0, 0, 10, false,
            0, 3, true, true, 3, 0, 0, true,
            RaceWeather.REAL, RaceTime.REAL, false, true, true, 1, 0, 0, false,
            false, 1, 10, false, false);

    /**
     * The inclusive legal range of one numeric rule.
     */
    public record Bounds(int min, int max) {
        /** {@code value} pinned into the legal range. */
        public int clamp(int value) {
            // Mth.clamp returns min for anything below and max for anything above, e.g.
            // PROXIMITY.clamp(0) gives 1 and PROXIMITY.clamp(300) gives 256; values already inside
            // pass through unchanged.
            return Mth.clamp(value, min, max);
        }

        /** Digits in the largest legal value. */
        public int digits() {
            // Counted from the decimal string of max, so SECONDS (max 9999) gives 4 and
            // TEAM_LENGTH (max 3) gives 1, while TENSION gives whatever the launcher spec's
            // ceiling has.
            return Integer.toString(max).length();
        }
    }

    // Every tunable number's range, declared once.

    public static final Bounds POINTS = new Bounds(0, 999);
    // Starts at 1, so sanitised() never leaves launcherProximity at zero or below.
    public static final Bounds PROXIMITY = new Bounds(1, 256);
    // The floor of 0 matters because timed() treats raceSeconds of 0 as no limit; the ceiling of
    // 9999 reads as 166:39 through clock().
    public static final Bounds SECONDS = new Bounds(0, 9999);
    public static final Bounds DELAY = new Bounds(0, 999);
    public static final Bounds CHECKPOINT_LOSS = new Bounds(0, 99);
    // Starts at 1, so a zero capture target cannot survive sanitised().
    public static final Bounds CAPTURES = new Bounds(1, 99);
    public static final Bounds FLAG_IMMUNITY = new Bounds(0, 99);
    // Shared by leadFlagBonus and runnerUpFlagBonus in sanitised().
    public static final Bounds FLAG_BONUS = new Bounds(0, 999);
    // The narrowest range here; sanitised() pins teamLength to 1, 2 or 3.
    public static final Bounds TEAM_LENGTH = new Bounds(1, 3);
    // Shared in sanitised() by sheepWeight and the five other draw weights that weightOf reads.
    public static final Bounds WEIGHT = new Bounds(0, 100);
    // Shared by pointsStep and gatePlaceStep, so both per-place steps cap at 99.
    public static final Bounds STEP = new Bounds(0, 99);
    public static final Bounds PLACES = new Bounds(1, 99);
    // Read from the launcher spec when this record's statics initialise, so the tension ceiling
    // follows that spec rather than a number kept in this file.
    public static final Bounds TENSION =
            new Bounds(0, SheepLauncherBlockEntity.LAUNCHER_SPEC.maxTension());
    // Its floor of 1 matches the floor lapsRequired() applies by itself to unsanitised configs.
    public static final Bounds LAPS = new Bounds(1, 99);
    // Used for gatePoints, gatePlacePoints and gateTeamPoints alike.
    public static final Bounds GATE_POINTS = new Bounds(0, 999);
    public static final Bounds RELOAD_RANGE = new Bounds(0, 512);
    public static final Bounds COOLDOWN = new Bounds(0, 300);
    public static final Bounds BATON_RETURN = new Bounds(0, 120);
    // Starts at 1 so passRange is never zero after sanitising.
    public static final Bounds PASS = new Bounds(1, 64);
    public static final Bounds TARGET_POINTS = new Bounds(0, 999);
    // Bounds both ends of the random sheep value range, once in sanitised() and again inside
    // randomValueRange().
    public static final Bounds SHEEP_WORTH = new Bounds(0, 999);

    /**
     * The points a place is worth: stepping down per place, held at zero unless
     * {@link #negativePoints} is set.
     */
    public int pointsForPlace(int place, int fieldSize) {
        // Place 1 earns fieldSize and each later place earns pointsStep less, e.g. fieldSize 5 and
        // step 2 give 5, 3, 1, -1 for places 1 to 4; a step of 0 gives every place the full
        // fieldSize.
        int points = fieldSize - (place - 1) * pointsStep;
        // With negativePoints off the -1 in that example becomes 0; with it on, the fourth racer
        // loses a point.
        return negativePoints ? points : Math.max(0, points);
    }

    /** What a gate pays: the flat gate rate, the place rate for where the racer came in, and
     *  {@link #gateTeamPoints} for whoever was first through. */
    public int pointsForGate(int place, boolean first) {
        // Three parts add up: the flat rate paid to every racer through the gate, a place rate
        // that shrinks per place, and a bonus only when first is true.
        int points = gatePoints;
        // The place part is floored at 0 on its own, whatever negativePoints says; e.g.
        // gatePlacePoints 10 and step 3 give 10 - 6 = 4 at place 3, while place 5 would give -2
        // and so 0.
        points += Math.max(0, gatePlacePoints - (place - 1) * gatePlaceStep);
        // With gatePoints 2 the place-3 example totals 6, or 6 + gateTeamPoints when the racer was
        // first.
        if (first) points += gateTeamPoints;
        return points;
    }

    /** Whether any source of gate points is set. */
    public boolean gatesPay() {
        // Only positive rates count, so with all three at 0, as in DEFAULT, this reports false.
        return gatePoints > 0 || gatePlacePoints > 0 || gateTeamPoints > 0;
    }

    /**
     * How many laps a racer has to finish: 1 outside a lapped race, and at least 1 inside one.
     */
    public int lapsRequired() {
        // laps counts only in LAPPED mode; the max turns an unsanitised laps of 0 or below into 1.
        return mode == RaceMode.LAPPED ? Math.max(1, laps) : 1;
    }

    /**
     * A mutable copy of this config.
     */
    private Builder edit() {
        // Every with-method and sanitised() start here, so the record itself is never altered; the
        // Builder is a throwaway working copy.
        return new Builder(this);
    }

    // Mirrors the record's components one for one. A new component needs a field here, a line in
    // the copy constructor and a slot in build() at its header position, or build() fails to
    // compile or hands values to the wrong parameters.
    private static final class Builder {
        /**
         * These fields have no defaults of their own; the constructor fills each one from the
         * source config.
         */
        private int pointsPerSheep;
        private boolean randomLauncherAim;
        private boolean randomLauncherChoice;
        private int launcherProximity;
        private boolean positionPoints;
        private RaceStart start;
        private int startDelay;
        private int raceSeconds;
        private int teamLength;
        private boolean friendlyFire;
        private int pointsStep;
        private boolean negativePoints;
        private boolean mountsShareRules;
        private boolean launchersPull;
        private boolean sheepReturn;
        private int placesShown;
        private int minTension;
        private RaceMode mode;
        private int laps;
        private int passRange;
        private DeathrunEnd deathrunEnd;
        private int gatePoints;
        private int gatePlacePoints;
        private int gatePlaceStep;
        private int gateTeamPoints;
        private boolean reloadOnLap;
        private int reloadRange;
        private boolean launcherAmmo;
        private boolean trapMunitions;
        private int sheepWeight;
        private int potionWeight;
        private int explosiveWeight;
        private int fireChargeWeight;
        private int reloadCooldown;
        private int batonReturn;
        private boolean hardcoreWatchers;
        private int checkpointLoss;
        private int capturesToWin;
        private boolean soloFlags;
        private boolean soloBases;
        private int flagImmunity;
        private int leadFlagBonus;
        private int runnerUpFlagBonus;
        private boolean flagHomeOnDeath;
        private RaceWeather weather;
        private RaceTime time;
        private boolean keepDroppedPoints;
        private boolean contactFuse;
        private boolean targetSheepScore;
        private int targetPoints;
        private int boulderWeight;
        private int flameBallWeight;
        private boolean munitionDestruction;
        private boolean randomSheepValues;
        private int randomValueMin;
        private int randomValueMax;
        private boolean blackSheepFinalLap;
        private boolean aimAtRacers;

        /**
         * Copies each component verbatim with no clamping, so an out-of-range value in the source
         * stays out of range in every derived config until sanitised() runs.
         */
        private Builder(RaceConfig from) {
            this.pointsPerSheep = from.pointsPerSheep;
            this.randomLauncherAim = from.randomLauncherAim;
            this.randomLauncherChoice = from.randomLauncherChoice;
            this.launcherProximity = from.launcherProximity;
            this.positionPoints = from.positionPoints;
            this.start = from.start;
            this.startDelay = from.startDelay;
            this.raceSeconds = from.raceSeconds;
            this.teamLength = from.teamLength;
            this.friendlyFire = from.friendlyFire;
            this.pointsStep = from.pointsStep;
            this.negativePoints = from.negativePoints;
            this.mountsShareRules = from.mountsShareRules;
            this.launchersPull = from.launchersPull;
            this.sheepReturn = from.sheepReturn;
            this.placesShown = from.placesShown;
            this.minTension = from.minTension;
            this.mode = from.mode;
            this.laps = from.laps;
            this.passRange = from.passRange;
            this.deathrunEnd = from.deathrunEnd;
            this.gatePoints = from.gatePoints;
            this.gatePlacePoints = from.gatePlacePoints;
            this.gatePlaceStep = from.gatePlaceStep;
            this.gateTeamPoints = from.gateTeamPoints;
            this.reloadOnLap = from.reloadOnLap;
            this.reloadRange = from.reloadRange;
            this.launcherAmmo = from.launcherAmmo;
            this.trapMunitions = from.trapMunitions;
            this.sheepWeight = from.sheepWeight;
            this.potionWeight = from.potionWeight;
            this.explosiveWeight = from.explosiveWeight;
            this.fireChargeWeight = from.fireChargeWeight;
            this.reloadCooldown = from.reloadCooldown;
            this.batonReturn = from.batonReturn;
            this.hardcoreWatchers = from.hardcoreWatchers;
            this.checkpointLoss = from.checkpointLoss;
            this.capturesToWin = from.capturesToWin;
            this.soloFlags = from.soloFlags;
            this.soloBases = from.soloBases;
            this.flagImmunity = from.flagImmunity;
            this.leadFlagBonus = from.leadFlagBonus;
            this.runnerUpFlagBonus = from.runnerUpFlagBonus;
            this.flagHomeOnDeath = from.flagHomeOnDeath;
            this.weather = from.weather;
            this.time = from.time;
            this.keepDroppedPoints = from.keepDroppedPoints;
            this.contactFuse = from.contactFuse;
            this.targetSheepScore = from.targetSheepScore;
            this.targetPoints = from.targetPoints;
            this.boulderWeight = from.boulderWeight;
            this.flameBallWeight = from.flameBallWeight;
            this.munitionDestruction = from.munitionDestruction;
            this.randomSheepValues = from.randomSheepValues;
            this.randomValueMin = from.randomValueMin;
            this.randomValueMax = from.randomValueMax;
            this.blackSheepFinalLap = from.blackSheepFinalLap;
            this.aimAtRacers = from.aimAtRacers;
        }

        private RaceConfig build() {
            // Arguments are positional in header order, and neighbouring components of the same
            // type, such as the run of weight ints, would swap silently if reordered here.
            return new RaceConfig(pointsPerSheep, randomLauncherAim, randomLauncherChoice,
                    launcherProximity, positionPoints, start, startDelay, raceSeconds, teamLength,
                    friendlyFire, pointsStep, negativePoints, mountsShareRules, launchersPull,
                    sheepReturn, placesShown, minTension, mode, laps, passRange, deathrunEnd,
                    gatePoints, gatePlacePoints, gatePlaceStep, gateTeamPoints, reloadOnLap,
                    reloadRange, launcherAmmo, trapMunitions, sheepWeight, potionWeight,
                    explosiveWeight, fireChargeWeight, reloadCooldown, batonReturn,
                    hardcoreWatchers, checkpointLoss, capturesToWin, soloFlags, soloBases,
                    flagImmunity, leadFlagBonus, runnerUpFlagBonus, flagHomeOnDeath, weather,
                    time, keepDroppedPoints, contactFuse, targetSheepScore, targetPoints,
                    boulderWeight, flameBallWeight, munitionDestruction,
                    randomSheepValues, randomValueMin, randomValueMax,
                    blackSheepFinalLap, aimAtRacers);
        }
    }

    // Each with-method copies the whole config, replaces one component and returns a new record;
    // the receiver is left as it was, and the new value is stored unclamped.
    public RaceConfig withPointsPerSheep(int v) { Builder b = edit(); b.pointsPerSheep = v; return b.build(); }
    public RaceConfig withRandomLauncherAim(boolean v) { Builder b = edit(); b.randomLauncherAim = v; return b.build(); }
    public RaceConfig withRandomLauncherChoice(boolean v) { Builder b = edit(); b.randomLauncherChoice = v; return b.build(); }
    public RaceConfig withLauncherProximity(int v) { Builder b = edit(); b.launcherProximity = v; return b.build(); }
    public RaceConfig withPositionPoints(boolean v) { Builder b = edit(); b.positionPoints = v; return b.build(); }
    public RaceConfig withStart(RaceStart v) { Builder b = edit(); b.start = v; return b.build(); }
    public RaceConfig withStartDelay(int v) { Builder b = edit(); b.startDelay = v; return b.build(); }
    // Setting 0 makes timed() report false.
    public RaceConfig withRaceSeconds(int v) { Builder b = edit(); b.raceSeconds = v; return b.build(); }
    public RaceConfig withTeamLength(int v) { Builder b = edit(); b.teamLength = v; return b.build(); }
    public RaceConfig withFriendlyFire(boolean v) { Builder b = edit(); b.friendlyFire = v; return b.build(); }
    public RaceConfig withPointsStep(int v) { Builder b = edit(); b.pointsStep = v; return b.build(); }
    public RaceConfig withNegativePoints(boolean v) { Builder b = edit(); b.negativePoints = v; return b.build(); }
    public RaceConfig withMountsShareRules(boolean v) { Builder b = edit(); b.mountsShareRules = v; return b.build(); }
    public RaceConfig withLaunchersPull(boolean v) { Builder b = edit(); b.launchersPull = v; return b.build(); }
    public RaceConfig withSheepReturn(boolean v) { Builder b = edit(); b.sheepReturn = v; return b.build(); }
    public RaceConfig withPlacesShown(int v) { Builder b = edit(); b.placesShown = v; return b.build(); }
    // Not checked against TENSION here; a value above the launcher ceiling stays until sanitised()
    // pins it.
    public RaceConfig withMinTension(int v) { Builder b = edit(); b.minTension = v; return b.build(); }
    // Changing mode alone can change lapsRequired(), since laps only counts in LAPPED mode.
    public RaceConfig withMode(RaceMode v) { Builder b = edit(); b.mode = v; return b.build(); }
    public RaceConfig withLaps(int v) { Builder b = edit(); b.laps = v; return b.build(); }
    public RaceConfig withPassRange(int v) { Builder b = edit(); b.passRange = v; return b.build(); }
    // Setting any of the three gate rates above 0 turns gatesPay() true.
    public RaceConfig withGatePoints(int v) { Builder b = edit(); b.gatePoints = v; return b.build(); }
    public RaceConfig withGatePlacePoints(int v) { Builder b = edit(); b.gatePlacePoints = v; return b.build(); }
    public RaceConfig withGatePlaceStep(int v) { Builder b = edit(); b.gatePlaceStep = v; return b.build(); }
    public RaceConfig withGateTeamPoints(int v) { Builder b = edit(); b.gateTeamPoints = v; return b.build(); }
    public RaceConfig withLauncherAmmo(boolean v) { Builder b = edit(); b.launcherAmmo = v; return b.build(); }
    public RaceConfig withTrapMunitions(boolean v) { Builder b = edit(); b.trapMunitions = v; return b.build(); }
    // This is the value weightOf(null) returns.
    public RaceConfig withSheepWeight(int v) { Builder b = edit(); b.sheepWeight = v; return b.build(); }
    public RaceConfig withPotionWeight(int v) { Builder b = edit(); b.potionWeight = v; return b.build(); }
    public RaceConfig withExplosiveWeight(int v) { Builder b = edit(); b.explosiveWeight = v; return b.build(); }
    public RaceConfig withFireChargeWeight(int v) { Builder b = edit(); b.fireChargeWeight = v; return b.build(); }

    /** The draw weight of an ammo kind; {@code null} stands for a sheep. */
    public int weightOf(@Nullable LauncherAmmo kind) {
        // A null kind stands for a sheep, so sheep draws use sheepWeight.
        if (kind == null) return sheepWeight;
        // A switch expression over the enum without a default, so adding a LauncherAmmo constant
        // stops this compiling until that constant is given a weight.
        return switch (kind) {
            // TNT and DRAGON_SCALE share one knob and cannot be weighted apart.
            case TNT, DRAGON_SCALE -> explosiveWeight;
            // POTION_BOMB and PAINT_BOMB likewise share potionWeight.
            case POTION_BOMB, PAINT_BOMB -> potionWeight;
            case FIRE_CHARGE -> fireChargeWeight;
            case BOULDER -> boulderWeight;
            case FLAME_BALL -> flameBallWeight;
        };
    }
    public RaceConfig withBoulderWeight(int v) { Builder b = edit(); b.boulderWeight = v; return b.build(); }
    public RaceConfig withFlameBallWeight(int v) { Builder b = edit(); b.flameBallWeight = v; return b.build(); }
    public RaceConfig withMunitionDestruction(boolean v) { Builder b = edit(); b.munitionDestruction = v; return b.build(); }
    public RaceConfig withRandomSheepValues(boolean v) { Builder b = edit(); b.randomSheepValues = v; return b.build(); }
    // Min and max may be set in either order; randomValueRange() sorts them when read.
    public RaceConfig withRandomValueMin(int v) { Builder b = edit(); b.randomValueMin = v; return b.build(); }
    public RaceConfig withRandomValueMax(int v) { Builder b = edit(); b.randomValueMax = v; return b.build(); }

    /** The {min, max} a random sheep value rolls between, clamped and put in order. */
    public int[] randomValueRange() {
        // Clamped before comparing, so a stored -5 counts as 0 and a stored 2000 as 999.
        int low = SHEEP_WORTH.clamp(randomValueMin);
        int high = SHEEP_WORTH.clamp(randomValueMax);
        // A reversed pair is swapped, e.g. min 20 and max 5 yield {5, 20}, and equal ends yield a
        // one-value range such as {7, 7}; a new array is built on each call.
        return low <= high ? new int[] {low, high} : new int[] {high, low};
    }
    public RaceConfig withBlackSheepFinalLap(boolean v) { Builder b = edit(); b.blackSheepFinalLap = v; return b.build(); }
    public RaceConfig withAimAtRacers(boolean v) { Builder b = edit(); b.aimAtRacers = v; return b.build(); }
    public RaceConfig withReloadCooldown(int v) { Builder b = edit(); b.reloadCooldown = v; return b.build(); }
    public RaceConfig withBatonReturn(int v) { Builder b = edit(); b.batonReturn = v; return b.build(); }
    public RaceConfig withHardcoreWatchers(boolean v) { Builder b = edit(); b.hardcoreWatchers = v; return b.build(); }
    public RaceConfig withCheckpointLoss(int v) { Builder b = edit(); b.checkpointLoss = v; return b.build(); }
    public RaceConfig withCapturesToWin(int v) { Builder b = edit(); b.capturesToWin = v; return b.build(); }
    public RaceConfig withSoloFlags(boolean v) { Builder b = edit(); b.soloFlags = v; return b.build(); }
    public RaceConfig withSoloBases(boolean v) { Builder b = edit(); b.soloBases = v; return b.build(); }
    public RaceConfig withFlagImmunity(int v) { Builder b = edit(); b.flagImmunity = v; return b.build(); }
    public RaceConfig withLeadFlagBonus(int v) { Builder b = edit(); b.leadFlagBonus = v; return b.build(); }
    public RaceConfig withRunnerUpFlagBonus(int v) { Builder b = edit(); b.runnerUpFlagBonus = v; return b.build(); }
    public RaceConfig withFlagHomeOnDeath(boolean v) { Builder b = edit(); b.flagHomeOnDeath = v; return b.build(); }
    public RaceConfig withKeepDroppedPoints(boolean v) { Builder b = edit(); b.keepDroppedPoints = v; return b.build(); }
    public RaceConfig withContactFuse(boolean v) { Builder b = edit(); b.contactFuse = v; return b.build(); }
    public RaceConfig withTargetSheepScore(boolean v) { Builder b = edit(); b.targetSheepScore = v; return b.build(); }
    // TARGET_POINTS starts at 0, so a target of 0 survives sanitised().
    public RaceConfig withTargetPoints(int v) { Builder b = edit(); b.targetPoints = v; return b.build(); }
    public RaceConfig withWeather(RaceWeather v) { Builder b = edit(); b.weather = v; return b.build(); }
    public RaceConfig withTime(RaceTime v) { Builder b = edit(); b.time = v; return b.build(); }
    public RaceConfig withReloadOnLap(boolean v) { Builder b = edit(); b.reloadOnLap = v; return b.build(); }
    public RaceConfig withReloadRange(int v) { Builder b = edit(); b.reloadRange = v; return b.build(); }
    public RaceConfig withDeathrunEnd(DeathrunEnd v) { Builder b = edit(); b.deathrunEnd = v; return b.build(); }

    /**
     * Every numeric field pinned into its legal range.
     */
    public RaceConfig sanitised() {
        // Starts from a full copy, so booleans and enums carry over untouched and only int
        // components are rewritten.
        Builder b = edit();
        // Each int is pinned to its own Bounds, and several share one, e.g. the three gate rates
        // all use GATE_POINTS.
        b.pointsPerSheep = POINTS.clamp(pointsPerSheep);
        b.launcherProximity = PROXIMITY.clamp(launcherProximity);
        b.startDelay = DELAY.clamp(startDelay);
        b.raceSeconds = SECONDS.clamp(raceSeconds);
        b.checkpointLoss = CHECKPOINT_LOSS.clamp(checkpointLoss);
        b.capturesToWin = CAPTURES.clamp(capturesToWin);
        b.flagImmunity = FLAG_IMMUNITY.clamp(flagImmunity);
        b.leadFlagBonus = FLAG_BONUS.clamp(leadFlagBonus);
        b.runnerUpFlagBonus = FLAG_BONUS.clamp(runnerUpFlagBonus);
        b.teamLength = TEAM_LENGTH.clamp(teamLength);
        b.pointsStep = STEP.clamp(pointsStep);
        b.placesShown = PLACES.clamp(placesShown);
        // Its upper end comes from the launcher spec through TENSION.
        b.minTension = TENSION.clamp(minTension);
        b.laps = LAPS.clamp(laps);
        b.passRange = PASS.clamp(passRange);
        b.gatePoints = GATE_POINTS.clamp(gatePoints);
        b.gatePlacePoints = GATE_POINTS.clamp(gatePlacePoints);
        b.gatePlaceStep = STEP.clamp(gatePlaceStep);
        b.gateTeamPoints = GATE_POINTS.clamp(gateTeamPoints);
        b.reloadRange = RELOAD_RANGE.clamp(reloadRange);
        b.sheepWeight = WEIGHT.clamp(sheepWeight);
        b.potionWeight = WEIGHT.clamp(potionWeight);
        b.explosiveWeight = WEIGHT.clamp(explosiveWeight);
        b.fireChargeWeight = WEIGHT.clamp(fireChargeWeight);
        b.reloadCooldown = COOLDOWN.clamp(reloadCooldown);
        b.batonReturn = BATON_RETURN.clamp(batonReturn);
        b.targetPoints = TARGET_POINTS.clamp(targetPoints);
        b.boulderWeight = WEIGHT.clamp(boulderWeight);
        b.flameBallWeight = WEIGHT.clamp(flameBallWeight);
        // Min and max are clamped separately and not put in order; a reversed pair survives here
        // and is sorted only by randomValueRange().
        b.randomValueMin = SHEEP_WORTH.clamp(randomValueMin);
        b.randomValueMax = SHEEP_WORTH.clamp(randomValueMax);
        // A new record is returned even when nothing was out of range.
        return b.build();
    }

    /** Whether the race has a time limit. */
    public boolean timed() {
        // After sanitising, 0 is the only untimed value; an unsanitised negative also reads as
        // untimed.
        return raceSeconds > 0;
    }

    /** Seconds as an m:ss readout. */
    public static Component clock(int seconds) {
        // Whole minutes, then zero-padded seconds, e.g. 125 gives 2:05 and 59 gives 0:59; minutes
        // are not wrapped into hours, so 3600 reads 60:00.
        return Component.literal(String.format("%d:%02d", seconds / 60, seconds % 60));
    }

    // --- NBT ----------------------------------------------------------------------------------

    public CompoundTag save() {
        // Writes every component under a fixed key that load reads back, so renaming a key here
        // strands values already in saves.
        CompoundTag tag = new CompoundTag();
        tag.putInt("PointsPerSheep", pointsPerSheep);
        tag.putBoolean("RandomLauncherAim", randomLauncherAim);
        tag.putBoolean("RandomLauncherChoice", randomLauncherChoice);
        tag.putInt("LauncherProximity", launcherProximity);
        tag.putBoolean("PositionPoints", positionPoints);
        // Enums are stored by their getName() string rather than their ordinal, so saved data does
        // not depend on the order of enum constants, unlike the wire format.
        tag.putString("Start", start.getName());
        tag.putInt("StartDelay", startDelay);
        tag.putInt("RaceSeconds", raceSeconds);
        tag.putInt("TeamLength", teamLength);
        tag.putBoolean("FriendlyFire", friendlyFire);
        tag.putInt("PointsStep", pointsStep);
        tag.putBoolean("NegativePoints", negativePoints);
        tag.putBoolean("MountsShareRules", mountsShareRules);
        tag.putBoolean("LaunchersPull", launchersPull);
        tag.putBoolean("SheepReturn", sheepReturn);
        tag.putInt("PlacesShown", placesShown);
        tag.putInt("MinTension", minTension);
        tag.putString("Mode", mode.getName());
        tag.putInt("Laps", laps);
        tag.putInt("PassRange", passRange);
        tag.putString("DeathrunEnd", deathrunEnd.getName());
        tag.putInt("GatePoints", gatePoints);
        tag.putInt("GatePlacePoints", gatePlacePoints);
        tag.putInt("GatePlaceStep", gatePlaceStep);
        tag.putInt("GateTeamPoints", gateTeamPoints);
        tag.putBoolean("ReloadOnLap", reloadOnLap);
        tag.putInt("ReloadRange", reloadRange);
        tag.putBoolean("LauncherAmmo", launcherAmmo);
        tag.putBoolean("TrapMunitions", trapMunitions);
        tag.putInt("SheepWeight", sheepWeight);
        tag.putInt("PotionWeight", potionWeight);
        tag.putInt("ExplosiveWeight", explosiveWeight);
        tag.putInt("FireChargeWeight", fireChargeWeight);
        tag.putInt("ReloadCooldown", reloadCooldown);
        tag.putInt("BatonReturn", batonReturn);
        tag.putBoolean("HardcoreWatchers", hardcoreWatchers);
        tag.putInt("CheckpointLoss", checkpointLoss);
        tag.putInt("CapturesToWin", capturesToWin);
        tag.putBoolean("SoloFlags", soloFlags);
        tag.putBoolean("SoloBases", soloBases);
        tag.putInt("FlagImmunity", flagImmunity);
        tag.putInt("LeadFlagBonus", leadFlagBonus);
        tag.putInt("RunnerUpFlagBonus", runnerUpFlagBonus);
        tag.putBoolean("FlagHomeOnDeath", flagHomeOnDeath);
        tag.putString("Weather", weather.getName());
        // The time component is stored under RaceTime rather than Time, and load reads that same
        // key.
        tag.putString("RaceTime", time.getName());
        tag.putBoolean("KeepDroppedPoints", keepDroppedPoints);
        tag.putBoolean("ContactFuse", contactFuse);
        tag.putBoolean("TargetSheepScore", targetSheepScore);
        tag.putInt("TargetPoints", targetPoints);
        tag.putInt("BoulderWeight", boulderWeight);
        tag.putInt("FlameBallWeight", flameBallWeight);
        tag.putBoolean("MunitionDestruction", munitionDestruction);
        tag.putBoolean("RandomSheepValues", randomSheepValues);
        // Saved exactly as held, which may be reversed or out of range.
        tag.putInt("RandomValueMin", randomValueMin);
        tag.putInt("RandomValueMax", randomValueMax);
        tag.putBoolean("BlackSheepFinalLap", blackSheepFinalLap);
        tag.putBoolean("AimAtRacers", aimAtRacers);
        return tag;
    }

    // Values come back exactly as stored with no clamping; sanitised() is a separate step.
    public static RaceConfig load(CompoundTag tag) {
        // A null or empty tag yields the DEFAULT instance itself rather than a copy.
        if (tag == null || tag.isEmpty()) return DEFAULT;
        // Absent booleans whose default is true use !contains || get, because getBoolean alone
        // reports false for a missing key. Absent booleans defaulting to false and absent ints
        // defaulting to 0 rely on getBoolean and getInt returning false and 0, which match
        // DEFAULT. Weather and RaceTime go straight to byName with no contains check.
        return new RaceConfig(
                // Some keys missing from older saves fall back to the default value.
                tag.contains("PointsPerSheep") ? tag.getInt("PointsPerSheep") : DEFAULT.pointsPerSheep,
                tag.getBoolean("RandomLauncherAim"),
                tag.getBoolean("RandomLauncherChoice"),
                tag.contains("LauncherProximity") ? tag.getInt("LauncherProximity") : DEFAULT.launcherProximity,
                !tag.contains("PositionPoints") || tag.getBoolean("PositionPoints"),
                tag.contains("Start") ? RaceStart.byName(tag.getString("Start")) : DEFAULT.start,
                tag.contains("StartDelay") ? tag.getInt("StartDelay") : DEFAULT.startDelay,
                tag.contains("RaceSeconds") ? tag.getInt("RaceSeconds") : DEFAULT.raceSeconds,
                tag.contains("TeamLength") ? tag.getInt("TeamLength") : DEFAULT.teamLength,
                tag.getBoolean("FriendlyFire"),
                tag.contains("PointsStep") ? tag.getInt("PointsStep") : DEFAULT.pointsStep,
                tag.getBoolean("NegativePoints"),
                !tag.contains("MountsShareRules") || tag.getBoolean("MountsShareRules"),
                !tag.contains("LaunchersPull") || tag.getBoolean("LaunchersPull"),
                !tag.contains("SheepReturn") || tag.getBoolean("SheepReturn"),
                tag.contains("PlacesShown") ? tag.getInt("PlacesShown") : DEFAULT.placesShown,
                tag.contains("MinTension") ? tag.getInt("MinTension") : DEFAULT.minTension,
                tag.contains("Mode") ? RaceMode.byName(tag.getString("Mode")) : DEFAULT.mode,
                tag.contains("Laps") ? tag.getInt("Laps") : DEFAULT.laps,
                tag.contains("PassRange") ? tag.getInt("PassRange") : DEFAULT.passRange,
                tag.contains("DeathrunEnd") ? DeathrunEnd.byName(tag.getString("DeathrunEnd")) : DEFAULT.deathrunEnd,
                tag.getInt("GatePoints"),
                tag.getInt("GatePlacePoints"),
                tag.contains("GatePlaceStep") ? tag.getInt("GatePlaceStep") : DEFAULT.gatePlaceStep,
                tag.getInt("GateTeamPoints"),
                tag.getBoolean("ReloadOnLap"),
                tag.contains("ReloadRange") ? tag.getInt("ReloadRange") : DEFAULT.reloadRange,
                tag.getBoolean("LauncherAmmo"),
                tag.getBoolean("TrapMunitions"),
                tag.contains("SheepWeight") ? tag.getInt("SheepWeight") : DEFAULT.sheepWeight,
                tag.getInt("PotionWeight"),
                tag.getInt("ExplosiveWeight"),
                tag.getInt("FireChargeWeight"),
                tag.getInt("ReloadCooldown"),
                tag.contains("BatonReturn") ? tag.getInt("BatonReturn") : DEFAULT.batonReturn,
                tag.getBoolean("HardcoreWatchers"),
                tag.getInt("CheckpointLoss"),
                tag.contains("CapturesToWin") ? tag.getInt("CapturesToWin") : DEFAULT.capturesToWin,
                !tag.contains("SoloFlags") || tag.getBoolean("SoloFlags"),
                !tag.contains("SoloBases") || tag.getBoolean("SoloBases"),
                tag.contains("FlagImmunity") ? tag.getInt("FlagImmunity") : DEFAULT.flagImmunity,
                tag.getInt("LeadFlagBonus"),
                tag.getInt("RunnerUpFlagBonus"),
                !tag.contains("FlagHomeOnDeath") || tag.getBoolean("FlagHomeOnDeath"),
                RaceWeather.byName(tag.getString("Weather")),
                RaceTime.byName(tag.getString("RaceTime")),
                tag.getBoolean("KeepDroppedPoints"),
                !tag.contains("ContactFuse") || tag.getBoolean("ContactFuse"),
                !tag.contains("TargetSheepScore") || tag.getBoolean("TargetSheepScore"),
                tag.contains("TargetPoints") ? tag.getInt("TargetPoints") : DEFAULT.targetPoints,
                tag.getInt("BoulderWeight"),
                tag.getInt("FlameBallWeight"),
                tag.getBoolean("MunitionDestruction"),
                tag.getBoolean("RandomSheepValues"),
                tag.contains("RandomValueMin") ? tag.getInt("RandomValueMin") : DEFAULT.randomValueMin,
                tag.contains("RandomValueMax") ? tag.getInt("RandomValueMax") : DEFAULT.randomValueMax,
                tag.getBoolean("BlackSheepFinalLap"),
                tag.getBoolean("AimAtRacers"));
    }

    // --- wire ---------------------------------------------------------------------------------

    public void encode(FriendlyByteBuf buf) {
        // Writes the components in header order with no keys or length, and decode reads them back
        // by position, so the two methods must change together or every later field is misread.
        buf.writeVarInt(pointsPerSheep);
        buf.writeBoolean(randomLauncherAim);
        buf.writeBoolean(randomLauncherChoice);
        buf.writeVarInt(launcherProximity);
        buf.writeBoolean(positionPoints);
        // writeEnum sends the ordinal, so both ends need the same order of enum constants.
        buf.writeEnum(start);
        buf.writeVarInt(startDelay);
        buf.writeVarInt(raceSeconds);
        buf.writeVarInt(teamLength);
        buf.writeBoolean(friendlyFire);
        buf.writeVarInt(pointsStep);
        buf.writeBoolean(negativePoints);
        buf.writeBoolean(mountsShareRules);
        buf.writeBoolean(launchersPull);
        buf.writeBoolean(sheepReturn);
        buf.writeVarInt(placesShown);
        buf.writeVarInt(minTension);
        buf.writeEnum(mode);
        buf.writeVarInt(laps);
        buf.writeVarInt(passRange);
        buf.writeEnum(deathrunEnd);
        buf.writeVarInt(gatePoints);
        buf.writeVarInt(gatePlacePoints);
        buf.writeVarInt(gatePlaceStep);
        buf.writeVarInt(gateTeamPoints);
        buf.writeBoolean(reloadOnLap);
        buf.writeVarInt(reloadRange);
        buf.writeBoolean(launcherAmmo);
        buf.writeBoolean(trapMunitions);
        buf.writeVarInt(sheepWeight);
        buf.writeVarInt(potionWeight);
        buf.writeVarInt(explosiveWeight);
        buf.writeVarInt(fireChargeWeight);
        buf.writeVarInt(reloadCooldown);
        buf.writeVarInt(batonReturn);
        buf.writeBoolean(hardcoreWatchers);
        buf.writeVarInt(checkpointLoss);
        buf.writeVarInt(capturesToWin);
        buf.writeBoolean(soloFlags);
        buf.writeBoolean(soloBases);
        buf.writeVarInt(flagImmunity);
        buf.writeVarInt(leadFlagBonus);
        buf.writeVarInt(runnerUpFlagBonus);
        buf.writeBoolean(flagHomeOnDeath);
        buf.writeEnum(weather);
        buf.writeEnum(time);
        buf.writeBoolean(keepDroppedPoints);
        buf.writeBoolean(contactFuse);
        buf.writeBoolean(targetSheepScore);
        buf.writeVarInt(targetPoints);
        buf.writeVarInt(boulderWeight);
        buf.writeVarInt(flameBallWeight);
        buf.writeBoolean(munitionDestruction);
        buf.writeBoolean(randomSheepValues);
        // Sent as held, unclamped and unsorted.
        buf.writeVarInt(randomValueMin);
        buf.writeVarInt(randomValueMax);
        buf.writeBoolean(blackSheepFinalLap);
        buf.writeBoolean(aimAtRacers);
    }

    // Takes the incoming values as sent, with no clamping; calling sanitised() on the result pins
    // them to their ranges.
    public static RaceConfig decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so each read fills the component at
        // the same position; the reads must stay in exactly the order encode writes them.
        return new RaceConfig(buf.readVarInt(), buf.readBoolean(), buf.readBoolean(),
                buf.readVarInt(), buf.readBoolean(), buf.readEnum(RaceStart.class),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean(),
                buf.readVarInt(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                buf.readBoolean(), buf.readVarInt(), buf.readVarInt(), buf.readEnum(RaceMode.class),
                buf.readVarInt(), buf.readVarInt(), buf.readEnum(DeathrunEnd.class),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readBoolean(), buf.readVarInt(), buf.readBoolean(), buf.readBoolean(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), buf.readVarInt(),
                buf.readVarInt(), buf.readBoolean(), buf.readBoolean(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readBoolean(),
                buf.readEnum(RaceWeather.class), buf.readEnum(RaceTime.class),
                buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readBoolean(),
                buf.readBoolean(), buf.readVarInt(), buf.readVarInt(),
                buf.readBoolean(), buf.readBoolean());
    }
}
