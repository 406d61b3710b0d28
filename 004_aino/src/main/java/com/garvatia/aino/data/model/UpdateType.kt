/*
 * Defines exactly two update kinds, OPTIONAL and REQUIRED, and no other value.
 */
package com.garvatia.aino.data.model

enum class UpdateType { OPTIONAL, REQUIRED }
