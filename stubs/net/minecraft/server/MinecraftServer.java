// Stand-in for Minecraft's server: its kind, player manager and recorded tick lengths
package net.minecraft.server;

import net.minecraft.class_3324;

public class MinecraftServer {
	private final boolean dedicated;
	private final class_3324 playerManager = new class_3324();
	private final float[] tickMillis = new float[100];
	private int ticks;
	private double sum;

	public MinecraftServer(final boolean dedicated) {
		this.dedicated = dedicated;
	}

	public class_3324 method_3760() {
		return this.playerManager;
	}

	public boolean method_3816() {
		return this.dedicated;
	}

	public void recordTick(final float millis) {
		final int slot = this.ticks++ % this.tickMillis.length;
		this.sum += millis - this.tickMillis[slot];
		this.tickMillis[slot] = millis;
	}

	// The mean of the last 100 recorded ticks
	public float method_3830() {
		return (float) (this.sum / Math.max(1, Math.min(this.ticks, this.tickMillis.length)));
	}
}
