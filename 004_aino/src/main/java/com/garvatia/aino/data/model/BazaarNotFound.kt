/*
 * A MarketNotFound subtype for bazaars, with no members of its own.
 */
package com.garvatia.aino.data.model

class BazaarNotFound : MarketNotFound()
