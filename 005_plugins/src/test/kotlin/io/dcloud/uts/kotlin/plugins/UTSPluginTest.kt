/*
 * Compiles one source with and without the plugin and its options, then runs its functions to
 * compare their results and printed output.
 */
package io.dcloud.uts.kotlin.plugins

import kotlin.test.Test
import kotlin.test.assertEquals

class UTSPluginTest {
    private val source = """
        import io.dcloud.uts.console

        fun numbersEqual(): Boolean {
            val a: Number = 1
            val b: Number = 1.0
            return a == b
        }

        fun logInt() {
            val n: Int = 5
            console.log(n)
        }

        fun logConstantAndNumber() {
            val d: Number = 2.5
            console.log(7, d)
        }
    """

    @Test
    fun numberEqualityRewrite() {
        assertEquals(true, compile(source, PLUGIN).call("numbersEqual").first)
        // Without the plugin, Int 1 and Double 1.0 are unequal.
        assertEquals(false, compile(source).call("numbersEqual").first)
    }

    @Test
    fun consoleRewriteFollowsTheOptions() {
        val rewritten = compile(source, PLUGIN, "-P", "plugin:io.dcloud.uts.kotlin:tag=Test,plugin:io.dcloud.uts.kotlin:console=true")
        assertEquals("UTSLogInfo(value=5, type=Int, subType=number)", rewritten.call("logInt").second)
        // The constant 7 prints as it is; only the Number d is wrapped in UTSLogInfo.
        assertEquals("7 UTSLogInfo(value=2.5, type=number, subType=number)", rewritten.call("logConstantAndNumber").second)
        // With console=false the plugin leaves the log call printing the bare value.
        assertEquals("5", compile(source, PLUGIN, "-P", "plugin:io.dcloud.uts.kotlin:console=false").call("logInt").second)
    }
}
