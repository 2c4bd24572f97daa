/*
 * Reads settings from talberio.properties in the Fabric config directory, writing a default file
 * when none exists, and builds an immutable mode plus two distances from them. load is the only
 * way to create one. Mode.parse and clamp make sure a missing, malformed or unreadable file still
 * gives usable values, which shouldApply then checks against a given server.
 */
package com.talberio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

final class TalbeRioConfig {
	private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("talberio.properties");

	private final Mode mode;
	private final int viewDistance;
	private final int simulationDistance;

	private TalbeRioConfig(final Mode mode, final int viewDistance, final int simulationDistance) {
		this.mode = mode;
		this.viewDistance = viewDistance;
		this.simulationDistance = simulationDistance;
	}

	static TalbeRioConfig load(final MinecraftServer server) {
		final Properties values = new Properties();
		if (Files.exists(FILE)) {
			try (final InputStream input = Files.newInputStream(FILE)) {
				values.load(input);
			} catch (final IOException exception) {
				TalbeRioMod.LOGGER.warn("Could not read {}; using defaults", FILE, exception);
			}
		} else {
			// First run: write the defaults so they can be edited later
			values.setProperty("mode", "auto");
			values.setProperty("view-distance", "8");
			values.setProperty("simulation-distance", "6");
			try (final OutputStream output = Files.newOutputStream(FILE)) {
				values.store(output, "TalbeRio server settings");
			} catch (final IOException exception) {
				TalbeRioMod.LOGGER.warn("Could not create {}", FILE, exception);
			}
		}

		// Both branches end here. After a failed read the properties may be empty, so the
		// getProperty default and the clamp fallbacks supply auto, 8 and 6.
		return new TalbeRioConfig(
				Mode.parse(values.getProperty("mode", "auto")),
				clamp(values.getProperty("view-distance"), 8, 2, 32),
				clamp(values.getProperty("simulation-distance"), 6, 2, 32)
		);
	}

	/**
	 * Parses value and bounds it to minimum..maximum. With 2 and 32, "40" gives 32 and "0" gives
	 * 2. A null or "abc" value throws NumberFormatException, so the fallback is returned without
	 * bounding.
	 */
	private static int clamp(final String value, final int fallback, final int minimum, final int maximum) {
		try {
			return Math.max(minimum, Math.min(maximum, Integer.parseInt(value)));
		} catch (final NumberFormatException exception) {
			return fallback;
		}
	}

	// AUTO only applies to servers that are not dedicated ones
	boolean shouldApply(final MinecraftServer server) {
		return this.mode == Mode.ALWAYS || this.mode == Mode.AUTO && !server.method_3816();
	}

	Mode mode() {
		return this.mode;
	}

	int viewDistance() {
		return this.viewDistance;
	}

	int simulationDistance() {
		return this.simulationDistance;
	}

	enum Mode {
		AUTO,
		ALWAYS,
		NEVER;

		/**
		 * Matching ignores case and surrounding spaces, so " Never " gives NEVER, while an unknown
		 * word such as "off" falls back to AUTO. value must not be null, because trim would throw;
		 * load always passes a default.
		 */
		static Mode parse(final String value) {
			try {
				return valueOf(value.trim().toUpperCase());
			} catch (final IllegalArgumentException exception) {
				return AUTO;
			}
		}
	}
}
