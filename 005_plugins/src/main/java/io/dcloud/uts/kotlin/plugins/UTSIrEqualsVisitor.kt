/*
 * Replaces == and === between numbers with a call to io.dcloud.uts.numberEquals. The transformer
 * looks for calls to functions named EQEQ or EQEQEQ with two arguments. When one side is
 * statically exactly kotlin.Number and the other is any subtype of Number, it builds
 * numberEquals(lhs, rhs), reusing the original call's result type, offsets and origin. All other
 * comparisons pass through unchanged.
 */
package io.dcloud.uts.kotlin.plugins

import org.jetbrains.kotlin.backend.common.extensions.IrPluginContext
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.ir.expressions.IrExpression
import org.jetbrains.kotlin.ir.expressions.impl.IrCallImpl
import org.jetbrains.kotlin.ir.types.isNumber
import org.jetbrains.kotlin.ir.types.isSubtypeOfClass
import org.jetbrains.kotlin.ir.visitors.IrElementTransformerVoid
import org.jetbrains.kotlin.name.CallableId
import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.name.Name

class UTSIrEqualsVisitor(
    private val logger: MessageCollector,
    private val loggingTag: String,
    private val context: IrPluginContext
) : IrElementTransformerVoid() {
    private val packageName = FqName("io.dcloud.uts")
    private val operators = listOf(
        "EQEQ",
        "EQEQEQ"
    )

    //kotlin.Number
    private val numberClassSymbol = context.referenceClass(
        ClassId(
            FqName("kotlin"), Name.identifier("Number")
        )
    )!!

    //io.dcloud.uts.numberEquals
    private val numberEqualsCallableId = CallableId(
        packageName, Name.identifier("numberEquals")
    )

    override fun visitExpression(expression: IrExpression): IrExpression {
        if (expression is IrCallImpl) {
            val owner = expression.symbol.owner
            val functionName = owner.name.asString()
            // 左右两边类型分类
            if (operators.contains(functionName) && expression.valueArgumentsCount == 2) {
                val lhs = expression.getValueArgument(0)!!
                val rhs = expression.getValueArgument(1)!!
                val lhsType = lhs.type
                val rhsType = rhs.type
                // 只有是数字类型才进行判断
                if ((lhsType.isNumber() && rhsType.isSubtypeOfClass(numberClassSymbol)) || (rhsType.isNumber() && lhsType.isSubtypeOfClass(
                        numberClassSymbol
                    ))
                ) {
                    // The lhs and rhs are visited first, so comparisons nested in them are
                    // rewritten too.
                    return createIrCallImpl(expression, lhs.transform(this, null), rhs.transform(this, null), numberEqualsCallableId)
                }
            }
        }
        return super.visitExpression(expression)
    }

    private fun createIrCallImpl(
        expression: IrCallImpl,
        lhs: IrExpression,
        rhs: IrExpression,
        callableId: CallableId
    ): IrExpression {
        val irCallImpl = IrCallImpl(
            expression.startOffset, expression.endOffset,
            expression.type,
            symbol = context.referenceFunctions(callableId).single(),
            typeArgumentsCount = 0,
            valueArgumentsCount = 2,
            origin = expression.origin,
            superQualifierSymbol = null
        )
        irCallImpl.putValueArgument(0, lhs)
        irCallImpl.putValueArgument(1, rhs)
        return irCallImpl
    }
}
