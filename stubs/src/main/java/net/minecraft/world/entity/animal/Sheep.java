// Stand-in for Minecraft's Sheep (1.21.1 API, NeoForge 21.1): only what berksheepmod calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.item.Item;
import net.minecraft.core.registries.BuiltInRegistries;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Shearable;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.EatBlockGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Sheep extends Animal implements Shearable {
    private static final TagKey<net.minecraft.world.item.Item> FOOD = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("sheep_food"));
    /**
     * Colour and shorn state are plain fields here, while Minecraft's Sheep keeps them in synced
     * entity data so clients see changes. Every sheep also starts white, while Minecraft's picks a
     * random natural colour on spawn.
     */
    private DyeColor color = DyeColor.WHITE;
    private boolean sheared;
    private int eatAnimationTick;

    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 8.0).add(Attributes.MOVEMENT_SPEED, 0.23F);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, 1.25));
        goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        goalSelector.addGoal(3, new TemptGoal(this, 1.1, stack -> stack.is(FOOD), false));
        goalSelector.addGoal(4, new FollowParentGoal(this, 1.1));
        goalSelector.addGoal(5, new EatBlockGoal(this));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }
    public DyeColor getColor() { return color; }
    public void setColor(DyeColor color) { this.color = color; }
    public boolean isSheared() { return sheared; }
    /** Sheared, its type's table; with its fleece, the table of the fleece's colour (its wool, then the sheep's own table). */
    @Override public net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> getDefaultLootTable() {
        if (isSheared()) return getType().getDefaultLootTable();
        return net.minecraft.resources.ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace("entities/sheep/" + getColor().getName()));
    }
    public void setSheared(boolean sheared) { this.sheared = sheared; }
    /** The wool block item of the fleece's colour. */
    private Item wool() { return BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(getColor().getName() + "_wool")); }
    @Override
    public boolean readyForShearing() { return isAlive() && !sheared && !isBaby(); }
    @Override
    public void shear(SoundSource source) {
        level().playSound(null, blockPosition(), SoundEvents.SHEEP_SHEAR, source, 1.0F, 1.0F);
        setSheared(true);
        int count = 1 + random.nextInt(3);
        // Dropped wool gets no random push here, while Minecraft's Sheep nudges each item sideways
        // and up.
        for (int i = 0; i < count; i++) spawnAtLocation(new ItemStack(wool()), 1);
    }
    public List<ItemStack> onSheared(@Nullable Player player, ItemStack shears, Level level, BlockPos pos) {
        level.playSound(null, blockPosition(), SoundEvents.SHEEP_SHEAR, player == null ? SoundSource.BLOCKS : SoundSource.PLAYERS, 1.0F, 1.0F);
        List<ItemStack> drops = new ArrayList<>();
        if (level.isClientSide) return drops;
        setSheared(true);
        int count = 1 + random.nextInt(3);
        for (int i = 0; i < count; i++) drops.add(new ItemStack(wool()));
        return drops;
    }
    @Override
    public boolean isFood(ItemStack stack) { return stack.is(FOOD); }
    @Override
    @Nullable
    public Sheep getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        Sheep baby = (Sheep) getType().create(level);
        // The lamb always takes this parent's colour and otherParent is ignored, while Minecraft's
        // Sheep mixes both parents' dyes and otherwise picks one parent's colour at random.
        if (baby != null) baby.setColor(getColor());
        return baby;
    }
    @Override
    public void ate() { setSheared(false); if (isBaby()) ageUp(60); }
    @Override
    public void handleEntityEvent(byte id) {
        if (id == 10) eatAnimationTick = 40;
        else super.handleEntityEvent(id);
    }
    @Override
    public void aiStep() {
        if (level().isClientSide) eatAnimationTick = Math.max(0, eatAnimationTick - 1);
        super.aiStep();
    }
    public float getHeadEatPositionScale(float partialTick) {
        if (eatAnimationTick <= 0) return 0.0F;
        if (eatAnimationTick >= 4 && eatAnimationTick <= 36) return 1.0F;
        return eatAnimationTick < 4 ? (eatAnimationTick - partialTick) / 4.0F : -(eatAnimationTick - 40 - partialTick) / 4.0F;
    }
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Sheared", sheared);
        tag.putByte("Color", (byte) color.getId());
    }
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        sheared = tag.getBoolean("Sheared");
        color = DyeColor.byId(tag.getByte("Color"));
    }
}
