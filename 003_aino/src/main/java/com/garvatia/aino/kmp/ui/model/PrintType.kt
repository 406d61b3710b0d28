/*
 * Enumerates four print modes: show, save, send and print.
 */
package com.garvatia.aino.kmp.ui.model

enum class PrintType {
    SHOW, SAVE, SEND, PRINT;
}
