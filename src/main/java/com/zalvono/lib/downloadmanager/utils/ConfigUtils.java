/*
 * Declares an empty utility class with no members.
 */
package com.zalvono.lib.downloadmanager.utils;

public class ConfigUtils {}
