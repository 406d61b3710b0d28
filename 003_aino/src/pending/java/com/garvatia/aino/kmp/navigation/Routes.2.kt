package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.Serializable

// Navigation route hierarchy; serializable as a whole through a sealed
// serializer over all nested route types.
@Serializable
sealed interface Routes {
}
