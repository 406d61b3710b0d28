/*
 * Turns an expression string into a flat list of tokens in one left-to-right scan: numbers,
 * booleans, function calls, constants, variables, operators, brackets and argument delimiters. The
 * constructor indexes functions and constants by name and checks delimiters, names, arities and
 * constant values up front, so tokenize can look names up directly. At each position tokenize
 * skips whitespace, then tries a number, then a name, then a two-character operator, then a single
 * character. Anything else throws IllegalArgumentException. Caps on length, token count and
 * exponent bound the work per call.
 */
package com.garvatia.aino.utils.libs.evaluator

import io.github.kormium.decimal.Decimal

class Tokenizer(
    private val decimalDelimiter: Char = '.',
    private val argumentsDelimiter: Char = ',',
    functions: List<Function> = DefaultFunctions.ALL,
    constants: List<Constant> = DefaultConstants.ALL
) {
    /**
     * associateBy keeps only the last entry for a repeated name, so the size comparison in init is
     * what detects duplicates.
     */
    private val functionsMap: Map<String, Function> = functions.associateBy { it.name }
    private val constantsMap: Map<String, Decimal> =
        constants.associate { it.name to it.value }

    init {
        require(decimalDelimiter != argumentsDelimiter) { "Decimal and argument delimiters must differ" }
        listOf(decimalDelimiter, argumentsDelimiter).forEach {
            // The number branch runs before operators and brackets, so a delimiter equal to one of
            // these characters would be read as part of a number instead of its usual meaning.
            require(!it.isWhitespace() && !it.isDigit() && !it.isLetter() && it !in "_$@+-*/%^()<>!=&|?:") {
                "Invalid delimiter '$it'"
            }
        }
        require(functionsMap.size == functions.size) { "Duplicate function names" }
        require(constantsMap.size == constants.size) { "Duplicate constant names" }

        (functionsMap.keys + constantsMap.keys).forEach { identifier ->
            require(identifier.isNotEmpty() && identifier.first().isNameStart() && identifier.all { it.isNamePart() }) {
                "Invalid identifier '$identifier'"
            }
            // The check ignores case because tokenize turns any casing of true or false into a
            // boolean before looking up names, so such a function or constant could never be
            // reached.
            require(identifier.lowercase() !in setOf("true", "false")) {
                "Reserved identifier '$identifier'"
            }
        }
        functions.forEach {
            // Each function needs at least one allowed argument count, and the first one must be
            // non-negative.
            require(!it.argsCount.isEmpty() && it.argsCount.first() >= 0) { "Invalid function arity" }
        }
        constants.forEach { DecimalMath.requireFinite(it.value) }
    }

    fun tokenize(expression: String): List<Token> {
        require(expression.length <= MAX_EXPRESSION_LENGTH) { "Expression is too long" }
        val tokens = mutableListOf<Token>()
        var index = 0
        while (index < expression.length) {
            val ch = expression[index]

            if (ch.isWhitespace()) {
                index++
                continue
            }
            // Whitespace is skipped before this check, so trailing spaces never count toward the
            // limit.
            require(tokens.size < MAX_TOKENS) { "Expression has too many tokens" }

            // A number may start with the delimiter. digits counts integer and fraction digits
            // together, so "5." and ".5" pass but a lone "." fails below.
            if (ch in '0'..'9' || ch == decimalDelimiter) {
                val start = index
                var digits = 0
                while (expression.getOrNull(index)?.let { it in '0'..'9' } == true) {
                    index++
                    digits++
                }
                if (expression.getOrNull(index) == decimalDelimiter) {
                    index++
                    while (expression.getOrNull(index)?.let { it in '0'..'9' } == true) {
                        index++
                        digits++
                    }
                }
                require(digits > 0) { "Number expected at $start" }

                // For "1.5e-3", exponentStart points at '-', and the text "-3" is parsed to -3 and
                // range-checked before Decimal.parse sees the whole number.
                val exponentSign = expression.getOrNull(index)
                if (exponentSign == 'e' || exponentSign == 'E') {
                    index++
                    val exponentStart = index
                    if (expression.getOrNull(index) == '+') index++
                    else if (expression.getOrNull(index) == '-') index++
                    val exponentDigitsStart = index
                    while (expression.getOrNull(index)?.let { it in '0'..'9' } == true) index++
                    require(index > exponentDigitsStart) { "Exponent expected at $index" }
                    val exp =
                        expression.substring(exponentStart, index).toIntOrNull()
                    require(exp != null && exp in -MAX_EXPONENT..MAX_EXPONENT) { "Number exponent is out of range" }
                }
                // The custom delimiter is replaced with '.' before parsing, so with ',' as
                // delimiter "1,5" becomes "1.5".
                tokens += Token.Operand.Number(
                    DecimalMath.requireFinite(Decimal.parse(expression.substring(
                        start,
                        index
                    ).replace(decimalDelimiter, '.')))
                )
                continue
            }

            if (ch.isNameStart()) {
                val start = index
                index++
                while (expression.getOrNull(index)?.isNamePart() == true) index++
                val identifier = expression.substring(start, index)
                // Looking past whitespace lets "max (1, 2)" still be read as a function call.
                var nextNonSpace = index
                while (expression.getOrNull(nextNonSpace)?.isWhitespace() == true) nextNonSpace++

                tokens += when {
                    identifier.equals("true", ignoreCase = true) -> Token.Operand.Boolean(true)
                    identifier.equals("false", ignoreCase = true) -> Token.Operand.Boolean(false)
                    // A name followed by '(' must be a registered function; constants and
                    // variables are not considered in that position.
                    expression.getOrNull(nextNonSpace) == '(' -> Token.FunctionCall(
                        functionsMap[identifier] ?: throw IllegalArgumentException("Unknown function '$identifier'")
                    )
                    // Constants become their numeric value here; any other name is left as a
                    // variable.
                    constantsMap.containsKey(identifier) -> Token.Operand.Number(constantsMap.getValue(identifier))
                    else -> Token.Operand.Variable(identifier)
                }
                continue
            }

            // Two-character operators are matched before single characters, so "<=" is not split
            // into '<' and '='. A lone '=', '&' or '|' falls through to the error below.
            val operatorsMap: Map<String, Token.Operator> = mapOf(
                "&&" to Token.Operator.And,
                "||" to Token.Operator.Or,
                "==" to Token.Operator.Equal,
                "!=" to Token.Operator.NotEqual,
                ">=" to Token.Operator.GreaterEqualThan,
                "<=" to Token.Operator.LessEqualThan,
            )
            // minOf keeps the substring inside the string when only one character is left.
            val operator = operatorsMap[expression.substring(index, minOf(index + 2, expression.length))]
            if (operator != null) {
                tokens += operator
                index += 2
                continue
            }

            tokens += when (ch) {
                argumentsDelimiter -> Token.FunctionCall.Delimiter
                '+' -> Token.Operator.Plus
                '-' -> Token.Operator.Minus
                '*' -> Token.Operator.Multiplication
                '/' -> Token.Operator.Division
                '%' -> Token.Operator.Modulo
                '^' -> Token.Operator.Power
                '(' -> Token.Bracket.Left
                ')' -> Token.Bracket.Right
                '<' -> Token.Operator.LessThan
                '>' -> Token.Operator.GreaterThan
                '!' -> Token.Operator.Not
                '?' -> Token.Operator.TernaryIf
                ':' -> Token.Operator.TernaryElse
                else -> throw IllegalArgumentException("Unexpected character '$ch' at $index")
            }
            index++
        }

        return tokens
    }

    /**
     * init applies the same name rules, so every registered name can actually be produced by the
     * scanner.
     */
    private fun Char.isNameStart(): Boolean = this in 'a'..'z' || this in 'A'..'Z' || this in "_$@"

    private fun Char.isNamePart(): Boolean = isNameStart() || this in '0'..'9'

    companion object {
        /**
         * These caps limit how much input tokenize accepts and how large an exponent it lets
         * through to Decimal.parse.
         */
        private const val MAX_EXPRESSION_LENGTH = 16_384
        private const val MAX_TOKENS = 2_048
        private const val MAX_EXPONENT = 10_000
    }
}
