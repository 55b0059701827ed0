// Stand-in for Minecraft's GoalSelector (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class GoalSelector {
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }
    public void removeAllGoals(Predicate<Goal> filter) {
        availableGoals.stream().filter(w -> filter.test(w.getGoal())).filter(WrappedGoal::isRunning).forEach(WrappedGoal::stop);
        availableGoals.removeIf(w -> filter.test(w.getGoal()));
    }
    public Set<WrappedGoal> getAvailableGoals() { return availableGoals; }
    public void disableControlFlag(Goal.Flag flag) { disabledFlags.add(flag); }
    public void enableControlFlag(Goal.Flag flag) { disabledFlags.remove(flag); }

    private boolean usable(WrappedGoal w) {
        for (Goal.Flag f : w.getFlags()) {
            if (disabledFlags.contains(f)) return false;
            WrappedGoal holder = lockedFlags.get(f);
            if (holder != null && holder != w && !holder.canBeReplacedBy(w)) return false;
        }
        return true;
    }

    public void tick() {
        for (WrappedGoal w : List.copyOf(availableGoals)) {
            if (w.isRunning() && (w.getFlags().stream().anyMatch(disabledFlags::contains) || !w.canContinueToUse())) w.stop();
        }
        lockedFlags.entrySet().removeIf(e -> !e.getValue().isRunning());
        for (WrappedGoal w : List.copyOf(availableGoals)) {
            if (!w.isRunning() && usable(w) && w.canUse()) {
                for (Goal.Flag f : w.getFlags()) {
                    WrappedGoal old = lockedFlags.get(f);
                    if (old != null) old.stop();
                    lockedFlags.put(f, w);
                }
                w.start();
            }
        }
        // Ticks every running goal on each call, whereas vanilla's Mob calls tick only on
        // alternate game ticks and, in between, ticks just the goals whose requiresUpdateEveryTick
        // is true.
        for (WrappedGoal w : List.copyOf(availableGoals)) if (w.isRunning()) w.tick();
    }
}
