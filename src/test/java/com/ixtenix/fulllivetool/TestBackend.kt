package com.ixtenix.fulllivetool

import backendstub.BackendServer

/**
 * Starts the back-end stand-in once per JVM on a free port and points the app's base-URL setting at it
 * (before BaseConfig is first read).
 */
object TestBackend {
    val server: BackendServer by lazy {
        BackendServer.start(0).also { System.setProperty("fulllivetool.baseUrl", it.baseUrl()) }
    }

    fun start(): String = server.baseUrl()
}
