/*
 * Registers the mod's menu types in the menu registry under the "berksheepmod" namespace through
 * one `DeferredRegister`. Each holder wraps a constructor reference with
 * `IMenuTypeExtension.create`, which expects a factory taking an id, an inventory and a
 * `FriendlyByteBuf`. That is why the references resolve to the buffer-reading client constructors.
 * `register` has to be called with the mod event bus before any holder's `get()` is used, since
 * the menu constructors call it.
 */
package net.lorrotix.berksheeplesson.race.menu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenus {
    /**
     * Holders declared below resolve only after this register is attached to the mod bus and the
     * registry fires.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "berksheepmod");

    public static final DeferredHolder<MenuType<?>, MenuType<DragonHornMenu>> DRAGON_HORN =
            MENUS.register("dragon_horn", () -> IMenuTypeExtension.create(DragonHornMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<DragonStandMenu>> DRAGON_STAND =
            MENUS.register("dragon_stand", () -> IMenuTypeExtension.create(DragonStandMenu::new));

    /**
     * `BracketBoardMenu::new` matches the constructor that takes a `FriendlyByteBuf`, which reads
     * what `writeOpenData` wrote.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<BracketBoardMenu>> BRACKET_BOARD =
            MENUS.register("bracket_board", () -> IMenuTypeExtension.create(BracketBoardMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ScaleDispenserMenu>> SCALE_DISPENSER =
            MENUS.register("scale_dispenser", () -> IMenuTypeExtension.create(ScaleDispenserMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<net.lorrotix.berksheeplesson.Item.PaletteKnifeMenu>> PALETTE_KNIFE =
            MENUS.register("palette_knife",
                    () -> IMenuTypeExtension.create(net.lorrotix.berksheeplesson.Item.PaletteKnifeMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<net.lorrotix.berksheeplesson.paint.mix.ColourMixingMenu>> COLOUR_MIXING_TABLE =
            MENUS.register("colour_mixing_table",
                    () -> IMenuTypeExtension.create(net.lorrotix.berksheeplesson.paint.mix.ColourMixingMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<net.lorrotix.berksheeplesson.paint.PaintersBenchMenu>> PAINTERS_BENCH =
            MENUS.register("painters_bench",
                    () -> IMenuTypeExtension.create(net.lorrotix.berksheeplesson.paint.PaintersBenchMenu::new));

    /**
     * Attaches the deferred register to the mod event bus so the entries above are created during
     * registration.
     */
    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }
}
