package ru.torrinex.store

/**
 * Краткие данные приложения для списков и каталога.
 */
data class AppListItem(
    val id: String,
    val slug: String,
    val name: String,
    val shortDescription: String,
    val category: String,
    val platforms: List<String> = emptyList(),
    val status: String,
    val iconUrl: String?,
    val downloadCount: Int = 0,
    val developerName: String,
    val priceRub: Int = 0,
    val owned: Boolean = false,
    val updatedAt: String,
)
