// Stand-in for the Weex SDK's NestedContainer (not served by any registry): a component holding a nested page.
package com.taobao.weex.ui.component;

public interface NestedContainer {
}
