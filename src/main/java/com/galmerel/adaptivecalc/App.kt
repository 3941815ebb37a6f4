/*
 * Stores the Application in a companion field during onCreate, so code without a Context can reach
 * it.
 */
package com.galmerel.adaptivecalc

import android.app.Application

class App : Application() {

    companion object {
        internal lateinit var instance: App

        fun getInstance(): App = instance
    }

    override fun onCreate() {
        instance = this
        super.onCreate()
    }
}
