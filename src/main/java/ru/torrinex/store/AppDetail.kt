package ru.torrinex.store

/**
 * Полные данные карточки приложения.
 */
data class AppDetail(
    val id: String,
    val slug: String,
    val name: String,
    val shortDescription: String,
    val description: String,
    val category: String,
    val platforms: List<String> = emptyList(),
    val status: String,
    val iconUrl: String?,
    val downloadCount: Int = 0,
    val developerName: String,
    val priceRub: Int = 0,
    val owned: Boolean = false,
    val videoUrl: String? = null,
    val updatedAt: String,
    val screenshots: List<String> = emptyList(),
    val versions: List<AppVersion> = emptyList(),
    val developer: DeveloperInfo? = null,
    val moderationComment: String? = null,
)
