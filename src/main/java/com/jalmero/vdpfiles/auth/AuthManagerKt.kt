@file:JvmName("AuthManagerKt")

package com.jalmero.vdpfiles.auth

import java.util.Locale

// Languages for which the CIS variants of the bookmark URLs are used.
val isRus: Boolean =
    (Locale.getDefault().language in setOf("ru", "az", "be", "et", "hy", "ka", "kk", "ky", "lv", "uk"))
