/*
 * Defines the configuration keys and option descriptors that both the command-line processor and
 * the registrar use. They sit in one top-level file whose JVM class name is fixed by the
 * annotation, and neither option is required.
 */
@file:JvmName("UTSCommandLineProcessorKt")

package io.dcloud.uts.kotlin.plugins

import org.jetbrains.kotlin.compiler.plugin.CliOption
import org.jetbrains.kotlin.config.CompilerConfigurationKey

private val PLUGIN_ID = "io.dcloud.uts.kotlin"

val KEY_TAG = CompilerConfigurationKey<String>("UTS")

val KEY_CONSOLE = CompilerConfigurationKey<Boolean>("whether to enable rewrite console")


val OPTION_TAG = CliOption(
    "tag",               // 选项名称
    "String",                    // 选项值类型
    KEY_TAG.toString(),  // 描述
    false                        // 是否必需
)
val OPTION_CONSOLE = CliOption(
    "console",               // 选项名称
    "<true|false>",                    // 选项值类型
    "",  // 描述
    false                        // 是否必需
)
