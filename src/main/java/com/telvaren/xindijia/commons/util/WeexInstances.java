/*
 * Keeps a process-wide registry of Weex instances keyed by instance id. Each instance is held
 * through a WeakReference, so the registry itself never keeps an instance alive. Lookups and
 * removals return null once an instance has been collected, and getInstanceList also drops those
 * dead entries.
 */
package com.telvaren.xindijia.commons.util;

import com.taobao.weex.WXSDKInstance;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeexInstances {
    /**
     * LinkedHashMap keeps insertion order, so getInstanceList returns instances in the order they
     * were first added. Adding an existing id replaces its reference without moving it.
     */
    private static Map<String, WeakReference<WXSDKInstance>> instanceMap = new LinkedHashMap<>();

    public static void addInstance(WXSDKInstance instance) {
        instanceMap.put(instance.getInstanceId(), new WeakReference<>(instance));
        LogUtil.d("addInstance : " + instanceMap.size());
    }

    public static WXSDKInstance getInstance(String instanceId) {
        WeakReference<WXSDKInstance> weakReference = instanceMap.get(instanceId);
        return weakReference != null ? weakReference.get() : null;
    }

    /**
     * Returns the removed instance, or null if the id was unknown or its instance was already
     * collected.
     */
    public static WXSDKInstance removeInstance(String instanceId) {
        WXSDKInstance instance = null;
        WeakReference<WXSDKInstance> weakReference = instanceMap.remove(instanceId);
        LogUtil.d("removeInstance : " + instanceMap.size());
        if(weakReference != null) {
            instance = weakReference.get();
        }

        return instance;
    }

    public static void clear() {
        instanceMap.clear();
    }

    public static List<WXSDKInstance> getInstanceList() {
        List<WXSDKInstance> instanceList = new ArrayList<>();
        // Iterates over a copy of the keys so that dead entries can be removed from the map during
        // the loop without a ConcurrentModificationException.
        for(String instanceId : new ArrayList<>(instanceMap.keySet())) {
            WXSDKInstance instance = instanceMap.get(instanceId).get();
            if(instance != null) {
                instanceList.add(instance);
            } else {
                instanceMap.remove(instanceId);
            }
        }
        return instanceList;
    }

}
