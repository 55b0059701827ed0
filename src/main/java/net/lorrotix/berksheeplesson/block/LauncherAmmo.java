/*
 * Lists what a launcher can fire, pairing each kind with an optional vanilla item and a Flight
 * model. of maps a held stack to a kind, and byName restores a kind from its stored name. spawn
 * builds the entity under the race rules at the launcher block, sets its velocity and tags it.
 * Flight advances a position and velocity by one tick, optionally adding wind. operatorOf reads a
 * shooter UUID back from an entity tag.
 */
package net.lorrotix.berksheeplesson.block;

import java.util.UUID;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.Item.PotionBombItem;
import net.lorrotix.berksheeplesson.entity.DragonScaleBomb;
import net.lorrotix.berksheeplesson.entity.LaunchedBoulder;
import net.lorrotix.berksheeplesson.entity.LaunchedFlameBall;
import net.lorrotix.berksheeplesson.entity.LaunchedTnt;
import net.lorrotix.berksheeplesson.paint.bomb.PaintBombItem;
import net.lorrotix.berksheeplesson.paint.bomb.ThrownPaintBomb;
import net.lorrotix.berksheeplesson.race.RaceConfig;
import net.lorrotix.berksheeplesson.race.Races;
import net.lorrotix.berksheeplesson.weather.Wind;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

//発射装置が撃てる弾の種類

public enum LauncherAmmo {

    /**
     * A null item means of recognises the kind by its mod item class or block, and display names
     * it by hand.
     */
    POTION_BOMB(null, Flight.THROWN),
    FIRE_CHARGE(Items.FIRE_CHARGE, Flight.HURTLING),
    TNT(Items.TNT, Flight.FALLING),
    DRAGON_SCALE(null, Flight.FALLING),
    BOULDER(null, Flight.FALLING),
    FLAME_BALL(null, Flight.FALLING),
    PAINT_BOMB(null, Flight.THROWN);

    /**
     * Set only for FIRE_CHARGE and TNT.
     */
    @Nullable
    private final Item item;
    private final Flight flight;

    //射出するエンティティへ付けるタグ

    public static final String LAUNCHED_TAG = "berksheepmod_launched";

    //撃ち手のUUIDを付けるタグの接頭辞

    public static final String OPERATOR_TAG = "berksheepmod_operator:";
    /* ══════════════════ 飛翔 ════════════════════════════════════════════ */

    //弾の飛び方ごとの1tick分の軌道計算

    public enum Flight {

        /**
         * Gravity 0.08 applies before drag 0.98, then a falling speed is eased by 0.02: vy 0
         * becomes -0.0784 + 0.02 = -0.0584. Horizontal speed keeps 91%.
         */
        LIVING {
            @Override
            public Step advance(Step step) {
                Vec3 pos = step.pos().add(step.vel());
                double vy = (step.vel().y - 0.08) * 0.98;
                if (vy < 0) vy += 0.02;
                return new Step(pos, new Vec3(step.vel().x * 0.91, vy, step.vel().z * 0.91));
            }
        },
        THROWN {
            @Override
            public Step advance(Step step) {
                // The position moves by the old velocity; only the next tick feels drag and
                // gravity, so vy 0.5 becomes 0.5 * 0.99 - 0.05 = 0.445.
                Vec3 pos = step.pos().add(step.vel());
                Vec3 vel = step.vel().scale(0.99).subtract(0, 0.05, 0);
                return new Step(pos, vel);
            }
        },
        HURTLING {
            @Override
            public Step advance(Step step) {
                // No gravity, only drag: speed 1 becomes 0.95, then 0.9025.
                return new Step(step.pos().add(step.vel()), step.vel().scale(0.95));
            }
        },
        FALLING {
            @Override
            public Step advance(Step step) {
                // Unlike THROWN, gravity acts before the move: vy 0 moves the position by -0.04,
                // and the next vy is -0.0392.
                Vec3 vel = step.vel().subtract(0, 0.04, 0);
                return new Step(step.pos().add(vel), vel.scale(0.98));
            }
        };

        //1tick進めた位置と速度
        public abstract Step advance(Step step);

        //1tick進め、押す力を速度に足す
        public Step advance(Step step, Vec3 push) {
            Step next = advance(step);
            // The identity check matches the Vec3.ZERO that windPush returns for HURTLING; the
            // push changes only the next velocity, not this tick's position.
            return push == Vec3.ZERO ? next : new Step(next.pos(), next.vel().add(push));
        }
        //飛び方ごとの風の押す力

        public Vec3 windPush(Level level, Vec3 at) {
            // HURTLING never feels wind; every other model passes its own pair of factors to
            // Wind.push.
            return switch (this) {
                case LIVING -> Wind.push(level, at, 0.9, 1.3);
                case THROWN -> Wind.push(level, at, 0.25, 0.25);
                case HURTLING -> Vec3.ZERO;
                case FALLING -> Wind.push(level, at, 0.98, 0.98);
            };
        }
    }
    //位置と速度
    public record Step(Vec3 pos, Vec3 vel) {}

    LauncherAmmo(@Nullable Item item, Flight flight) {
        this.item = item;
        this.flight = flight;
    }

    @Nullable
    public Item item() {
        return item;
    }

    public Flight flight() {
        return flight;
    }

    public Component display() {
        // This covers FIRE_CHARGE and TNT; among the itemless kinds, only POTION_BOMB falls
        // through to default.
        if (item != null) return item.getDescription();
        return switch (this) {
            case DRAGON_SCALE -> ModBlocks.DRAGON_SCALE_EXPLOSIVE.get().getName();
            case BOULDER -> ModBlocks.BOULDER.get().getName();
            case FLAME_BALL -> ModBlocks.FLAME_BALL.get().getName();
            case PAINT_BOMB -> ModItems.PAINT_BOMB.get().getDescription();
            default -> Component.translatable("block.berksheepmod.potion_bomb");
        };
    }

    @Nullable
    public static LauncherAmmo of(ItemStack stack) {
        // An empty stack gives null.
        if (stack.isEmpty()) return null;
        // Class checks first, so any PotionBombItem or PaintBombItem matches, whatever its
        // registry entry.
        if (stack.getItem() instanceof PotionBombItem) return POTION_BOMB;
        if (stack.getItem() instanceof PaintBombItem) return PAINT_BOMB;
        if (stack.is(ModBlocks.DRAGON_SCALE_EXPLOSIVE.get().asItem())) return DRAGON_SCALE;
        if (stack.is(ModBlocks.BOULDER.get().asItem())) return BOULDER;
        if (stack.is(ModBlocks.FLAME_BALL.get().asItem())) return FLAME_BALL;
        // Only FIRE_CHARGE and TNT can match here, since every other kind has a null item.
        for (LauncherAmmo ammo : values()) if (ammo.item != null && stack.is(ammo.item)) return ammo;
        return null;
    }

    public static LauncherAmmo byName(String name) {
        // Never returns null: an unknown name falls back to POTION_BOMB.
        for (LauncherAmmo ammo : values()) if (ammo.name().equals(name)) return ammo;
        return POTION_BOMB;
    }

    /* ══════════════════ 射出 ════════════════════════════════════════════ */

    /* 弾のエンティティを作って発射し、そのエンティティを返す */

    public Entity spawn(ServerLevel level, BlockPos from, Vec3 at, Vec3 velocity, ItemStack stack) {
        // Rules are read at the launcher block, not at the spawn point at.
        RaceConfig rules = Races.configOn(level, from);
        boolean contact = rules.contactFuse();
        boolean destroys = rules.munitionDestruction();

        Entity made = switch (this) {
            case POTION_BOMB -> {
                ThrownPotion potion = new ThrownPotion(level, at.x, at.y, at.z);
                potion.setItem(PotionBombItem.splashStackOf(stack));
                potion.addTag("berksheepmod_potion_bomb");
                yield potion;
            }
            case FIRE_CHARGE -> new SmallFireball(level, at.x, at.y, at.z, velocity);
            // Vanilla PrimedTnt is used only when contact is off and destruction is on; every
            // other case gets LaunchedTnt with both flags.
            case TNT -> contact || !destroys
                    ? new LaunchedTnt(level, at.x, at.y, at.z, contact, destroys)
                    : new PrimedTnt(level, at.x, at.y, at.z, null);
            case DRAGON_SCALE -> {
                DragonScaleBomb bomb = new DragonScaleBomb(level, at.x, at.y, at.z, null);
                if (contact) bomb.armContact();
                yield bomb;
            }
            case BOULDER -> {
                LaunchedBoulder rock = new LaunchedBoulder(level, at.x, at.y, at.z);
                rock.setDestroys(destroys);
                yield rock;
            }
            case FLAME_BALL -> {
                LaunchedFlameBall ball = new LaunchedFlameBall(level, at.x, at.y, at.z);
                ball.setDestroys(destroys);
                yield ball;
            }
            case PAINT_BOMB -> {
                ThrownPaintBomb bomb = new ThrownPaintBomb(level, at.x, at.y, at.z);
                // A one-item copy, so the bomb does not share the caller's stack.
                bomb.setItem(stack.copyWithCount(1));
                yield bomb;
            }
        };
        //火の玉は生成時に速度を受け取るので除く
        if (!(made instanceof SmallFireball)) made.setDeltaMovement(velocity);
        // Marks the new motion to be sent to clients.
        made.hasImpulse = true;
        // spawn sets only LAUNCHED_TAG; the OPERATOR_TAG entry that operatorOf reads is not added
        // here.
        made.addTag(LAUNCHED_TAG);
        // Added only after it is fully configured, so the entity enters the world with its item,
        // tags and velocity already set.
        level.addFreshEntity(made);
        return made;
    }

    //タグから撃ち手のUUIDを読む。無いか読めなければnull
    @Nullable
    public static UUID operatorOf(Entity shot) {
        for (String tag : shot.getTags()) {
            // Stops at the first tag with the prefix: a malformed one gives null even if a later
            // tag would parse.
            if (!tag.startsWith(OPERATOR_TAG)) continue;
            try {
                return UUID.fromString(tag.substring(OPERATOR_TAG.length()));
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }
        return null;
    }
}
