package com.selderio.core.utils;

/**
 * Base of the app's constants (Constants extends it).
 */
public interface BaseConstant {
}
