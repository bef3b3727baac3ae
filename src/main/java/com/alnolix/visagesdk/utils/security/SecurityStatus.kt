package com.alnolix.visagesdk.utils.security

/**
 * Security status levels
 */
enum class SecurityStatus {
    /**
     * Declaration order fixes each ordinal, so reordering these entries changes ordinal() and
     * compareTo results.
     */
    ALLOWED,                  // Device is fully allowed
    ALLOWED_TRUSTED_BRAND,    // Device allowed due to trusted brand
    ALLOWED_WITH_WARNING,     // Device allowed but warnings exist
    BLOCKED,                  // Device is blocked
    REQUIRES_FULL_VALIDATION  // Needs full validation
}
