// Stand-in for Minecraft's player manager: keeps the view and simulation distances
package net.minecraft;

public class class_3324 {
	private int viewDistance = 10;
	private int simulationDistance = 10;

	public void method_14608(final int viewDistance) {
		this.viewDistance = viewDistance;
	}

	public void method_38650(final int simulationDistance) {
		this.simulationDistance = simulationDistance;
	}

	public int viewDistance() {
		return this.viewDistance;
	}

	public int simulationDistance() {
		return this.simulationDistance;
	}
}
