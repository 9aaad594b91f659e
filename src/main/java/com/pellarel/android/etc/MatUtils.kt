/*
 * Evaluates calculator input by recursive descent over one cursor, pos, that only moves forward.
 * parseSum handles + and -, parseProduct handles * and /, and parseFactor reads unary minus and
 * numbers. Each level calls the next one down, so * and / bind tighter than + and -, and both
 * levels group from the left. For "2+3*4", parseSum takes 2, sees '+', and parseProduct returns
 * 12, so the result is 14.
 */
package com.pellarel.android.etc

/**
 * Arithmetic of the camouflage calculator: + - * / with precedence, decimals and unary minus.
 */
object MatUtils {

    val computationCharacterList = listOf('+', '-', '*', '/')

    /**
     * Throws on malformed input (e.g. "2+") and on division by zero.
     */
    fun eval(expression: String): Double = Parser(expression).parse()

    private class Parser(private val text: String) {
        private var pos = 0

        fun parse(): Double {
            val value = parseSum()
            // Any leftover character, such as a space or a letter, stops the parse; without this
            // check "2x" would return 2.
            if (pos < text.length) throw IllegalArgumentException("Unexpected '${text[pos]}' at $pos")
            return value
        }

        private fun parseSum(): Double {
            var value = parseProduct()
            while (pos < text.length) {
                when (text[pos]) {
                    '+' -> { pos++; value += parseProduct() }
                    '-' -> { pos++; value -= parseProduct() }
                    else -> return value
                }
            }
            return value
        }

        private fun parseProduct(): Double {
            var value = parseFactor()
            while (pos < text.length) {
                when (text[pos]) {
                    '*' -> { pos++; value *= parseFactor() }
                    '/' -> {
                        pos++
                        val divisor = parseFactor()
                        if (divisor == 0.0) throw ArithmeticException("Division by zero")
                        value /= divisor
                    }
                    else -> return value
                }
            }
            return value
        }

        private fun parseFactor(): Double {
            // Minus signs nest, so "--3" reads as 3 and "2*-3" as -6.
            if (pos < text.length && text[pos] == '-') {
                pos++
                return -parseFactor()
            }
            val start = pos
            while (pos < text.length && (text[pos].isDigit() || text[pos] == '.')) pos++
            return text.substring(start, pos).toDoubleOrNull()
                ?: throw IllegalArgumentException("Number expected at $start")
        }
    }
}
