/*
 * A serializable choice of paper media for a Phomemo printer.
 */
package com.garvatia.aino.printing

import kotlinx.serialization.Serializable

@Serializable
enum class PhomemoMedia { GAP, CONTINUOUS, BLACK_MARK }
