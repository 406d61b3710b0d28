/*
 * Subtype of MarketNotFound that adds no members of its own.
 */
package com.garvatia.aino.data.model

class MyketNotFound : MarketNotFound()
