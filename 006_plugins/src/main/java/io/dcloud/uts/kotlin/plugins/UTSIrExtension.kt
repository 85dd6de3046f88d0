/*
 * Hooks into Kotlin IR generation: each module fragment is walked by UTSIrEqualsVisitor, then by
 * UTSIrConsoleVisitor only when rewriteConsole is set, then by UTSIrToStringVisitor, all sharing
 * one logger, tag and plugin context.
 */
package io.dcloud.uts.kotlin.plugins

import org.jetbrains.kotlin.backend.common.extensions.IrGenerationExtension
import org.jetbrains.kotlin.backend.common.extensions.IrPluginContext
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.ir.declarations.IrModuleFragment

class UTSIrExtension(
    private val logger: MessageCollector,
    private val loggingTag: String,
    private val rewriteConsole: Boolean,
) : IrGenerationExtension {
    override fun generate(
        moduleFragment: IrModuleFragment,
        pluginContext: IrPluginContext
    ) {
        moduleFragment.accept(UTSIrEqualsVisitor(logger, loggingTag, pluginContext), null)
        if (rewriteConsole) {
            moduleFragment.accept(UTSIrConsoleVisitor(logger, loggingTag, pluginContext), null)
        }
        moduleFragment.accept(UTSIrToStringVisitor(logger, loggingTag, pluginContext), null)
    }
}
