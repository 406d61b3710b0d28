/*
 * Lists four snackbar kinds: success, info, warning and error.
 */
package com.garvatia.aino.kmp.ui.model

enum class SnackBarType {
    SUCCESS,
    INFO,
    WARNING,
    ERROR
}
