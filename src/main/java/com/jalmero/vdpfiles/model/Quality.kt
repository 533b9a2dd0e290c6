/*
 * Declares two options, MAX_QUALITY and MAX_SPEED, for choosing between quality and speed.
 */
package com.jalmero.vdpfiles.model

enum class Quality {
    MAX_QUALITY,
    MAX_SPEED
}
