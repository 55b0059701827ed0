package net.lorrotix.berksheeplesson.util;

import java.util.function.Supplier;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Runs side-only code. The supplier is only called on the named side, so the class it names is
 * never loaded on the other.
 */
public final class DistExecutor
{
	private DistExecutor() {}

	public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun)
	{
		if (FMLEnvironment.dist == dist) toRun.get().run();
	}
}
