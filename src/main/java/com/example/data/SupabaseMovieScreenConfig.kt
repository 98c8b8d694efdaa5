package com.example.data

import kotlinx.serialization.Serializable

/**
 * Representa una fila de configuración de pantalla de película en Supabase.
 * Define el layout de la pantalla y las imágenes especiales.
 */
@Serializable
data class SupabaseMovieScreenConfig(
    val id: String? = null,
    val content_id: String,              // ID del contenido
    val layout: String = "default",      // Layout de la pantalla
    val hero_image_url: String? = null,  // Imagen hero especial
    val background_image_url: String? = null, // Imagen de fondo especial
    val promo_badge: String? = null,     // Badge promocional
    val created_at: String? = null,
    val updated_at: String? = null
)
