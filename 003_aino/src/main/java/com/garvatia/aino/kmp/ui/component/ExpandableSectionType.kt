/*
 * Four section identifiers, ONE through FOUR, with no data or behaviour.
 */
package com.garvatia.aino.kmp.ui.component

enum class ExpandableSectionType {
    ONE, TWO, THREE, FOUR
}
