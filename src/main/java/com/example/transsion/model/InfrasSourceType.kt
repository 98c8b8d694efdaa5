/*
 * Defines three plain constants, APP, CONFIG and RESOURCE, with no fields or methods.
 */
package com.example.transsion.model

enum class InfrasSourceType {
    APP,

    CONFIG,

    RESOURCE;
}
