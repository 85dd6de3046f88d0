/*
 * Keeps a process-wide registry from service name to provider name to class name, which
 * registerProvider fills and getProvider and getProviders read. Lookups load the class by name and
 * build it with its no-argument constructor, so registration must come first and each call returns
 * a new instance. getProviders first reorders the payment and location entries in place so the
 * preferred providers come first. It then builds each entry in map order.
 */
package io.dcloud.uts

/** What a provider class implements; the classes themselves come from the caller. */
interface UniProvider

/**
 * Shared mutable state: getProviders rewrites the inner maps it reorders, so later calls see the
 * new order.
 */
var providers: Map<String, Map<String, String>> = Map()

fun UTSAndroid.registerProvider(service: String, providerName: String, className: String) {
    // Creates the inner map the first time a service is registered; registering the same
    // providerName again overwrites its class name.
    val providerMap = providers.getOrPut(service) { Map() }
    providerMap[providerName] = className
}

fun <T : UniProvider> UTSAndroid.getProvider(
    service: String,
    providerName: String
): T? {
    val className = providers[service]?.get(providerName)
    var provider: T? = null
    try {
        provider =
            Class.forName(className).getDeclaredConstructor().newInstance() as T
    } catch (e: Exception) {
        // unknown or non-instantiable provider class: return null
    }
    return provider
}

fun UTSAndroid.getProviders(service: String): UTSArray<UniProvider> {
    val serviceProviders = UTSArray<UniProvider>()
    // Only the argument is lowercased, so "Payment" matches here while the providers lookups below
    // still use the key "Payment".
    if (service.toLowerCase() == "payment") {
//        微信支付和支付宝支付同时换起支付页的时候，优先展示微信支付
        val providerMap = providers[service]
        // Relies on Map iterating in insertion order; the map is refilled in the sorted order, which
        // also changes the shared providers map.
        val sortProviderMap = Map<String, String>()
        if (providerMap?.containsKey("wxpay") == true && providerMap.containsKey("alipay")) {
            sortProviderMap["wxpay"] = providerMap.remove("wxpay")!!
            sortProviderMap["alipay"] = providerMap.remove("alipay")!!
            // Example: {alipay, x, wxpay} becomes {wxpay, alipay, x}.
            sortProviderMap.putAll(providerMap)
        } else if (providerMap?.containsKey("wxpay") == true) {
            sortProviderMap["wxpay"] = providerMap.remove("wxpay")!!
        } else if (providerMap?.containsKey("alipay") == true) {
            sortProviderMap["alipay"] = providerMap.remove("alipay")!!
            sortProviderMap.putAll(providerMap)
        }
        // Appends whatever entries are left (all of them if neither preferred key exists), then
        // copies the sorted order back into the shared map.
        providerMap?.let { sortProviderMap.putAll(it); it.clear(); it.putAll(sortProviderMap) }
    }
    if (service.toLowerCase() == "location") {
//        系统定位和腾讯定位同时配置的时候，优先使用系统定位
        val providerMap = providers[service]
        val sortProviderMap = Map<String, String>()
        if (providerMap?.containsKey("system") == true && providerMap.containsKey("tencent")) {
            sortProviderMap["system"] = providerMap.remove("system")!!
            sortProviderMap["tencent"] = providerMap.remove("tencent")!!
            sortProviderMap.putAll(providerMap)
        } else if (providerMap?.containsKey("system") == true) {
            sortProviderMap["system"] = providerMap.remove("system")!!
        } else if (providerMap?.containsKey("tencent") == true) {
            sortProviderMap["tencent"] = providerMap.remove("tencent")!!
            sortProviderMap.putAll(providerMap)
        }
        providerMap?.let { sortProviderMap.putAll(it); it.clear(); it.putAll(sortProviderMap) }
    }

    // A service with no entries yields an empty array; entries whose class cannot be built are
    // left out.
    providers[service]?.forEach {
        try {
            val provider = Class.forName(it.value).getDeclaredConstructor()
                .newInstance() as UniProvider
            serviceProviders.push(provider)
        } catch (e: Exception) {
            // skip providers whose class cannot be instantiated
        }
    }
    return serviceProviders
}
