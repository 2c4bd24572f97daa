// Stand-in for a Fabric server launch, the host's part only; args: integrated|dedicated TICKS MS...
package net.minecraft.server;

import java.util.regex.Pattern;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

public final class Main {
	public static void main(final String[] args) throws Exception {
		final String entrypoint = Pattern.compile("\"main\"\\s*:\\s*\\[\\s*\"([^\"]+)\"")
				.matcher(new String(Main.class.getResourceAsStream("/fabric.mod.json").readAllBytes()))
				.results().findFirst().orElseThrow().group(1);
		((ModInitializer) Class.forName(entrypoint).getConstructor().newInstance()).onInitialize();

		final MinecraftServer server = new MinecraftServer("dedicated".equals(args[0]));
		ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
		for (int tick = 0; tick < Integer.parseInt(args[1]); tick++) {
			// Tick lengths come from the arguments, used in a cycle, rather than measured as a
			// real server does.
			server.recordTick(Float.parseFloat(args[2 + tick % (args.length - 2)]));
			ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
		}
		System.out.println("Player manager: view distance " + server.method_3760().viewDistance()
				+ ", simulation distance " + server.method_3760().simulationDistance());
	}
}
