/*
 * Runs a source through the plugin at language version 1.9 with the console rewrite on. It then
 * checks the rewritten equality, string conversion and logging. The source declares its own
 * console class.
 */
package io.dcloud.uts.kotlin.plugins

import kotlin.test.Test
import kotlin.test.assertEquals

class UTSPluginTest {
    companion object {
        private val source = """
            class console {
                companion object {
                    fun log(vararg args: Any?) = println(args.joinToString(" "))
                }
            }

            fun numbersEqual(): List<Boolean> {
                val a: Number = 1
                val b: Number = 1.0
                val c: Any = 1
                val d: Any = 1.0
                val s: Any = StringBuilder("s").toString()
                val t: Any = "s"
                return listOf(a == b, c == d, s == t)
            }

            fun strings(): List<String> {
                val n: Number = 2.0
                val a: Any = 2.0
                return listOf(n.toString(), "v=" + n, a.toString())
            }

            fun logInt() {
                val n: Int = 5
                console.log(n)
            }
        """

        // The plugin says supportsK2 = false, so the 2.1 compiler runs it with language version 1.9.
        private val compiled by lazy { compile(source, PLUGIN, "-language-version", "1.9", "-P", "plugin:io.dcloud.uts.kotlin:console=true") }
    }


    @Test
    fun numberAndAnyEqualityRewrite() {
        // Number 1 and 1.0, and Any 1 and 1.0, come out equal.
        assertEquals(listOf(true, true, true), compiled.call("numbersEqual").first)
    }

    @Test
    fun toStringRewrite() {
        // 2.0 prints as 2 in toString, in concatenation and through Any.
        assertEquals(listOf("2", "v=2", "2"), compiled.call("strings").first)
    }

    @Test
    fun consoleRewriteFollowsTheOption() {
        assertEquals("UTSLogInfo(value=5, type=Int, subType=number)", compiled.call("logInt").second)
        // Without the console option, the same call prints just 5.
        assertEquals("5", compile(source, PLUGIN, "-language-version", "1.9").call("logInt").second)
    }
}
