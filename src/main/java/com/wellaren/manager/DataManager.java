package com.wellaren.manager;

import com.wellaren.data.Module;
import com.wellaren.data.Web;

import java.util.List;

/**
 * The modules of the metadata, found by id.
 */
public final class DataManager {
	private final List<Module> modules;

	public DataManager(List<Module> modules) {
		this.modules = modules;
	}

	public List<Module> getModules() {
		return modules;
	}

	/** Returns null when no module has this id. */
	public Module getModule(long id) {
		for (Module module : modules) {
			if (module.getId() == id)
				return module;
		}
		return null;
	}

	public Web getWeb(long moduleId) {
		return getModule(moduleId).getWeb();
	}
}
