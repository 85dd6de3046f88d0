/*
 * Rewrites compiler IR so that numeric values passed to console logging calls carry their Kotlin
 * type name. visitExpression selects calls to debug, error, info, log or warn declared on a class
 * named console or on a class nested in it. It walks their vararg arguments and replaces each
 * numeric variable read, call result or cast with a UTSLogInfo constructor call built by
 * createIrConstructorCallImpl. parseNumbersType decides both whether an element is wrapped and
 * which type name it gets.
 */
package io.dcloud.uts.kotlin.plugins

import org.jetbrains.kotlin.backend.common.extensions.IrPluginContext
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.ir.UNDEFINED_OFFSET
import org.jetbrains.kotlin.ir.declarations.impl.IrClassImpl
import org.jetbrains.kotlin.ir.expressions.IrExpression
import org.jetbrains.kotlin.ir.expressions.IrTypeOperator
import org.jetbrains.kotlin.ir.expressions.impl.IrCallImpl
import org.jetbrains.kotlin.ir.expressions.impl.IrConstImpl
import org.jetbrains.kotlin.ir.expressions.impl.IrConstructorCallImpl
import org.jetbrains.kotlin.ir.expressions.impl.IrGetValueImpl
import org.jetbrains.kotlin.ir.expressions.impl.IrTypeOperatorCallImpl
import org.jetbrains.kotlin.ir.expressions.impl.IrVarargImpl
import org.jetbrains.kotlin.ir.types.IrType
import org.jetbrains.kotlin.ir.types.isByte
import org.jetbrains.kotlin.ir.types.isDouble
import org.jetbrains.kotlin.ir.types.isFloat
import org.jetbrains.kotlin.ir.types.isInt
import org.jetbrains.kotlin.ir.types.isLong
import org.jetbrains.kotlin.ir.types.isMarkedNullable
import org.jetbrains.kotlin.ir.types.isNumber
import org.jetbrains.kotlin.ir.types.isShort
import org.jetbrains.kotlin.ir.types.isUByte
import org.jetbrains.kotlin.ir.types.isUInt
import org.jetbrains.kotlin.ir.types.isULong
import org.jetbrains.kotlin.ir.types.isUShort
import org.jetbrains.kotlin.ir.types.makeNotNull
import org.jetbrains.kotlin.ir.util.defaultType
import org.jetbrains.kotlin.ir.util.primaryConstructor
import org.jetbrains.kotlin.ir.visitors.IrElementTransformerVoid
import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.name.Name
import org.jetbrains.kotlin.types.KotlinType
import org.jetbrains.kotlin.types.typeUtil.isByte as isKotlinByte
import org.jetbrains.kotlin.types.typeUtil.isDouble as isKotlinDouble
import org.jetbrains.kotlin.types.typeUtil.isFloat as isKotlinFloat
import org.jetbrains.kotlin.types.typeUtil.isInt as isKotlinInt
import org.jetbrains.kotlin.types.typeUtil.isLong as isKotlinLong
import org.jetbrains.kotlin.types.typeUtil.isShort as isKotlinShort

internal class UTSIrConsoleVisitor(private val logger: MessageCollector, private val loggingTag: String, private val context: IrPluginContext) : IrElementTransformerVoid() {
    /**
     * Only names are compared here, so any function with one of these names passes this filter;
     * the parent-class check below narrows it to console.
     */
    private val logFunctions = listOf("debug", "error", "info", "log", "warn")
    private val utsLogInfoClassId = ClassId(FqName("io.dcloud.uts.android"), Name.identifier("UTSLogInfo"))
    /**
     * Resolved once, when the visitor is built; the !! throws at construction if
     * io.dcloud.uts.android.UTSLogInfo cannot be resolved.
     */
    private val utsLogInfoClass = context.referenceClass(utsLogInfoClassId)!!.owner

    override fun visitExpression(expression: IrExpression): IrExpression {
        if (expression is IrCallImpl) {
            val owner = expression.symbol.owner
            val functionName = owner.name.asString()
            if (logFunctions.contains(functionName) && expression.valueArgumentsCount > 0) {

                val isConsole = when {
                    // Only the class name is compared, not its package, so a function is accepted
                    // when its parent or its parent's parent is named console.
                    owner.parent is IrClassImpl && (owner.parent as IrClassImpl).name.asString() == "console" -> { // 直接声明在 console 中
                        true
                    }

                    owner.parent is IrClassImpl && (owner.parent as IrClassImpl).parent is IrClassImpl -> { // 声明在 console 的嵌套类中
                        ((owner.parent as IrClassImpl).parent as IrClassImpl).name.asString() == "console"
                    }

                    else -> false
                }
                if (isConsole) {
                    for (i in 0..<expression.valueArgumentsCount) {
                        val args = expression.getValueArgument(i)
                        // Only vararg arguments are rewritten, so a number passed as a plain
                        // parameter is left as is. Elements are replaced in place in the vararg's
                        // element list.
                        if (args is IrVarargImpl) {
                            for (j in 0..<args.elements.size) {
                                val element = args.elements[j]
                                // Literal constants are never wrapped, so console.log(1) keeps its
                                // constant argument.
                                if (element is IrConstImpl) {
                                    continue
                                } else if (element is IrGetValueImpl) {  // 局部变量
                                    parseNumbersType(element.type)?.let { typeName ->
                                        args.elements[j] = createIrConstructorCallImpl(element, typeName, "number")
                                    }
                                } else if (element is IrCallImpl) {  // 函数调用
                                    parseNumbersType(element.type)?.let { typeName ->
                                        args.elements[j] = createIrConstructorCallImpl(element, typeName, "number")
                                    }
                                } else if (element is IrTypeOperatorCallImpl && (element.operator == IrTypeOperator.CAST || element.operator == IrTypeOperator.SAFE_CAST)) {
                                    parseNumbersType(element.type)?.let { typeName ->
                                        args.elements[j] = createIrConstructorCallImpl(element, typeName, "number")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs after any replacement, so the children of this call, including the new UTSLogInfo
        // calls and the expressions inside them, are still transformed.
        return super.visitExpression(expression)
    }

    /**
     * Returns the name used as UTSLogInfo's second argument, or null when the element should stay
     * unwrapped. Example: a Long? variable is stripped to Long and yields "Long", kotlin.Number
     * yields "number", and String yields null.
     */
    private fun parseNumbersType(type: IrType): String? {
        return if (type.isMarkedNullable()) {
            // Removing nullability first maps Int? and Int to the same name; the recursion stops
            // after one step because the not-null type is no longer marked nullable.
            parseNumbersType(type.makeNotNull())
        } else if (type.isByte()) {
            "Byte"
        } else if (type.isUByte()) {
            "UByte"
        } else if (type.isShort()) {
            "Short"
        } else if (type.isUShort()) {
            "UShort"
        } else if (type.isInt()) {
            "Int"
        } else if (type.isUInt()) {
            "UInt"
        } else if (type.isLong()) {
            "Long"
        } else if (type.isULong()) {
            "ULong"
        } else if (type.isFloat()) {
            "Float"
        } else if (type.isDouble()) {
            "Double"
        } else if (type.isNumber()) {
            "number"
        } else if (type.originalKotlinType != null) {
            // Fallback for IR types that match none of the checks above but still carry a frontend
            // KotlinType; that overload has no unsigned or Number cases.
            parseNumbersType(type.originalKotlinType!!)
        } else {
            null
        }
    }

    private fun parseNumbersType(type: KotlinType): String? {
        return if (type.isKotlinByte()) {
            "Byte"
        } else if (type.isKotlinShort()) {
            "Short"
        } else if (type.isKotlinInt()) {
            "Int"
        } else if (type.isKotlinLong()) {
            "Long"
        } else if (type.isKotlinFloat()) {
            "Float"
        } else if (type.isKotlinDouble()) {
            "Double"
        } else {
            null
        }
    }

    /**
     * Builds UTSLogInfo(expression, type, subType) through the primary constructor, whose !!
     * throws if there is none. The new call takes the wrapped expression's start and end offsets,
     * so it maps to the same source range. The two zeros are the type-argument and
     * constructor-type-argument counts.
     */
    private fun createIrConstructorCallImpl(expression: IrExpression, type: String, subType: String): IrExpression {
        return IrConstructorCallImpl(
            expression.startOffset,
            expression.endOffset,
            utsLogInfoClass.defaultType,
            utsLogInfoClass.primaryConstructor!!.symbol,
            0, 0
        ).apply {
            this.putValueArgument(0, expression)
            // Undefined offsets mark these strings as synthetic, with no source position.
            this.putValueArgument(1, IrConstImpl.string(UNDEFINED_OFFSET, UNDEFINED_OFFSET, context.irBuiltIns.stringType, type))
            // Every call site in visitExpression passes "number" here.
            this.putValueArgument(2, IrConstImpl.string(UNDEFINED_OFFSET, UNDEFINED_OFFSET, context.irBuiltIns.stringType, subType))
        }
    }
}
