/*
 * Enumerates seven platform kinds, from desktop and mobile systems to WEB and UNKNOW.
 */
package com.garvatia.aino.data.model

enum class Platform {
    WIN, MAC, LINUX, ANDROID, IOS, WEB, UNKNOW
}
