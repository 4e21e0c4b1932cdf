// Stand-in for the Weex SDK's WXRenderManager (not served by any registry): finds a page's components by instance id and ref.
package com.taobao.weex.ui;

import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXRenderManager {
    private final Map<String, Map<String, WXComponent>> mComponents = new HashMap<>();

    public synchronized WXComponent getWXComponent(String instanceId, String ref) {
        Map<String, WXComponent> components = mComponents.get(instanceId);
        return components == null ? null : components.get(ref);
    }

    public synchronized void registerComponent(String instanceId, String ref, WXComponent component) {
        Map<String, WXComponent> components = mComponents.get(instanceId);
        if (components == null) {
            components = new HashMap<>();
            mComponents.put(instanceId, components);
        }
        components.put(ref, component);
    }

    public synchronized void removeRenderStatement(String instanceId) {
        mComponents.remove(instanceId);
    }
}
