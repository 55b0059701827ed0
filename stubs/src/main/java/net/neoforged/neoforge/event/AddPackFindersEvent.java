// Stand-in for net.neoforged.neoforge.event.AddPackFindersEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event;

import java.util.function.Consumer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddPackFindersEvent extends Event implements IModBusEvent {
    private final PackType packType;
    private final Consumer<RepositorySource> sources;

    public AddPackFindersEvent(PackType packType, Consumer<RepositorySource> sources) {
        this.packType = packType;
        this.sources = sources;
    }

    public void addRepositorySource(RepositorySource source) {
        sources.accept(source);
    }

    public PackType getPackType() {
        return packType;
    }
}
