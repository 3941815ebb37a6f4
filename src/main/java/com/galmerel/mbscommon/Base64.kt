/*
 * Decodes a Base64 string with Android's default flags and reads the bytes as UTF-8 text.
 */
package com.galmerel.mbscommon

import android.util.Base64
import java.nio.charset.Charset

fun String.decodeFromBase64() = String(Base64.decode(this, Base64.DEFAULT), utf8Charset())

fun utf8Charset(): Charset = Charset.forName("UTF-8")
