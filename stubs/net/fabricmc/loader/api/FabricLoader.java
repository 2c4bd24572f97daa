// Stand-in for Fabric Loader: config/ under the working directory, created when missing
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
	static FabricLoader getInstance() {
		return () -> {
			final Path directory = Path.of("config");
			directory.toFile().mkdirs();
			return directory;
		};
	}

	Path getConfigDir();
}
