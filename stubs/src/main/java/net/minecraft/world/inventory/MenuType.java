// Stand-in for Minecraft's MenuType (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>(ChestMenu::threeRows);
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    public T create(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory);
    }

    /** The client's side of a menu the server opened, built from the open data the server wrote (NeoForge's extension). */
    public T create(int containerId, Inventory inventory, net.minecraft.network.RegistryFriendlyByteBuf data) {
        return constructor instanceof net.neoforged.neoforge.network.IContainerFactory<T> factory
                ? factory.create(containerId, inventory, data) : constructor.create(containerId, inventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
