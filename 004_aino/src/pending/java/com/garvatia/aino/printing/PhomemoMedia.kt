package com.garvatia.aino.printing

import kotlinx.serialization.Serializable

/**
 * Serialized by entry name, so renaming an entry changes the encoded value.
 */
@Serializable
internal enum class PhomemoMedia { GAP, CONTINUOUS, BLACK_MARK }
