// Stand-in for net.neoforged.neoforge.client.event.RenderNameTagEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.entity.EntityEvent;

/** Whether and with what text an entity's name tag is drawn. */
public class RenderNameTagEvent extends EntityEvent {
    private Component nameplateContent;

    public RenderNameTagEvent(Entity entity, Component content) {
        super(entity);
        this.nameplateContent = content;
    }

    public Component getContent() {
        return nameplateContent;
    }

    public void setContent(Component contents) {
        this.nameplateContent = contents;
    }
}
