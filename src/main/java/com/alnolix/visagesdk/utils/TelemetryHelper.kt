package com.alnolix.visagesdk.utils

import android.util.Log
import com.alnolix.visagesdk.config.TelemetryConfig
import io.opentelemetry.api.GlobalOpenTelemetry
import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.SpanKind
import io.opentelemetry.api.trace.StatusCode
import io.opentelemetry.api.trace.Tracer
import io.opentelemetry.context.Context
import io.opentelemetry.extension.kotlin.asContextElement
import kotlinx.coroutines.withContext

/**
 * Helper para facilitar el uso de telemetría
 * Simplifica la creación de spans con atributos y configuración consistente
 */
object TelemetryHelper {

  const val TAG = "TelemetryHelper"
  const val INSTRUMENTATION_NAME = "jaak-visage-sdk"
  const val INSTRUMENTATION_VERSION = "1.1.1"

  /**
   * Tracer obtenido de la instancia global de OpenTelemetry
   */
  internal val tracer: Tracer by lazy {
      GlobalOpenTelemetry.getTracer(INSTRUMENTATION_NAME, INSTRUMENTATION_VERSION)
  }

  /**
   * Verifica si la telemetría está habilitada
   */
  private fun isTelemetryEnabled(): Boolean {
      return TelemetryConfig.isEnabled()
  }

  /**
   * Ejecuta una operación dentro de un span con nombre y atributos personalizados
   *
   * @param operationName Nombre de la operación para el span
   * @param spanKind Tipo de span (INTERNAL, CLIENT, SERVER, etc.)
   * @param attributes Atributos adicionales para el span
   * @param operation La operación a ejecutar dentro del span
   * @return El resultado de la operación
   */
  fun <T> trace(
      operationName: String,
      spanKind: SpanKind = SpanKind.INTERNAL,
      attributes: Map<String, Any> = emptyMap(),
      operation: (Span) -> T
  ): T {
      // Si la telemetría está deshabilitada, ejecuta la operación directamente
      if (!isTelemetryEnabled()) {
          // Hands the operation a no-op span so callers can still set attributes without checking
          // whether telemetry is on.
          return operation(Span.getInvalid())
      }

      // Parented to whatever span is current on this thread, so nested trace calls form a tree.
      val span = tracer.spanBuilder(operationName)
          .setSpanKind(spanKind)
          .setParent(Context.current())
          .startSpan()

      // Añade atributos al span
      addAttributesToSpan(span, attributes)

      Log.d(TAG, "📊 Starting span: $operationName (TraceID: ${span.spanContext.traceId})")

      return try {
          // Hace al span el actual mientras se ejecuta la operación
          span.makeCurrent().use {
              val result = operation(span)

              // Marca el span como exitoso
              span.setStatus(StatusCode.OK)
              Log.d(TAG, "✅ Span completed: $operationName")
              result
          }

      } catch (e: Exception) {
          // Marca el span como error y registra la excepción
          span.setStatus(StatusCode.ERROR, e.message ?: "Unknown error")
          span.recordException(e)
          span.setAttribute("error.type", e.javaClass.simpleName)
          span.setAttribute("error.message", e.message ?: "Unknown error")
          Log.e(TAG, "❌ Span failed: $operationName - ${e.message}", e)
          // Rethrown unchanged; only Exception subclasses are recorded, and Errors still end the
          // span through finally.
          throw e

      } finally {
          // Siempre finaliza el span
          span.end()
      }
  }

  /**
   * Versión async de trace para operaciones suspendidas
   */
  suspend fun <T> traceAsync(
      operationName: String,
      spanKind: SpanKind = SpanKind.INTERNAL,
      attributes: Map<String, Any> = emptyMap(),
      operation: suspend (Span) -> T
  ): T {
      if (!isTelemetryEnabled()) {
          return operation(Span.getInvalid())
      }

      val span = tracer.spanBuilder(operationName)
          .setSpanKind(spanKind)
          .setParent(Context.current())
          .startSpan()

      addAttributesToSpan(span, attributes)

      Log.d(TAG, "📊 Starting async span: $operationName (TraceID: ${span.spanContext.traceId})")

      return try {
          // The span travels in the coroutine context, so it is current on whichever thread the
          // operation resumes and the caller's thread is restored when it suspends or ends.
          withContext(Context.current().with(span).asContextElement()) {
              val result = operation(span)

              span.setStatus(StatusCode.OK)
              Log.d(TAG, "✅ Async span completed: $operationName")
              result
          }

      } catch (e: Exception) {
          span.setStatus(StatusCode.ERROR, e.message ?: "Unknown error")
          span.recordException(e)
          span.setAttribute("error.type", e.javaClass.simpleName)
          span.setAttribute("error.message", e.message ?: "Unknown error")
          Log.e(TAG, "❌ Async span failed: $operationName - ${e.message}", e)
          throw e

      } finally {
          span.end()
      }
  }

  /**
   * Obtiene el Trace ID del span actual
   */
  fun getCurrentTraceId(): String? {
      val currentSpan = Span.current()
      // Outside any span the current span is invalid, so this returns null rather than an all-zero
      // ID.
      return if (currentSpan.spanContext.isValid) {
          currentSpan.spanContext.traceId
      } else {
          null
      }
  }

  /**
   * Obtiene el Span ID del span actual
   */
  fun getCurrentSpanId(): String? {
      val currentSpan = Span.current()
      return if (currentSpan.spanContext.isValid) {
          currentSpan.spanContext.spanId
      } else {
          null
      }
  }

  /**
   * Crea el header traceparent para propagación de contexto
   * Formato: [version]-[trace-id]-[parent-id]-[trace-flags]
   */
  fun getTraceparentHeader(): String? {
      val currentSpan = Span.current()
      // No header is produced without a valid span, so callers send nothing instead of a malformed
      // traceparent.
      if (!currentSpan.spanContext.isValid) return null

      val spanContext = currentSpan.spanContext
      return buildString {
          append("00-")  // versión del formato
          append(spanContext.traceId)
          append("-")
          append(spanContext.spanId)
          append("-")
          // Only the sampled flag is carried; other trace flags are dropped. Example: 00-<32 hex
          // trace id>-<16 hex span id>-01.
          append(if (spanContext.isSampled) "01" else "00")
      }
  }

  /**
   * Añade atributos a un span desde un Map
   * Convierte automáticamente los tipos de datos soportados
   */
  internal fun addAttributesToSpan(span: Span, attributes: Map<String, Any>) {
      // Int and Float are widened to the Long and Double attribute types; any other type, such as
      // a list, is stored as its toString().
      attributes.forEach { (key, value) ->
          when (value) {
              is String -> span.setAttribute(key, value)
              is Long -> span.setAttribute(key, value)
              is Double -> span.setAttribute(key, value)
              is Boolean -> span.setAttribute(key, value)
              is Int -> span.setAttribute(key, value.toLong())
              is Float -> span.setAttribute(key, value.toDouble())
              else -> span.setAttribute(key, value.toString())
          }
      }
  }
}
