// Stand-in for net.neoforged.neoforge.network.registration.PayloadRegistrar (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar {
}
