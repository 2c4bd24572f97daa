/*
 * Drives the mod's listeners through the Fabric event stubs and checks what they leave behind: the
 * view and simulation distances on the player manager, the settings file under config, and the
 * lines written to standard error. Each test starts with no settings file and a fresh error
 * buffer. It may then write settings, fires the server-started event, and may feed whole minutes
 * of fixed tick lengths.
 */
package com.talberio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TalbeRioModTest {
	private static final Path FILE = Path.of("config", "talberio.properties");
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();

	static {
		// Kept static so the listeners are registered once per run; JUnit makes a new instance per
		// test, and registering there would stack duplicate listeners that fire more than once.
		new TalbeRioMod().onInitialize();
	}

	@BeforeEach
	void reset() throws Exception {
		// Redirected per test because each test has its own buffer, and the mod's log lines go to
		// standard error.
		System.setErr(new PrintStream(this.log, true));
		Files.createDirectories(FILE.getParent());
		// Creating the folder first also lets the unreadable-file test put a directory at this
		// path.
		Files.deleteIfExists(FILE);
	}

	/**
	 * A null settings value leaves no file, so the start sees either the deleted file or one the
	 * test made.
	 */
	private static MinecraftServer start(final boolean dedicated, final String settings, final int view, final int simulation) throws Exception {
		if (settings != null) {
			Files.writeString(FILE, settings);
		}
		final MinecraftServer server = new MinecraftServer(dedicated);
		ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
		assertEquals(view, server.method_3760().viewDistance());
		assertEquals(simulation, server.method_3760().simulationDistance());
		return server;
	}

	private static void tick(final MinecraftServer server, final float millis) {
		// 1200 ticks is one minute at 20 ticks per second.
		for (int i = 0; i < 1200; i++) {
			server.recordTick(millis);
			ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
		}
	}

	@Test
	void firstStartWritesDefaults() throws Exception {
		start(false, null, 8, 6);
		assertTrue(Files.readAllLines(FILE).containsAll(List.of("mode=auto", "view-distance=8", "simulation-distance=6")));
	}

	@Test
	void editedSettingsApplyWithinBounds() throws Exception {
		// Spaces and mixed case in the mode are accepted; view 40 is lowered to 32 and simulation
		// 1 is raised to 2.
		start(true, "mode = Always \nview-distance=40\nsimulation-distance=1", 32, 2);
		// A view distance that is not a number and a missing simulation distance both fall back to
		// 8 and 6.
		start(true, "mode=always\nview-distance=far", 8, 6);
	}

	@Test
	void nothingChangesWhereTheModeDoesNotApply() throws Exception {
		start(false, "mode=never", 10, 10);
		tick(start(true, "mode=auto", 10, 10), 60.0F);
		assertTrue(this.log.toString().matches("(?s).*disabled for this server \\(NEVER.*disabled for this server \\(AUTO.*"));
		assertFalse(this.log.toString().contains("average tick"));
	}

	@Test
	void reportsSlowTicksEachMinute() throws Exception {
		final MinecraftServer server = start(false, "mode=auto", 8, 6);
		tick(server, 60.0F);
		// The mean of the last 100 stays over 50 ms for 19 fast ticks
		tick(server, 10.0F);
		// After k fast ticks the mean is 60 - 0.5k ms, for example 55 at k = 10, so it stays over
		// 50 only for k = 1 to 19; the second report shows 10.0 because by then the window holds
		// only fast ticks.
		assertTrue(this.log.toString().matches("(?s).*tick 60.0 ms; slow ticks in last minute 1200\n.*tick 10.0 ms; slow ticks in last minute 19\n"));
	}

	@Test
	void unreadableFileFallsBackToDefaults() throws Exception {
		// A directory at the file's path makes reading fail, so the defaults are expected instead.
		Files.createDirectory(FILE);
		start(false, null, 8, 6);
		assertTrue(this.log.toString().contains("WARN talberio - Could not read"));
	}
}
