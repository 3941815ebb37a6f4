/*
 * Exception type that carries no message or cause of its own.
 */
package com.galmerel.mbscommon

class ViewNotFoundException : Exception()
