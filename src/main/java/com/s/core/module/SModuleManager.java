/*
 * Keeps one process-wide list of module instances, created lazily through getInstance, and finds
 * them by class or by tag.
 */
package com.s.core.module;

import java.util.ArrayList;
import java.util.List;

/**
 * 维护所有Module
 * 对于上层主程序，通过{@link SModuleManager#getModule}获取Module实例
 *
 */
public final class SModuleManager {
	
	/*** instance ***/
	private static SModuleManager sInstance;
	
	/*** data ***/
	private List<SModule> modules = new ArrayList<SModule>();
	
	private SModuleManager() {		
	}
	
	/**
	 * 获取SModuleManager实例 
	 * @return
	 */
	public static SModuleManager getInstance() {
		if(sInstance == null) {
			sInstance = new SModuleManager();
		}
		return sInstance;
	}
	
	/**
	 * 添加Module
	 * @param module
	 * @return
	 */
	public boolean addModule(SModule module) {
		for(SModule mModule : modules) {
			// A module whose class name ends with the new one's name is replaced, so re-adding a
			// module of the same class swaps the instance; the break stops after one removal and
			// keeps the loop off the list it just changed.
			if(mModule.getClass().getName().endsWith(module.getClass().getName())) {
				modules.remove(mModule);
				break;
			}
		}
		return modules.add(module);
	}
	
	/**
	 * 获取Module
	 * @param clazz
	 * @return
	 */
	public SModule getModule(Class<?> clazz) {
		for(SModule module : modules) {
			if(clazz.isAssignableFrom(module.getClass())) {
				return module;
			}
		}
		return null;
	}
	
	/**
	 * 通过Module的Tag获取目标Module的实例
	 * @param tag
	 * @return
	 */
	public SModule getModuleByTag(int tag) {
		SModule tempModule = null;
		for(SModule module : modules) {
			if(tag == module.getTag()) {
				tempModule = module;
				break;
			}
		}
		return tempModule;
	}

}
