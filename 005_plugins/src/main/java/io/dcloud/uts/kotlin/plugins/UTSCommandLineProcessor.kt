/*
 * Parses the options passed to plugin id io.dcloud.uts.kotlin and stores them in the compiler
 * configuration, where the registrar reads them back. The tag is kept as text and console is kept
 * as a Boolean.
 */
package io.dcloud.uts.kotlin.plugins

import com.google.auto.service.AutoService
import org.jetbrains.kotlin.compiler.plugin.AbstractCliOption
import org.jetbrains.kotlin.compiler.plugin.CliOption
import org.jetbrains.kotlin.compiler.plugin.CommandLineProcessor
import org.jetbrains.kotlin.config.CompilerConfiguration

@AutoService(CommandLineProcessor::class)
class UTSCommandLineProcessor : CommandLineProcessor {

    override val pluginId: String = "io.dcloud.uts.kotlin"

    override val pluginOptions: List<CliOption> = listOf(OPTION_TAG, OPTION_CONSOLE)

    override fun processOption(option: AbstractCliOption, value: String, configuration: CompilerConfiguration) {

        when (option.optionName) {
            OPTION_TAG.optionName -> configuration.put(KEY_TAG, value)
            // toBoolean gives true only for "true" in any letter case, and any other value stores
            // false.
            OPTION_CONSOLE.optionName -> configuration.put(KEY_CONSOLE, value.toBoolean())
            else -> error("Unknown plugin option: ${option.optionName}")
        }
    }

}
