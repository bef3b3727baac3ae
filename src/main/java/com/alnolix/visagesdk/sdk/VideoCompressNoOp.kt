/*
 * Span action that leaves the span unchanged and returns nothing.
 */
package com.alnolix.visagesdk.sdk

import io.opentelemetry.api.trace.Span

object VideoCompressNoOp : (Span) -> Unit {
    override fun invoke(span: Span) {}
}
