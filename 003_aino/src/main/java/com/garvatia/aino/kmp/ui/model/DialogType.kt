/*
 * Dialog kinds with exactly two values, GREEN and RED.
 */
package com.garvatia.aino.kmp.ui.model

enum class DialogType {
    GREEN, RED
}
