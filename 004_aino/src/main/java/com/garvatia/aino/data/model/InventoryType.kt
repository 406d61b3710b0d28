/*
 * Enumerates three inventory categories, POSITIVE, NEGATIVE and ZERO, carrying no extra data.
 */
package com.garvatia.aino.data.model

enum class InventoryType {
    POSITIVE, NEGATIVE, ZERO
}
