/*
 * Lets a module forward calls to the plugin that matches its tag and pass results back to one
 * listener. A subclass supplies getTag, getPluginTag maps it to a plugin tag, and each lookup asks
 * SPluginManager for the current plugin and reaches its public methods by reflection. Results from
 * _callback are queued while no listener is set and replayed in arrival order once setListener
 * gets a non-null one.
 */
package com.s.core.module;

import com.s.core.entity.SCallBackCache;
import com.s.core.plugin.SPlugin;
import com.s.core.plugin.SPluginManager;
import com.sy.framework.SYSDKListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SModule {
	
	/*** 一个插件Module的静态定义信息 ***/
    protected final static int MODULE_PLATFORM 	= 0;
	protected final static int MODULE_SHARE 	= 1;

	/*** listenner ***/
	private SYSDKListener listenner;
	
	/*** 监听器设置之前的callback缓存信息 ***/
	private List<SCallBackCache> callBackCaches = new ArrayList<SCallBackCache>();
    
	/**
     * 得到标识Module的TAG
     * @return
     */
    protected abstract int getTag();
    
    /**
     * 设置Listenner
     * @param listenner
     */
    public void setListener(SYSDKListener listenner) {
    	// Passing null only clears the listener, so later callbacks go back into the cache until a
    	// new one is set.
    	this.listenner = listenner;
    	// 回调缓存处理
    	if (this.listenner != null)
			runCallBackCaches();
    }
    
    /**
     * 执行缓存的回调
     */
    private void runCallBackCaches() {
    	// 回调缓存处理
		if (callBackCaches != null && callBackCaches.size() > 0) {
			// Replays in insertion order, then clears so no cached result is delivered twice.
			for (SCallBackCache cache : callBackCaches)
				listenner.onCallBack(cache.action, cache.result);
			callBackCaches.clear();
		}
    }
    
    /**
     * 返回Module的回调
     * @param action
     * @param result
     */
    public void _callback(int action, Map<String, String> result) {
    	if (listenner == null) {
    		callBackCaches.add(new SCallBackCache(action, result));
    	} else {
    		// Flushing first keeps ordering: anything queued earlier reaches the listener before
    		// this newer result.
    		runCallBackCaches();
    		listenner.onCallBack(action, result);
    	}
    }
    
    /**
     * 通过各个Module的TAG得到各自的Plugin的TAG
     * @return
     */
    private int getPluginTag() {
    	int pluginTag;
    	int moduleTag = getTag();
    	// For example, a module with tag MODULE_SHARE resolves to SPlugin.PLUGIN_SHARE; any
    	// unmapped tag gives -1, which is then used for the plugin lookups.
    	switch (moduleTag) {
		case MODULE_PLATFORM:
			pluginTag = SPlugin.PLUGIN_PLATFORM;
			break;
		case MODULE_SHARE:
			pluginTag = SPlugin.PLUGIN_SHARE;
			break;
		default:
			pluginTag = -1;
			break;
		}
    	return pluginTag;
    }

    /**
     * 判断对应的Plugin中是否实现了对应的对外方法
     * @param methodName
     * @return
     */
    public boolean isFunctionSupported(String methodName) {
    	boolean supported = false;
    	SPlugin plugin = SPluginManager.getInstance().getPluginByTag(getPluginTag());
    	if(plugin != null) {
    		try {
    			// Class.getMethod finds only public methods, inherited ones included, here with no
    			// parameters; a missing one lands in the catch below and the result stays false.
    			Method method = plugin.getClass().getMethod(methodName);
    			if(method != null) {
    				supported = true;
    			}
    		} catch (NoSuchMethodException e) {
    			e.printStackTrace();
    		}
    	}
    	return supported;
    }
    
    /**
     * 判断对应的Plugin中是否实现了对应带参数的对外方法
     * @param methodName   目标Plugin的对外方法名称
     * @param parameterTypes   目标Plugin的对外方法的参数类型列表
     * @return
     */
    public boolean isFunctionSupported(String methodName, Class<?>... parameterTypes) {
    	return getMethod(methodName , parameterTypes) != null;
    }
    
    /**
     * 通过调用此方法，调用对于Plugin的对外方法
     * @param methodName
     */
    public void callFunction(String methodName) {
    	if(isFunctionSupported(methodName)) {
    		// The plugin is looked up again and the method resolved a second time; reflection
    		// failures are only printed, so the caller gets no sign that the call failed.
    		SPlugin plugin = SPluginManager.getInstance().getPluginByTag(getPluginTag());
        	if(plugin != null) {
                try {
					plugin.getClass().getMethod(methodName).invoke(plugin);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
        	}
    	}
    }
    
    /**
     * 返回对应Plugin的方法Method
     * @param methodName
     * @param parameterTypes
     */
    public Method getMethod(String methodName, Class<?>... parameterTypes) {
    	SPlugin plugin = SPluginManager.getInstance().getPluginByTag(getPluginTag());
        if(plugin != null) {
        	try {
				return plugin.getClass().getMethod(methodName, parameterTypes);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
                e.printStackTrace();  
			}
        }
        return null;
    }
    
    /**
     * 传入Method与参数，调用对应Plugin的方法
     * @param method
     * @param parameters
     */
    public void callFunction(Method method, Object... parameters) {
    	if(method != null) {
    		SPlugin plugin = SPluginManager.getInstance().getPluginByTag(getPluginTag());
    		try {
				// The Method is invoked on the plugin current at call time, so it should come from
				// getMethod on this module; exceptions thrown inside the plugin arrive wrapped in
				// InvocationTargetException and are only printed.
				method.invoke(plugin, parameters);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
                e.printStackTrace();  
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
    	}
    }
    
}
