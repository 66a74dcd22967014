package com.zalvono.syphotobackup.core

/**
 * Thrown by the scanner to leave the preparation when the service state says it must stop.
 */
internal class ServiceStatusException : Exception()
