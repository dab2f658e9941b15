/*
 * Maps service interface names to implementation class names in a table filled once at class load,
 * then asks TypesContainer for that implementation's singleton instance.
 */
package kd.wtc.wtte.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {

    private static Map<String, String> serviceMap = new HashMap<>();

    // 存储各个 service 的映射关系
    static {
        serviceMap.put("IwtteInfoService", "kd.wtc.wtte.mservice.WtteInfoService");
        serviceMap.put("IAttRecordService", "kd.wtc.wtte.mservice.AttRecordServiceImpl");
        serviceMap.put("IExRecordService", "kd.wtc.wtte.mservice.ExRecordServiceImpl");
    }

    public static <T> T getService(Class<T> clazz) {
        // Only the simple name is used as the key, so same-named interfaces in different packages
        // resolve to the same entry, and the cast is unchecked.
        return (T) getService(clazz.getSimpleName());
    }

    public static Object getService(String className){
        String implClassName = serviceMap.get(className);
        // An unmapped name such as "Foo" throws here with a localized message containing the key,
        // before any implementation class is looked up.
        if (implClassName == null){
            throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到", "ServiceFactory_0", "wttc-wtte-servicehelper", new Object[0]), className));
        }
        return TypesContainer.getOrRegisterSingletonInstance(implClassName);
    }
}
