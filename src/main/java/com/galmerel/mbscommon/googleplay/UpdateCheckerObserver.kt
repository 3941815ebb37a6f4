/*
 * On the activity's destroy event, removes itself from that activity's lifecycle and then disposes
 * its UpdateChecker, so owner and its activity must be set before then.
 */
package com.galmerel.mbscommon.googleplay

import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class UpdateCheckerObserver: LifecycleObserver {

    lateinit var owner: UpdateChecker

    @Keep
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        owner.activity.lifecycle.removeObserver(this)
        owner.dispose()
    }
}
