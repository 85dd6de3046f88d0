/*
 * Registers this plugin's IR generation extension for each compilation. It passes the extension
 * the compiler's message collector (or a no-op collector when none is configured), the tag option
 * with "UTS" as the default, and the console flag.
 */
package io.dcloud.uts.kotlin.plugins

import com.google.auto.service.AutoService
import org.jetbrains.kotlin.backend.common.extensions.IrGenerationExtension
import org.jetbrains.kotlin.cli.common.CLIConfigurationKeys
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.compiler.plugin.CompilerPluginRegistrar
import org.jetbrains.kotlin.config.CompilerConfiguration

@AutoService(CompilerPluginRegistrar::class)
class UTSExtensionRegistrar : CompilerPluginRegistrar() {

    /**
     * 不支持 K2
     */
    override val supportsK2: Boolean
        get() = false

    var rewriteConsole: Boolean = false

    override fun ExtensionStorage.registerExtensions(configuration: CompilerConfiguration) {
        val logger =
            configuration.get(CLIConfigurationKeys.MESSAGE_COLLECTOR_KEY, MessageCollector.NONE)
        val loggingTag = configuration.get(KEY_TAG) ?: "UTS"
        // Only an explicit true turns console rewriting on; an absent or false option leaves the
        // field at its initial false.
        if (configuration.get(KEY_CONSOLE) == true) {
            rewriteConsole = true
        }

        IrGenerationExtension.registerExtension(
            UTSIrExtension(logger, loggingTag, rewriteConsole)
        )

    }
}
