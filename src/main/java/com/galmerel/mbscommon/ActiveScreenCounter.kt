package com.galmerel.mbscommon

var activeCount: Int = 0
