/*
 * Lists the token kinds Tokenizer emits and Parser consumes. Operators, brackets and the delimiter
 * are data objects, single instances that Parser matches with == and a set lookup. Operands and
 * calls are data classes that hold a value, a name or the Function to invoke.
 */
package com.garvatia.aino.utils.libs.evaluator

import io.github.kormium.decimal.Decimal

/**
 * The pieces Tokenizer cuts an expression into and Evaluator reads back.
 */
sealed class Token {
    sealed class Operand : Token() {
        data class Number(val value: Decimal) : Operand()
        data class Boolean(val value: kotlin.Boolean) : Operand()
        /**
         * Parser always rejects this token with an "Unknown variable" error.
         */
        data class Variable(val name: String) : Operand()
    }

    /**
     * Parser matches a call by its type and reads the function from it.
     */
    data class FunctionCall(val function: Function) : Token() {
        /** The argument separator inside a call. */
        data object Delimiter : Token()
    }

    sealed class Operator : Token() {
        data object Plus : Operator()
        data object Minus : Operator()
        data object Multiplication : Operator()
        data object Division : Operator()
        data object Modulo : Operator()
        data object Power : Operator()
        data object Not : Operator()
        data object And : Operator()
        data object Or : Operator()
        data object Equal : Operator()
        data object NotEqual : Operator()
        data object GreaterThan : Operator()
        data object GreaterEqualThan : Operator()
        data object LessThan : Operator()
        data object LessEqualThan : Operator()
        data object TernaryIf : Operator()
        data object TernaryElse : Operator()
    }

    sealed class Bracket : Token() {
        data object Left : Bracket()
        data object Right : Bracket()
    }
}
