/*
 * Declares the two outcome values, SUCCESS and ERROR, with no attached data.
 */
package com.garvatia.aino.kmp.navigation

enum class PaymentDeepLinkResult {
    SUCCESS,
    ERROR,
}
