/*
 * Rewrites Kotlin IR so that parameterless member toString() calls, and the right operand of
 * String plus, go through extension overloads named toString in package io.dcloud.uts, with a
 * radix constant of 10. Four overloads are resolved once at construction and told apart by
 * receiver type: non-null Number, nullable Number, non-null Any and nullable Any. visitExpression
 * transforms children before inspecting the current call, then picks an overload from the receiver
 * or operand and builds the replacement with createIrCallImpl. If any of the four overloads cannot
 * be resolved, every expression is left unchanged.
 */
package io.dcloud.uts.kotlin.plugins

import org.jetbrains.kotlin.backend.common.extensions.IrPluginContext
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.ir.declarations.IrParameterKind
import org.jetbrains.kotlin.ir.expressions.IrExpression
import org.jetbrains.kotlin.ir.expressions.impl.IrCallImpl
import org.jetbrains.kotlin.ir.expressions.impl.IrConstImpl
import org.jetbrains.kotlin.ir.symbols.IrSimpleFunctionSymbol
import org.jetbrains.kotlin.ir.types.IrType
import org.jetbrains.kotlin.ir.types.isAny
import org.jetbrains.kotlin.ir.types.isNumber
import org.jetbrains.kotlin.ir.types.isString
import org.jetbrains.kotlin.ir.types.makeNotNull
import org.jetbrains.kotlin.ir.util.isNullable
import org.jetbrains.kotlin.ir.visitors.IrElementTransformerVoid
import org.jetbrains.kotlin.name.CallableId
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.name.Name

class UTSIrToStringVisitor(private val logger: MessageCollector, private val loggingTag: String, private val context: IrPluginContext) : IrElementTransformerVoid() {

    /**
     * Each field is null when no candidate matches its predicate, and also when more than one
     * does, because singleOrNull returns null in both cases.
     */
    private val numberToString = findToStringFunction { isNumberToString(it) }
    private val nullableNumberToString = findToStringFunction { isNullableNumberToString(it) }
    private val anyToString = findToStringFunction { isAnyToString(it) }
    private val nullableAnyToString = findToStringFunction { isNullableAnyToString(it) }

    /**
     * Looks up every top-level toString function in io.dcloud.uts and keeps the one the predicate
     * accepts.
     */
    private fun findToStringFunction(predicate: (IrSimpleFunctionSymbol) -> Boolean): IrSimpleFunctionSymbol? {
        return context.referenceFunctions(
            CallableId(
                FqName("io.dcloud.uts"),
                Name.identifier("toString")
            )
        ).singleOrNull(predicate)
    }

    override fun visitExpression(expression: IrExpression): IrExpression {
        // Children are transformed first, so inner calls are already rewritten. In "a" +
        // x.toString() on an Any-typed x, the right operand has become a String-typed UTS call.
        // String is neither Number nor Any, so it is not wrapped a second time.
        val finalCall = super.visitExpression(expression)
        // All four overloads are needed, so one missing overload turns off the whole rewrite.
        if (numberToString == null || nullableNumberToString == null || anyToString == null || nullableAnyToString == null) {
            return finalCall
        }
        if (finalCall is IrCallImpl) {
            val functionSymbol = finalCall.symbol
            val functionName = functionSymbol.owner.name.asString()
            val dispatchReceiver = finalCall.dispatchReceiver
            // Redirect a parameterless x.toString() to the UTS toString extension with radix 10
            if (dispatchReceiver != null && functionName == "toString" && functionSymbol.owner.parameters.count { it.kind == IrParameterKind.Regular || it.kind == IrParameterKind.Context } == 0) {
                // The constant check comes first, so a literal such as 5 goes to the non-null
                // Number overload. The type checks only match Number or Any exactly. A receiver
                // typed Int that is not a constant, or one typed String, falls to null.
                val toStringSymbol = if (isNumericConstant(dispatchReceiver)) {
                    numberToString
                } else if (isNumberType(dispatchReceiver.type)) {
                    if (dispatchReceiver.type.isNullable()) {
                        nullableNumberToString
                    } else {
                        numberToString
                    }
                } else if (isAnyType(dispatchReceiver.type)) {
                    if (dispatchReceiver.type.isNullable()) {
                        nullableAnyToString
                    } else {
                        anyToString
                    }
                } else {
                    null
                } ?: return finalCall
                // The old dispatch receiver becomes the extension receiver of the new call, and
                // the new call replaces the original expression.
                return  createIrCallImpl(finalCall, dispatchReceiver, toStringSymbol, IrConstImpl.int(
                    finalCall.startOffset,
                    finalCall.endOffset,
                    context.irBuiltIns.intType,
                    10
                ))
            }
            // In string concatenation, wrap the right operand in the UTS toString extension
            if (dispatchReceiver != null && functionName == "plus" && finalCall.type.isString() && finalCall.valueArgumentsCount == 1) {
                // The single value argument at index 0 exists because valueArgumentsCount was
                // checked to be 1.
                val right = finalCall.getValueArgument(0)!!
                val rightType = right.type
                val toStringSymbol = if (isNumericConstant(right)) {
                    numberToString
                } else if (isNumberType(rightType)) {
                    if (rightType.isNullable()) {
                        nullableNumberToString
                    } else {
                        numberToString
                    }
                } else if (isAnyType(rightType)) {
                    if (rightType.isNullable()) {
                        nullableAnyToString
                    } else {
                        anyToString
                    }
                } else {
                    null
                } ?: return finalCall
                // The right operand supplies both the source offsets and the receiver, so the
                // wrapper spans exactly that operand.
                finalCall.putValueArgument(0, createIrCallImpl(right, right, toStringSymbol, IrConstImpl.int(
                    finalCall.startOffset,
                    finalCall.endOffset,
                    context.irBuiltIns.intType,
                    10
                )))
               
            }
        }
        return finalCall
    }

    /**
     * finalCall is used only for its offsets, and the result is always typed String.
     */
    private fun createIrCallImpl(finalCall:IrExpression, receiver:IrExpression, toStringSymbol:IrSimpleFunctionSymbol, valueArgument: IrExpression): IrCallImpl {
        val call: IrCallImpl =
            IrCallImpl(
                finalCall.startOffset,
                finalCall.endOffset,
                context.irBuiltIns.stringType,
                toStringSymbol,
                1,
                null,
                null,
            )
        // Each of the four predicates requires an extension receiver, so this index is never -1
        // for the symbols passed in.
        call.arguments[toStringSymbol.owner.parameters.indexOfFirst {
            it.kind == IrParameterKind.ExtensionReceiver
        }] = receiver
        // Index 0 is the radix parameter. The predicates ensure each overload has exactly one
        // regular or context parameter.
        call.putValueArgument(0, valueArgument)
        return call
    }

    /**
     * Matches an extension whose receiver is non-null kotlin.Number and that takes exactly one
     * regular or context parameter, such as Number.toString(radix). The same function on Number?
     * is rejected here and matched by isNullableNumberToString instead.
     */
    private fun isNumberToString(symbol:IrSimpleFunctionSymbol):Boolean {
        val receiverType = symbol.owner.parameters.firstOrNull { it.kind == IrParameterKind.ExtensionReceiver }?.type
        if (receiverType == null || receiverType.isNullable() || !receiverType.isNumber()) {
            return false
        }
        val valueParameters = symbol.owner.parameters.filter { it.kind == IrParameterKind.Regular || it.kind == IrParameterKind.Context }
        return valueParameters.size == 1
    }
    /**
     * The receiver must be nullable, and its non-null form must be Number.
     */
    private fun isNullableNumberToString(symbol:IrSimpleFunctionSymbol):Boolean {
        val receiverType = symbol.owner.parameters.firstOrNull { it.kind == IrParameterKind.ExtensionReceiver }?.type
        if (receiverType== null || !receiverType.isNullable() || !receiverType.makeNotNull().isNumber()) {
            return false
        }
        val valueParameters = symbol.owner.parameters.filter { it.kind == IrParameterKind.Regular || it.kind == IrParameterKind.Context }
        return valueParameters.size == 1
    }

    /**
     * This is the same check as isNumberToString, applied to a non-null Any receiver.
     */
    private fun isAnyToString(symbol:IrSimpleFunctionSymbol):Boolean {
        val receiverType = symbol.owner.parameters.firstOrNull { it.kind == IrParameterKind.ExtensionReceiver }?.type
        if (receiverType == null || receiverType.isNullable() || !receiverType.isAny()) {
            return false
        }
        val valueParameters = symbol.owner.parameters.filter { it.kind == IrParameterKind.Regular || it.kind == IrParameterKind.Context }
        return valueParameters.size == 1
    }
    /**
     * The receiver must be nullable, and its non-null form must be Any.
     */
    private fun isNullableAnyToString(symbol:IrSimpleFunctionSymbol):Boolean {
        val receiverType = symbol.owner.parameters.firstOrNull { it.kind == IrParameterKind.ExtensionReceiver }?.type
        if (receiverType== null|| !receiverType.isNullable() || !receiverType.makeNotNull().isAny()) {
            return false
        }
        val valueParameters = symbol.owner.parameters.filter { it.kind == IrParameterKind.Regular || it.kind == IrParameterKind.Context }
        return valueParameters.size == 1
    }

    /**
     * kotlin.Number, nullable or not; the caller picks the nullable overload afterwards.
     */
    private fun isNumberType(type: IrType): Boolean = type.makeNotNull().isNumber()

    /**
     * kotlin.Any, nullable or not.
     */
    private fun isAnyType(type: IrType): Boolean = type.makeNotNull().isAny()

    /**
     * A constant that holds a number.
     */
    private fun isNumericConstant(expression: IrExpression): Boolean = expression is IrConstImpl && expression.value is Number
}
