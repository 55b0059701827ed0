package net.lorrotix.berksheeplesson.Item;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.util.PotionUtils;
import net.lorrotix.berksheeplesson.util.StackTag;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Block;

/**
 * Bomb-item som placerar ett block. Effekten läses ur stacken eller, om den
 * saknas, ur bombens egen fasta effekt.
 */
public class PotionBombItem extends BlockItem {

    /**
     * Null marks the generic bomb. The supplier is called on every potionOf, not once at
     * construction.
     */
    @Nullable
    private final Supplier<Potion> potion;

    public static final String BOMB_TAG = "berksheepmod_potion_bomb";

    public PotionBombItem(Block block, Properties properties,
                          @Nullable Supplier<Potion> potion) {
        super(block, properties);
        this.potion = potion;
    }

    /** Effekten i stacken vinner; tom → den egna fasta effekten,
     *  utan den: vatten. */
    public Potion potionOf(ItemStack stack) {
        Potion written = PotionUtils.getPotion(stack);
        // An effect written in the stack always beats the fixed one. The check is by identity
        // against EMPTY.
        if (written != PotionUtils.EMPTY) return written;
        return potion == null ? Potions.WATER.value() : potion.get();
    }

    /** Generisk bomb: saknar egen fast effekt. */
    public boolean isGeneric() {
        return potion == null;
    }

    /** Alla bomber delar samma lang-nyckel — namnet härleds ur effekten i
     *  stacken via samma getName som vanliga potions. */
    @Override
    public String getDescriptionId() {
        return "item.berksheepmod.potion_bomb";
    }

    @Override
    public Component getName(ItemStack stack) {
        // Potion.getName appends the potion's name to the prefix, so every bomb resolves to a key
        // of the form item.berksheepmod.potion_bomb.effect.<potion name>.
        return Component.translatable(Potion.getName(
                Optional.of(BuiltInRegistries.POTION.wrapAsHolder(potionOf(stack))),
                getDescriptionId() + ".effect."));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext tooltipContext,
                                List<Component> tooltip, TooltipFlag flag) {
        // withPotion lets the tooltip show the fixed effect, or water, even when nothing is
        // written in the stack.
        PotionUtils.addPotionTooltip(withPotion(stack), tooltip, 1.0F);
        tooltip.add(Component.translatable(
                "item.berksheepmod.potion_bomb.hint").withStyle(ChatFormatting.DARK_GRAY));
    }

    /** Gör om bomben till en splash- eller lingering-potion; eventuell egen
     *  färg/effekt-data följer med. */
    public static ItemStack splashStackOf(ItemStack bomb) {
        // Lingering is honoured whether the effect is written or comes from the bomb's fixed effect.
        boolean lingering = isLingering(bomb);
        ItemStack out = new ItemStack(lingering ? Items.LINGERING_POTION : Items.SPLASH_POTION);
        // En bomb läser sin effekt via potionOf, så en generisk bomb utan
        // skriven effekt ändå får sin fasta effekt eller vatten.
        Potion potion = bomb.getItem() instanceof PotionBombItem item
                ? item.potionOf(bomb) : PotionUtils.getPotion(bomb);
        // Non-bomb stacks with no written effect fall back to water.
        PotionUtils.setPotion(out, potion == PotionUtils.EMPTY
                ? Potions.WATER.value() : potion);
        PotionContents own = bomb.get(DataComponents.POTION_CONTENTS);
        // Own contents are copied only when they carry a custom colour or custom effects.
        // Otherwise the potion set above stands as it is.
        if (own != null && (own.customColor().isPresent() || !own.customEffects().isEmpty())) {
            PotionContents base = out.getOrDefault(
                    DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
            // Bombens egen potion har prioritet; utan den används basens
            // potion bara om inga anpassade effekter finns.
            Optional<Holder<Potion>> holder = own.potion().isPresent() ? own.potion()
                    : own.customEffects().isEmpty() ? base.potion() : Optional.empty();
            out.set(DataComponents.POTION_CONTENTS, new PotionContents(holder,
                    own.customColor(), own.customEffects()));
        }
        return out;
    }

    public static boolean isLingering(ItemStack bomb) {
        // A stack without a tag counts as not lingering.
        return StackTag.getTag(bomb) != null
                && StackTag.getTag(bomb).getBoolean("Lingering");
    }

    /** Stacken med effekten skriven; saknas den skrivs den på en kopia. */
    public ItemStack withPotion(ItemStack stack) {
        // Returns the same instance when an effect is already written, so callers must not assume
        // they got a copy.
        if (PotionUtils.getPotion(stack) != PotionUtils.EMPTY) return stack;
        return PotionUtils.setPotion(stack.copy(), potionOf(stack));
    }
}
