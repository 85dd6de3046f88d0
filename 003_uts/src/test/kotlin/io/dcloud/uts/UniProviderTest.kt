/*
 * Checks the provider registry. A class name registered under a type and a name gives an instance
 * of that class on lookup, while an unknown type or name gives null or an empty list. For the
 * payment and location types, getProviders orders providers by a fixed preference rather than by
 * registration.
 */
package io.dcloud.uts

import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

class WxPay : UniProvider
class AliPay : UniProvider
class SystemLocation : UniProvider
class TencentLocation : UniProvider

class UniProviderTest {
    @BeforeTest
    fun reset() {
        // A fresh Map before each test keeps one test's registrations out of the next.
        providers = Map()
    }

    @Test
    fun registerAndGetByName() {
        UTSAndroid.registerProvider("payment", "wxpay", WxPay::class.java.name)
        assertIs<WxPay>(UTSAndroid.getProvider<UniProvider>("payment", "wxpay"))
        assertNull(UTSAndroid.getProvider<UniProvider>("payment", "unknown"))
        assertNull(UTSAndroid.getProvider<UniProvider>("unknown", "wxpay"))
        assertTrue(UTSAndroid.getProviders("unknown").isEmpty())
    }

    @Test
    fun paymentPutsWxpayBeforeAlipayAndSkipsMissingClasses() {
        UTSAndroid.registerProvider("payment", "alipay", AliPay::class.java.name)
        UTSAndroid.registerProvider("payment", "wxpay", WxPay::class.java.name)
        UTSAndroid.registerProvider("payment", "missing", "no.such.Provider")
        // wxpay comes first although alipay was registered first, and the entry whose class cannot
        // be found is left out.
        assertEquals(listOf(WxPay::class, AliPay::class), UTSAndroid.getProviders("payment").map { it::class })
    }

    @Test
    fun locationPutsSystemBeforeTencent() {
        UTSAndroid.registerProvider("location", "tencent", TencentLocation::class.java.name)
        UTSAndroid.registerProvider("location", "system", SystemLocation::class.java.name)
        assertEquals(listOf(SystemLocation::class, TencentLocation::class), UTSAndroid.getProviders("location").map { it::class })
    }
}
