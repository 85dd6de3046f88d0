package io.dcloud.uts.kotlin.plugins

import io.dcloud.uts.android.UTSLogInfo
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.URLClassLoader
import java.nio.file.Files
import kotlin.test.assertEquals
import org.jetbrains.kotlin.cli.common.ExitCode
import org.jetbrains.kotlin.cli.jvm.K2JVMCompiler

/** The plugin as this module built it; the tests run from the module's folder. */
val PLUGIN = "-Xplugin=" + File("target/classes").absolutePath

/**
 * Compiles source as Source.kt in-process with this module's compiler, the standard library and
 * the runtime on the classpath, and loads the result.
 */
fun compile(source: String, vararg compilerArgs: String): ClassLoader {
    val dir = Files.createTempDirectory("plugin-test").toFile()
    val file = File(dir, "Source.kt").apply { writeText(source) }
    val out = File(dir, "out")
    val classpath = listOf(Unit::class.java, UTSLogInfo::class.java)
        .joinToString(File.pathSeparator) { File(it.protectionDomain.codeSource.location.toURI()).path }
    val exitCode = K2JVMCompiler().exec(
        System.err, file.path, "-d", out.path, "-no-stdlib", "-no-reflect", "-classpath", classpath, *compilerArgs
    )
    assertEquals(ExitCode.OK, exitCode)
    return URLClassLoader(arrayOf(out.toURI().toURL()), UTSLogInfo::class.java.classLoader)
}

/** Calls a top-level function of Source.kt; gives its result and what it printed. */
fun ClassLoader.call(function: String): Pair<Any?, String> {
    val stdout = System.out
    val printed = ByteArrayOutputStream()
    System.setOut(PrintStream(printed))
    try {
        return loadClass("SourceKt").getMethod(function).invoke(null) to printed.toString().trim()
    } finally {
        System.setOut(stdout)
    }
}
