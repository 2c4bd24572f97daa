/*
 * Hooks into two server events. On start, configureServer loads the settings and, if they apply,
 * passes both distances through the player manager. At each tick end, measureTick counts ticks and
 * those over 50 ms. The config field links the two, so measuring only begins after configureServer
 * has set it and shouldApply allows it.
 */
package com.talberio;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TalbeRioMod implements ModInitializer {
	public static final String MOD_ID = "talberio";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	private static final int TICKS_PER_REPORT = 1200;

	private long tickCount;
	private long slowTicks;
	private TalbeRioConfig config;

	@Override
	public void onInitialize() {
		ServerLifecycleEvents.SERVER_STARTED.register(this::configureServer);
		ServerTickEvents.END_SERVER_TICK.register(this::measureTick);
	}

	private void configureServer(final MinecraftServer server) {
		this.config = TalbeRioConfig.load(server);
		if (!this.config.shouldApply(server)) {
			LOGGER.info("TalbeRio is disabled for this server ({})", this.config.mode());
			return;
		}

		// Apply the configured view and simulation distances through the player manager
		server.method_3760().method_14608(this.config.viewDistance());
		server.method_3760().method_38650(this.config.simulationDistance());
		LOGGER.info(
				"TalbeRio enabled: view distance {}, simulation distance {}",
				this.config.viewDistance(),
				this.config.simulationDistance()
		);
	}

	private void measureTick(final MinecraftServer server) {
		// config stays null until the first SERVER_STARTED event, so earlier ticks are ignored.
		// Only ticks that pass this check advance tickCount.
		if (this.config == null || !this.config.shouldApply(server)) {
			return;
		}

		this.tickCount++;
		final float tickMillis = server.method_3830();
		// A tick longer than 50 ms falls behind the 20 ticks per second target
		if (tickMillis > 50.0F) {
			this.slowTicks++;
		}
		// A report is logged every 1200 counted ticks. Resetting slowTicks afterwards limits each
		// report to the ticks since the previous one.
		if (this.tickCount % TICKS_PER_REPORT == 0L) {
			LOGGER.info("TalbeRio: average tick {} ms; slow ticks in last minute {}", tickMillis, this.slowTicks);
			this.slowTicks = 0L;
		}
	}
}
