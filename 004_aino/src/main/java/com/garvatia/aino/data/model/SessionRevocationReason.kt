/*
 * Names four reasons a session can be revoked, including sign-outs and password changes.
 */
package com.garvatia.aino.data.model

enum class SessionRevocationReason {
    SELF_SIGN_OUT,
    REMOTE_SIGN_OUT,
    PASSWORD_CHANGED,
    REFRESH_TOKEN_EXPIRED
}
