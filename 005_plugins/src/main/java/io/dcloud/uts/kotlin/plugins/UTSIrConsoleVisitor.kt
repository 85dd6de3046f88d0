/*
 * Rewrites console logging calls in the IR so that numeric arguments carry their Kotlin type name.
 * A transformer walks every expression and looks for calls named debug, error, info, log or warn
 * whose declaring class is a console class, a Companion nested in one, or a class nested in one.
 * For such a call it scans the vararg arguments. Each element that is a variable read, a call or a
 * cast with a numeric static type is replaced in place by a UTSLogInfo constructor call. That call
 * holds the original expression, a type name and the fixed subtype "number". Constants and other
 * element kinds stay as they are.
 */
package io.dcloud.uts.kotlin.plugins

import org.jetbrains.kotlin.backend.common.extensions.IrPluginContext
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.ir.UNDEFINED_OFFSET
import org.jetbrains.kotlin.ir.declarations.IrClass
import org.jetbrains.kotlin.ir.declarations.impl.IrClassImpl
import org.jetbrains.kotlin.ir.declarations.lazy.IrLazyClass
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
import org.jetbrains.kotlin.ir.types.isNumber
import org.jetbrains.kotlin.ir.types.isShort
import org.jetbrains.kotlin.ir.types.isUByte
import org.jetbrains.kotlin.ir.types.isUInt
import org.jetbrains.kotlin.ir.types.isULong
import org.jetbrains.kotlin.ir.types.isUShort
import org.jetbrains.kotlin.ir.types.impl.originalKotlinType
import org.jetbrains.kotlin.ir.util.defaultType
import org.jetbrains.kotlin.ir.util.primaryConstructor
import org.jetbrains.kotlin.ir.visitors.IrElementTransformerVoid
import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.name.Name
import org.jetbrains.kotlin.types.KotlinType
import org.jetbrains.kotlin.types.typeUtil.isByte
import org.jetbrains.kotlin.types.typeUtil.isDouble
import org.jetbrains.kotlin.types.typeUtil.isFloat
import org.jetbrains.kotlin.types.typeUtil.isInt
import org.jetbrains.kotlin.types.typeUtil.isLong
import org.jetbrains.kotlin.types.typeUtil.isShort

class UTSIrConsoleVisitor(
    private val logger: MessageCollector,
    private val loggingTag: String,
    private val context: IrPluginContext
) : IrElementTransformerVoid() {

    /**
     * Only calls whose function name is in this list are candidates; the declaring class is
     * checked separately below.
     */
    private val logFunctions = listOf(
        "debug",
        "error",
        "info",
        "log",
        "warn",
    )

    private val utsLogInfoClassId = ClassId(FqName("io.dcloud.uts.android"), Name.identifier("UTSLogInfo"))
    /**
     * Resolved once when the visitor is built. The !! throws if UTSLogInfo cannot be found on the
     * compilation classpath, so the visitor can only be created when that class is available.
     */
    private val utsLogInfoClass: IrClass =
        context.referenceClass(utsLogInfoClassId)!!.owner

    override fun visitExpression(expression: IrExpression): IrExpression {
        if (expression is IrCallImpl) {
            val owner = expression.symbol.owner
            val functionName = owner.name.asString()
            // A call without value arguments has nothing to rewrite.
            if (logFunctions.contains(functionName) && expression.valueArgumentsCount > 0) {
                val parent = owner.parent
                // Three shapes count as console: a Companion inside a console class loaded from a
                // dependency (lazy IR), a console class compiled in this module, or any class in
                // this module nested directly inside such a console class. Same-named functions
                // declared anywhere else are not touched.
                val isConsole =
                    ((parent is IrLazyClass) && (parent.name.asString() == "Companion")
                            && (parent.parent is IrLazyClass) && (parent.parent as IrLazyClass).name.asString() == "console")
                            || ((parent is IrClassImpl) && (parent.name.asString() == "console"))
                            || (parent is IrClassImpl) && (parent.parent is IrClassImpl) && (parent.parent as IrClassImpl).name.asString() == "console"

                if (isConsole) {
                    // 处理参数
                    for (index in 0 until expression.valueArgumentsCount) {
                        val args = expression.getValueArgument(index)
                        if (args is IrVarargImpl) {
                            // 遍历我们想要的参数
                            for (i in 0 until args.elements.size) {
                                val element = args.elements[i]
                                // Literals are skipped before any type check. So console.log(5)
                                // keeps the bare constant, while console.log(count) with count:
                                // Int gets the element UTSLogInfo(count, "Int", "number").
                                if (element is IrConstImpl<*>) {
                                    continue
                                }
                                // Spread elements and other expression kinds match none of these
                                // branches and are left untouched.
                                if (element is IrGetValueImpl) {
                                    val typeName = parseNumbersType(element.type)
                                    if (typeName != null) {
                                        args.elements[i] =
                                            createIrConstructorCallImpl(element, typeName, "number")
                                    }
                                } else if (element is IrCallImpl) {
                                    val typeName = parseNumbersType(element.type)
                                    if (typeName != null) {
                                        args.elements[i] =
                                            createIrConstructorCallImpl(element, typeName, "number")
                                    }
                                } else if (element is IrTypeOperatorCallImpl && ((element.operator == IrTypeOperator.CAST || element.operator == IrTypeOperator.SAFE_CAST))) {
                                    // Only explicit casts and safe casts are considered. The type
                                    // examined is the cast's result type, not the type of its
                                    // operand.
                                    val typeName = parseNumbersType(element.type)
                                    if (typeName != null) {
                                        args.elements[i] =
                                            createIrConstructorCallImpl(element, typeName, "number")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Always delegates, whether or not a rewrite happened. The children, including the new
        // UTSLogInfo calls and the expressions they wrap, are then visited too, so nested console
        // calls are processed as well.
        return super.visitExpression(expression)
    }

    /**
     * Checks are tried in order and the first match wins. An exact kotlin.Number maps to the
     * lowercase "number". Anything else falls back to the frontend KotlinType when the IR type
     * still carries one, and that path can only yield the six signed primitive names. Null means
     * the argument stays unwrapped.
     */
    private fun parseNumbersType(type: IrType): String? {
        val typeName: String?
        if (type.isByte()) {
            typeName = "Byte"
        } else if (type.isUByte()) {
            typeName = "UByte"
        } else if (type.isShort()) {
            typeName = "Short"
        } else if (type.isUShort()) {
            typeName = "UShort"
        } else if (type.isInt()) {
            typeName = "Int"
        } else if (type.isUInt()) {
            typeName = "UInt"
        } else if (type.isLong()) {
            typeName = "Long"
        } else if (type.isULong()) {
            typeName = "ULong"
        } else if (type.isFloat()) {
            typeName = "Float"
        } else if (type.isDouble()) {
            typeName = "Double"
        } else if (type.isNumber()) {
            typeName = "number"
        } else if (type.originalKotlinType != null) {
            typeName = parseNumbersType(type.originalKotlinType!!)
        } else {
            typeName = null
        }
        return typeName
    }

    /**
     * Covers only the signed primitives; unsigned types and Number have no branch here and give
     * null.
     */
    private fun parseNumbersType(type: KotlinType): String? {
        val typeName: String?
        if (type.isByte()) {
            typeName = "Byte"
        } else if (type.isShort()) {
            typeName = "Short"
        } else if (type.isInt()) {
            typeName = "Int"
        } else if (type.isLong()) {
            typeName = "Long"
        } else if (type.isFloat()) {
            typeName = "Float"
        } else if (type.isDouble()) {
            typeName = "Double"
        } else {
            typeName = null
        }
        return typeName
    }

    /**
     * Builds UTSLogInfo(expression, type, subType) through the primary constructor, which must
     * take three parameters in this order. The !! fails if the class has no primary constructor.
     * The new call reuses the wrapped expression's source offsets, while the two string constants
     * carry no position.
     */
    private fun createIrConstructorCallImpl(expression: IrExpression, type: String, subType: String): IrExpression {
        val irConstructorCallImpl = IrConstructorCallImpl(
            expression.startOffset, expression.endOffset,
            type = utsLogInfoClass.defaultType,
            symbol = utsLogInfoClass.primaryConstructor!!.symbol,
            typeArgumentsCount = 0,
            constructorTypeArgumentsCount = 0,
            valueArgumentsCount = 3
        )
        irConstructorCallImpl.putValueArgument(0, expression)
        irConstructorCallImpl.putValueArgument(
            1, IrConstImpl.string(
                UNDEFINED_OFFSET,
                UNDEFINED_OFFSET, context.irBuiltIns.stringType, type
            )
        )
        irConstructorCallImpl.putValueArgument(
            2, IrConstImpl.string(
                UNDEFINED_OFFSET,
                UNDEFINED_OFFSET, context.irBuiltIns.stringType, subType
            )
        )
        return irConstructorCallImpl
    }
}
