/*
 * Evaluates an expression in one pass: Tokenizer turns the text into tokens, and a fresh Parser
 * walks them by recursive descent, with one method per precedence level. Each level calls the next
 * tighter one for its operands and computes the value on the spot, so no tree is built. Values
 * travel as Any, either a Decimal or a Boolean, and num() and bool() check the type wherever an
 * operator needs one. The parser's only state is its position in the token list, which next,
 * accept and expect move forward.
 */
package com.garvatia.aino.utils.libs.evaluator

import io.github.kormium.decimal.Decimal

/**
 * Evaluates an expression of numbers, booleans, the given functions and constants. From loosest
 * to tightest: a ? b : c, ||, &&, == !=, < <= > >=, + -, * / %, unary - + !, ^ (right to left).
 * Division and negative powers round to DecimalMath.DIVISION_SCALE places. Any error throws
 * IllegalArgumentException (or ArithmeticException).
 */
class Evaluator(
    functions: List<Function> = DefaultFunctions.ALL,
    constants: List<Constant> = DefaultConstants.ALL,
) {
    private val tokenizer = Tokenizer(functions = functions, constants = constants)

    fun evaluateDecimal(expression: String): Decimal {
        val result = evaluate(expression)
        require(result is Decimal) { "Expression is not a number" }
        return result
    }

    fun evaluate(expression: String): Any {
        val parser = Parser(tokenizer.tokenize(expression))
        val result = parser.ternary()
        // Catches tokens left over after a complete expression: in "1 2" the parse stops after 1,
        // and this reports the second number.
        require(parser.atEnd()) { "Unexpected token ${parser.peek()}" }
        return result
    }

    private class Parser(private val tokens: List<Token>) {
        private var position = 0

        fun atEnd() = position >= tokens.size
        fun peek(): Token? = tokens.getOrNull(position)
        /**
         * Reads the token and then moves past it; reading past the end is an error, so "1 +" fails
         * here.
         */
        private fun next(): Token = tokens.getOrNull(position++) ?: throw IllegalArgumentException("Unexpected end of expression")
        private fun accept(token: Token): Boolean = (peek() == token).also { if (it) position++ }
        private fun expect(token: Token) = require(accept(token)) { "Expected $token" }

        fun ternary(): Any {
            val condition = or()
            if (!accept(Token.Operator.TernaryIf)) return condition
            val selected = condition.bool()
            // The unchosen branch is stepped over token by token and never evaluated, so "false ?
            // !5 : 2" gives 2 without a type error. Because the false branch calls ternary again,
            // "a ? b : c ? d : e" groups to the right.
            val whenTrue = if (selected) ternary() else skipBranch()
            expect(Token.Operator.TernaryElse)
            val whenFalse = if (selected) skipBranch() else ternary()
            return if (selected) whenTrue else whenFalse
        }

        /**
         * Stops before the token that ends the branch: a closing bracket or argument separator of
         * an enclosing group, the end of input, or a ':' that no '?' inside the branch has
         * claimed. Skipping "x ? 1 : 2 : 3", the inner '?' sets pending to 1, the first ':' uses
         * it up, and the second ':' stops the skip.
         */
        private fun skipBranch() {
            var depth = 0
            var pending = 0
            while (true) {
                val token = peek() ?: return
                if (depth == 0 && (token == Token.Bracket.Right || token == Token.FunctionCall.Delimiter)) return
                if (depth == 0 && token == Token.Operator.TernaryElse && pending-- == 0) return
                when (token) {
                    Token.Bracket.Left -> depth++
                    Token.Bracket.Right -> depth--
                    Token.Operator.TernaryIf -> if (depth == 0) pending++
                    else -> {}
                }
                position++
            }
        }

        private fun or(): Any {
            var left = and()
            while (accept(Token.Operator.Or)) {
                val right = and()
                // Both sides are always evaluated; only the type check of the right side can be
                // skipped, so "true || 5" gives true while "false || 5" throws.
                left = left.bool() || right.bool()
            }
            return left
        }

        private fun and(): Any {
            var left = equality()
            while (accept(Token.Operator.And)) {
                val right = equality()
                left = left.bool() && right.bool()
            }
            return left
        }

        private fun equality(): Any {
            var left = comparison()
            while (true) {
                left = when {
                    accept(Token.Operator.Equal) -> same(left, comparison())
                    accept(Token.Operator.NotEqual) -> !same(left, comparison())
                    else -> return left
                }
            }
        }

        /**
         * Numbers match when compareTo gives 0; every other pair goes to equals, so comparing a
         * number with a boolean gives false rather than an error.
         */
        private fun same(left: Any, right: Any): Boolean =
            if (left is Decimal && right is Decimal) left.compareTo(right) == 0 else left == right

        private fun comparison(): Any {
            var left = additive()
            while (true) {
                val operator = peek()
                if (operator !in comparisons) return left
                position++
                val order = left.num().compareTo(additive().num())
                left = when (operator) {
                    Token.Operator.LessThan -> order < 0
                    Token.Operator.LessEqualThan -> order <= 0
                    Token.Operator.GreaterThan -> order > 0
                    else -> order >= 0
                }
            }
        }

        private fun additive(): Any {
            var left = multiplicative()
            while (true) {
                left = when {
                    accept(Token.Operator.Plus) -> left.num() + multiplicative().num()
                    accept(Token.Operator.Minus) -> left.num() - multiplicative().num()
                    else -> return left
                }
            }
        }

        private fun multiplicative(): Any {
            var left = unary()
            while (true) {
                left = when {
                    accept(Token.Operator.Multiplication) -> left.num() * unary().num()
                    accept(Token.Operator.Division) -> DecimalMath.divide(left.num(), unary().num())
                    accept(Token.Operator.Modulo) -> DecimalMath.remainder(left.num(), unary().num())
                    else -> return left
                }
            }
        }

        /**
         * Sits above power, so "-2^2" takes the power first and gives -4.
         */
        private fun unary(): Any = when {
            accept(Token.Operator.Minus) -> -unary().num()
            accept(Token.Operator.Plus) -> unary().num()
            accept(Token.Operator.Not) -> !unary().bool()
            else -> power()
        }

        private fun power(): Any {
            val base = primary()
            if (!accept(Token.Operator.Power)) return base
            // The exponent is parsed by unary, which reaches power again, so "2^3^2" is 2^9 = 512
            // and "2^-1" is accepted. The base is a primary, so a negative base needs brackets.
            return DecimalMath.pow(base.num(), unary().num())
        }

        /**
         * A Variable token is always an error here; numbers, booleans, calls and bracketed groups
         * are the only operands.
         */
        private fun primary(): Any = when (val token = next()) {
            is Token.Operand.Number -> token.value
            is Token.Operand.Boolean -> token.value
            is Token.Operand.Variable -> throw IllegalArgumentException("Unknown variable '${token.name}'")
            is Token.FunctionCall -> call(token.function)
            Token.Bracket.Left -> ternary().also { expect(Token.Bracket.Right) }
            else -> throw IllegalArgumentException("Unexpected token $token")
        }

        private fun call(function: Function): Any {
            expect(Token.Bracket.Left)
            val args = mutableListOf<Any>()
            if (!accept(Token.Bracket.Right)) {
                do args += ternary() while (accept(Token.FunctionCall.Delimiter))
                expect(Token.Bracket.Right)
            }
            require(args.size in function.argsCount) { "Wrong number of arguments for '${function.name}'" }
            return function.invoke(*args.toTypedArray())
        }

        private fun Any.num(): Decimal = this as? Decimal ?: throw IllegalArgumentException("Number expected")
        private fun Any.bool(): Boolean = this as? Boolean ?: throw IllegalArgumentException("Boolean expected")

        private companion object {
            val comparisons = setOf(
                Token.Operator.LessThan, Token.Operator.LessEqualThan,
                Token.Operator.GreaterThan, Token.Operator.GreaterEqualThan,
            )
        }
    }
}
