package com.miravel.utils;

/**
 * Only held by MyApplication; nothing installs it.
 */
public class CrashHandler {
}
