/*
 * Four security levels, declared in order from OFF up to STRICT.
 */
package com.alnolix.visagesdk.utils

enum class SecurityLevel {
  OFF,
  BASIC,
  STANDARD,
  STRICT
}
