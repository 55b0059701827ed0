package net.lorrotix.berksheeplesson.net;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/**
 * Builds the mod's {@link SimpleChannel}s.
 */
public final class NetworkRegistry {

    private NetworkRegistry() {}

    /**
     * The version checks are kept for the callers' sake only: every channel shares one payload
     * registrar versioned "1" (see SimpleChannel.onRegisterPayloads), which does the refusing.
     */
    public static final class ChannelBuilder {

        private final ResourceLocation name;

        private ChannelBuilder(final ResourceLocation name) {
            this.name = name;
        }

        public static ChannelBuilder named(final ResourceLocation name) {
            return new ChannelBuilder(name);
        }

        @SuppressWarnings("unused")
        public ChannelBuilder networkProtocolVersion(final Supplier<String> version) {
            return this;
        }

        @SuppressWarnings("unused")
        public ChannelBuilder clientAcceptedVersions(final Predicate<String> accepted) {
            return this;
        }

        @SuppressWarnings("unused")
        public ChannelBuilder serverAcceptedVersions(final Predicate<String> accepted) {
            return this;
        }

        /** The channel adds itself to the list onRegisterPayloads registers. */
        public SimpleChannel simpleChannel() {
            return new SimpleChannel(this.name);
        }
    }
}
