/*
 * Replaces equality comparisons between numeric or Any-typed operands with calls to
 * io.dcloud.uts.numberEquals. visitExpression matches two-argument calls named EQEQ or EQEQEQ, or
 * the JVM Intrinsics.areEqual. It checks the static operand types with the isNumberType,
 * isNumericType and isAnyType helpers. Matching calls go to createIrCallImpl, which builds the
 * replacement with the original position, result type and origin.
 */
package io.dcloud.uts.kotlin.plugins

import org.jetbrains.kotlin.backend.common.extensions.IrPluginContext
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.ir.expressions.IrExpression
import org.jetbrains.kotlin.ir.expressions.impl.IrCallImpl
import org.jetbrains.kotlin.ir.symbols.IrClassSymbol
import org.jetbrains.kotlin.ir.types.IrType
import org.jetbrains.kotlin.ir.types.isAny
import org.jetbrains.kotlin.ir.types.isNumber
import org.jetbrains.kotlin.ir.types.makeNotNull
import org.jetbrains.kotlin.ir.util.isSubtypeOfClass
import org.jetbrains.kotlin.ir.util.kotlinFqName
import org.jetbrains.kotlin.ir.visitors.IrElementTransformerVoid
import org.jetbrains.kotlin.name.CallableId
import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.name.Name

internal class UTSIrEqualsVisitor(private val logger: MessageCollector, private val loggingTag: String, private val context: IrPluginContext) : IrElementTransformerVoid() {
    private val packageName = FqName("io.dcloud.uts")
    /**
     * EQEQ and EQEQEQ are matched by name alone; areEqual is also checked against its fully
     * qualified name below.
     */
    private val operators = listOf("EQEQ", "EQEQEQ", "areEqual")
    private val numberEqualsCallableId: CallableId = CallableId(packageName, Name.identifier("numberEquals"))
    /**
     * The !! throws when the visitor is built if kotlin.Number cannot be resolved.
     */
    private val numberClassSymbol: IrClassSymbol = context.referenceClass(ClassId(FqName("kotlin"), Name.identifier("Number")))!!

    override fun visitExpression(expression: IrExpression): IrExpression {
        when (expression is IrCallImpl) {
            true -> {
                val functionName = expression.symbol.owner.name.asString()
                if (operators.contains(functionName) && expression.valueArgumentsCount == 2) {
                    // 只处理 kotlin.jvm.internal.Intrinsics.areEqual
                    if (functionName == "areEqual") {
                        val functionFqName = expression.symbol.owner.kotlinFqName
                        if (functionFqName.asString() != "kotlin.jvm.internal.Intrinsics.areEqual") {
                            return super.visitExpression(expression)
                        }
                    }

                    val lhs = expression.getValueArgument(0)!!
                    val rhs = expression.getValueArgument(1)!!
                    val leftType = lhs.type
                    val rightType = rhs.type

                    // A call is rewritten when one side is exactly Number and the other is a
                    // Number subtype, when one side is Any and the other is a Number subtype, or
                    // when both are Any. Example: Int compared with Number matches the first case.
                    // Int compared with Long matches none, since neither side is exactly Number or
                    // Any, so that call is left unchanged.
                    if (leftType.isNumberType() && rightType.isNumericType()
                        || rightType.isNumberType() && leftType.isNumericType()
                        || leftType.isAnyType() && rightType.isNumericType()
                        || rightType.isAnyType() && leftType.isNumericType()
                        || leftType.isAnyType() && rightType.isAnyType()) {
                        // The lhs and rhs are visited first, so comparisons nested in them are
                        // rewritten too.
                        return createIrCallImpl(expression, lhs.transform(this, null), rhs.transform(this, null), numberEqualsCallableId)
                    }
                }
            }

            false -> {}
        }
        return super.visitExpression(expression)
    }


    /**
     * True for kotlin.Number and its subclasses such as Int or Double, unlike isNumberType, which
     * accepts only Number itself.
     */
    private fun IrType.isNumericType(): Boolean = isSubtypeOfClass(numberClassSymbol)

    /**
     * kotlin.Number, nullable or not.
     */
    private fun IrType.isNumberType(): Boolean = makeNotNull().isNumber()

    /**
     * kotlin.Any, nullable or not.
     */
    private fun IrType.isAnyType(): Boolean = makeNotNull().isAny()

    /**
     * single() throws if numberEquals resolves to no function or to more than one overload. No
     * type arguments and no super qualifier are passed.
     */
    private fun createIrCallImpl(expression: IrCallImpl, lhs: IrExpression, rhs: IrExpression, callableId: CallableId): IrExpression {
        return IrCallImpl(
            expression.startOffset,
            expression.endOffset,
            expression.type,
            context.referenceFunctions(callableId).single(),
            0,
            expression.origin,
            null
        ).apply {
            // The operands keep their order, so numberEquals receives the left side first.
            this.putValueArgument(0, lhs)
            this.putValueArgument(1, rhs)
        }
    }
}
