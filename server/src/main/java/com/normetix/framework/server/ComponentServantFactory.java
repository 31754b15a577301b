/*
 * Maps an Ice identity name that ends in the proxy suffix to a servant object, built by reflection
 * on first request and then cached in a static concurrent map. getServantBean looks in the map
 * first. On a miss it derives the interface name by stripping the suffix, and the implementation
 * name by inserting an impl package and an Impl class suffix. loadServantInstance loads both
 * classes, checks that the implementation is an Ice.Object implementing that interface, and calls
 * its no-argument constructor. Any failure yields null, which is not cached, so the next request
 * for that name tries again.
 */
package com.normetix.framework.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ice服务示例工厂
 */
public class ComponentServantFactory {

    private static Logger log = LoggerFactory.getLogger(ComponentServantFactory.class);

    // servant实例的ConcurrentHashMap
    private static Map<String, Ice.Object> servantPool = new ConcurrentHashMap<String, Ice.Object>(200, 0.75f, 256);

    /**
     * 获取ICE服务标识对应的服务示例
     * @param proxyName ICE服务标识
     * @return 服务示例
     */
    public static Ice.Object getServantBean(String proxyName) {
        // 从服务池中取 servant 对象
        Ice.Object servant = servantPool.get(proxyName);

        // 如果取不到servant对象，再生成并返回
        if (null == servant) {
            // Worked example: com.example.demo.DemoServicePrx gives interface
            // com.example.demo.DemoService and implementation
            // com.example.demo.impl.DemoServiceImpl; a name without the suffix gives null for
            // both, and the load then fails inside the catch of loadServantInstance.
            String interfaceName = parseInterfaceName(proxyName);
            String implementName = parseImplementName(proxyName);
            log.debug("查找ICE服务(servant对象), 使用标识(proxyName):{}", proxyName);
            log.debug("使用ICE服务接口类[{}]创建服务", interfaceName);
            log.debug("使用ICE服务实现类[{}]提供服务", implementName);

            // 加载ICE服务, 并将servant对象置入服务池
            servant = loadServantInstance(interfaceName, implementName);
            // The lookup and the put are separate steps, so two requests missing at the same time
            // can each build an instance, and the later put replaces the earlier one.
            if (servant != null) {
                servantPool.put(proxyName, servant);
            }
        }

        return servant;
    }

    /**
     * 解析实现类名: proxyName 的格式为:
     * 接口全路径类名+"Prx", 例如 com.example.demo.DemoService, 则 proxyName: com.example.demo.DemoServicePrx
     */
    private static String parseImplementName(String proxyName) {
        if (!proxyName.endsWith(ComponentServerConfig.PROXY_SUFFIX)) {
            log.error("输入的proxyName[{}]错误", proxyName);
            return null;
        }
        // 类名
        int lastPointIndex = proxyName.lastIndexOf(".");
        // For DemoServicePrx, sub is the simple name, and dropping the suffix's three characters
        // leaves DemoService.
        String sub = proxyName.substring(lastPointIndex + 1);
        String clazzName = sub.substring(0, sub.length() - ComponentServerConfig.PROXY_SUFFIX.length());

        // 包名
        // 实现类名, com.example.demo.DemoService --> com.example.demo.impl.DemoServiceImpl
        StringBuilder sb = new StringBuilder();
        // Everything before the last dot is the interface's package, so the implementation sits in
        // its impl subpackage.
        sb.append(proxyName.substring(0, lastPointIndex));
        sb.append(".impl.").append(clazzName).append("Impl");
        return sb.toString();
    }

    /**
     * 解析对应的接口类名: proxyName 的格式为:
     * 接口全路径类名+"Prx", 例如 com.example.demo.DemoService, 则 proxyName: com.example.demo.DemoServicePrx
     */
    private static String parseInterfaceName(String proxyName) {
        if (!proxyName.endsWith(ComponentServerConfig.PROXY_SUFFIX)) {
            log.error("输入的proxyName[{}]错误", proxyName);
            return null;
        }

        // 对应的接口类名
        int prxIndex = proxyName.lastIndexOf(ComponentServerConfig.PROXY_SUFFIX);
        // endsWith was checked above, so the last occurrence of the suffix is the trailing one and
        // only that is removed.
        return proxyName.substring(0, prxIndex);
    }

    /**
     * 加载组件服务示例
     * @param interfaceName 服务接口名
     * @param implementName 服务实现类名
     * @return 服务实例
     */
    private static Ice.Object loadServantInstance(String interfaceName, String implementName) {
        Ice.Object object = null;

        try {
            ClassLoader loader = ComponentServantFactory.class.getClassLoader();
            // Passing false loads the classes without running their static initializers;
            // newInstance below initializes the implementation class when it is created.
            Class<?> itfc = Class.forName(interfaceName, false, loader);
            Class<?> clazz = Class.forName(implementName, false, loader);
            // Both checks are needed: the adapter needs an Ice.Object to dispatch to, and the
            // interface check rejects an Impl class that belongs to a different service.
            if (!Ice.Object.class.isAssignableFrom(clazz) || !itfc.isAssignableFrom(clazz)) {
                log.error("服务实现类[{}]不是接口[{}]的ICE服务实现", implementName, interfaceName);
                return null;
            }
            // Needs an accessible no-argument constructor; otherwise the exception is logged below
            // and null is returned.
            object = (Ice.Object) clazz.newInstance();
        } catch (Exception e) {
            log.error("加载组件服务示例失败：", e);
        }

        return object;
    }

}
