package com.example.data

data class AiVipCard(val message: String)
