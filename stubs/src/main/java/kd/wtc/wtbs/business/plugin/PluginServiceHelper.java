// Replacement of the outside module kd.wtc.wtbs: the extension plug-ins that rules name.
package kd.wtc.wtbs.business.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.Store;

/** A plug-in is a wtbs_plugin row whose "classname" names a class with a public no-argument constructor. */
public final class PluginServiceHelper {

    private PluginServiceHelper() {
    }

    /** A new instance of the plug-in, which must be of the type given. */
    public static Object getPluginObject(Class<?> type, Long pluginId) {
        DynamicObject plugin = Store.find("wtbs_plugin", pluginId);
        if (plugin == null) {
            throw new KDBizException("no plug-in " + pluginId);
        }
        try {
            Object instance = Class.forName(plugin.getString("classname")).getDeclaredConstructor().newInstance();
            return type.cast(instance);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new KDBizException("plug-in " + pluginId + " is not a " + type.getName() + ": " + e);
        }
    }
}
