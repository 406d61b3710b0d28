/*
 * Defines a closed set of nine detail kinds, with NONE first, for exhaustive when expressions.
 */
package com.garvatia.aino.data.model

enum class DetailType {
    NONE,
    ACCOUNT,
    CONTACT,
    BANK,
    CASH,
    WALLET,
    PRODUCT,
    SERVICE,
    SHAREHOLDER
}
