/*
 * Enumerates the four gateway kinds a value of this type can take.
 */
package com.garvatia.aino.data.model

enum class Gateway {
    BAZAAR, MYKET, MELLAT, OTHER
}
