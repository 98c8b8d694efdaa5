/*
 * Looks up translated UI text by a string key and a language code, and lists the languages an
 * interface can offer. Callers use get or getString, and get just forwards to getString. getString
 * normalizes the code, picks the row for the key, and falls through a chain of defaults instead of
 * failing. SUPPORTED_LANGUAGES and the private STRINGS table are separate, and nothing checks that
 * a listed code has translations, so adding a language means adding its code to both. Both tables
 * are read-only and are built once, when the object is first used.
 */
package com.example.data

object LocalizationManager {

    /**
     * The code field is the value to pass as langCode. It is written in uppercase so that it
     * matches the inner keys of STRINGS after getString normalizes its input. The flag field is an
     * emoji string, shown next to the names.
     */
    data class LanguageOption(val code: String, val nativeName: String, val englishName: String, val flag: String)

    /**
     * BN comes first and is also the default langCode of get and getString. This list only
     * describes the choices; a code added here without matching entries in STRINGS resolves to
     * English text.
     */
    val SUPPORTED_LANGUAGES = listOf(
        LanguageOption(code = "BN", nativeName = "বাংলা", englishName = "Bengali", flag = "🇧🇩"),
        LanguageOption(code = "EN", nativeName = "English", englishName = "English", flag = "🇺🇸"),
        LanguageOption(code = "HI", nativeName = "हिन्दी", englishName = "Hindi", flag = "🇮🇳"),
        LanguageOption(code = "ES", nativeName = "Español", englishName = "Spanish", flag = "🇪🇸"),
        LanguageOption(code = "AR", nativeName = "العربية", englishName = "Arabic", flag = "🇸🇦"),
        LanguageOption(code = "FR", nativeName = "Français", englishName = "French", flag = "🇫🇷")
    )

    /**
     * The outer key is the text key, and the inner map goes from an uppercase language code to the
     * text. Inner keys must stay uppercase, because getString uppercases the requested code and a
     * lowercase entry would never match. If a key is repeated in mapOf, the later pair replaces
     * the earlier one without any warning, so new keys must be unique.
     */
    private val STRINGS = mapOf(
        "nav_home" to mapOf("BN" to "হোম", "EN" to "Home", "HI" to "होम", "ES" to "Inicio", "AR" to "الرئيسية", "FR" to "Accueil"),
        "nav_live_tv" to mapOf("BN" to "লাইভ টিভি", "EN" to "Live TV", "HI" to "लाइव टीवी", "ES" to "TV en Vivo", "AR" to "بث مباشر", "FR" to "TV en Direct"),
        "nav_playtube" to mapOf("BN" to "প্লে-টিউব", "EN" to "PlayTube", "HI" to "प्ले-ट्यूब", "ES" to "PlayTube", "AR" to "بلاي توب", "FR" to "PlayTube"),
        "nav_learn" to mapOf("BN" to "শিক্ষা", "EN" to "Learn", "HI" to "शिक्षा", "ES" to "Aprender", "AR" to "تعليم", "FR" to "Apprendre"),
        
        "nav_categories" to mapOf("BN" to "ক্যাটাগরি", "EN" to "Categories", "HI" to "श्रेणियाँ", "ES" to "Categorías", "AR" to "التصنيفات", "FR" to "Catégories"),
        "nav_rewards" to mapOf("BN" to "রিওয়ার্ড", "EN" to "Rewards", "HI" to "इनाम", "ES" to "Recompensas", "AR" to "المكافآت", "FR" to "Récompenses"),
        "nav_profile" to mapOf("BN" to "প্রোফাইল", "EN" to "Profile", "HI" to "प्रोफ़ाइल", "ES" to "Perfil", "AR" to "الملف الشخصي", "FR" to "Profil"),

        "live_channels" to mapOf("BN" to "লাইভ টিভি চ্যানেল", "EN" to "Live TV Channels", "HI" to "लाइव टीवी चैनल", "ES" to "Canales de TV en Vivo", "AR" to "قنوات البث المباشر", "FR" to "Chaînes de TV en Direct"),
        "select_country" to mapOf("BN" to "দেশ নির্বাচন করুন", "EN" to "Select Country", "HI" to "देश चुनें", "ES" to "Seleccionar País", "AR" to "اختر الدولة", "FR" to "Choisir le Pays"),
        "all_countries" to mapOf("BN" to "সকল দেশ", "EN" to "All Countries", "HI" to "सभी देश", "ES" to "Todos los Países", "AR" to "جميع الدول", "FR" to "Tous les Pays"),
        "all_categories" to mapOf("BN" to "সকল ক্যাটাগরি", "EN" to "All Categories", "HI" to "सभी श्रेणियाँ", "ES" to "Todas las Categorías", "AR" to "جميع الفئات", "FR" to "Toutes Catégories"),
        "search_channels" to mapOf("BN" to "চ্যানেল খুঁজুন...", "EN" to "Search channels...", "HI" to "चैनल खोजें...", "ES" to "Buscar canales...", "AR" to "بحث في القنوات...", "FR" to "Rechercher des chaînes..."),
        "vip_exclusive" to mapOf("BN" to "ভিআইপি এক্সক্লুসিভ", "EN" to "VIP Exclusive", "HI" to "वीआईपी विशेष", "ES" to "Exclusivo VIP", "AR" to "حصري لكبار الشخصيات", "FR" to "Exclusif VIP"),
        "upgrade_to_vip" to mapOf("BN" to "ভিআইপি আনলক করুন", "EN" to "Unlock VIP Access", "HI" to "वीआईपी अनलॉक करें", "ES" to "Desbloquear VIP", "AR" to "ترقية إلى VIP", "FR" to "Débloquer VIP"),
        "vip_required_desc" to mapOf("BN" to "লাইভ টিভি দেখার জন্য সুপার ভিআইপি সাবস্ক্রিপশন প্রয়োজন। বিজ্ঞাপনহীন ৪কে আল্ট্রা এইচডি স্ট্রিমিং উপভোগ করুন।", "EN" to "Live TV streaming requires an active Super VIP membership. Enjoy 100% ad-free, 4K Ultra HD streaming.", "HI" to "लाइव टीवी स्ट्रीमिंग के लिए सुपर वीआईपी सदस्यता आवश्यक है। 4K अल्ट्रा एचडी स्ट्रीमिंग का आनंद लें।", "ES" to "La transmisión de TV en vivo requiere una suscripción VIP. Disfruta de transmisión 4K Ultra HD sin anuncios.", "AR" to "يتطلب البث المباشر اشتراك VIP نشط. استمتع ببث 4K Ultra HD بدون إعلانات.", "FR" to "La diffusion en direct nécessite un abonnement VIP. Profitez du streaming 4K Ultra HD sans publicité."),
        

        "continue_watching" to mapOf("BN" to "দেখা চালিয়ে যান", "EN" to "Continue Watching", "HI" to "देखना जारी रखें", "ES" to "Continuar Viendo", "AR" to "متابعة المشاهدة", "FR" to "Continuer à Regarder"),
        "trending_now" to mapOf("BN" to "বর্তমানে ট্রেন্ডিং", "EN" to "Trending Now", "HI" to "ट्रेंडिंग में", "ES" to "Tendencias Ahora", "AR" to "الرائج الآن", "FR" to "Tendances Actuelles"),
        "top_10" to mapOf("BN" to "আজকের সেরা ১০", "EN" to "Top 10 Today", "HI" to "आज के टॉप 10", "ES" to "Top 10 de Hoy", "AR" to "أفضل 10 اليوم", "FR" to "Top 10 du Jour"),
        "recommended" to mapOf("BN" to "আপনার জন্য প্রস্তাবিত", "EN" to "Recommended For You", "HI" to "आपके लिए अनुशंसित", "ES" to "Recomendado para Ti", "AR" to "موصى به لك", "FR" to "Recommandé Pour Vous"),
        "play" to mapOf("BN" to "প্লে করুন", "EN" to "Play", "HI" to "चलाएं", "ES" to "Reproducir", "AR" to "تشغيل", "FR" to "Lire"),

        "reward_center" to mapOf("BN" to "রিওয়ার্ড সেন্টার", "EN" to "Reward Center", "HI" to "रिवॉर्ड सेंटर", "ES" to "Centro de Recompensas", "AR" to "مركز المكافآت", "FR" to "Centre de Récompenses"),
        "check_in" to mapOf("BN" to "দৈনিক চেক-ইন", "EN" to "Daily Check-in", "HI" to "दैनिक चेक-इन", "ES" to "Registro Diario", "AR" to "تسجيل الوصول اليومي", "FR" to "Enregistrement Quotidien"),
        "claimed_today" to mapOf("BN" to "আজকের বোনাস নেওয়া হয়েছে ✓", "EN" to "Claimed Today ✓", "HI" to "आज का दावा किया गया ✓", "ES" to "Reclamado Hoy ✓", "AR" to "تم الاستلام اليوم ✓", "FR" to "Réclamé Aujourd'hui ✓"),
        "watch_and_earn" to mapOf("BN" to "দেখে কয়েন উপার্জন করুন", "EN" to "Watch Content & Earn", "HI" to "देखें और सिक्के कमाएं", "ES" to "Ver y Ganar", "AR" to "شاهد واربح", "FR" to "Regarder et Gagner"),
        "grand_reward" to mapOf("BN" to "স্বপ্নফ্লিক্স গ্র্যান্ড রিওয়ার্ড", "EN" to "SwapnoFlix Grand Reward", "HI" to "स्वप्नफ़्लिक्स ग्रैंड रिवॉर्ड", "ES" to "Gran Recompensa SwapnoFlix", "AR" to "جائزة سوابنوفليكس الكبرى", "FR" to "Grande Récompense SwapnoFlix"),
        "referral_program" to mapOf("BN" to "বন্ধুদের রেফার করুন", "EN" to "Refer Friends", "HI" to "दोस्तों को रेफर करें", "ES" to "Recomendar Amigos", "AR" to "دعوة الأصدقاء", "FR" to "Parrainer des Amis"),
        "ten_ref_milestone" to mapOf("BN" to "১০টি রেফার = ১ মাস ফ্রি ভিআইপি!", "EN" to "10 Referrals = 1 Month Free VIP!", "HI" to "10 रेफरल = 1 महीना मुफ्त वीआईपी!", "ES" to "¡10 Referidos = 1 Mes VIP Gratis!", "AR" to "10 إحالات = شهر VIP مجاني!", "FR" to "10 Parrainages = 1 Mois VIP Gratuit !"),

        "login" to mapOf("BN" to "লগইন করুন", "EN" to "Sign In", "HI" to "साइन इन करें", "ES" to "Iniciar Sesión", "AR" to "تسجيل الدخول", "FR" to "Connexion"),
        "register" to mapOf("BN" to "অ্যাকাউন্ট তৈরি করুন", "EN" to "Create Account", "HI" to "खाता बनाएं", "ES" to "Crear Cuenta", "AR" to "إنشاء حساب", "FR" to "Créer un Compte"),
        "email" to mapOf("BN" to "ইমেইল অ্যাড্রেস", "EN" to "Email Address", "HI" to "ईमेल पता", "ES" to "Correo Electrónico", "AR" to "البريد الإلكتروني", "FR" to "Adresse Email"),
        "password" to mapOf("BN" to "পাসওয়ার্ড", "EN" to "Password", "HI" to "पासवर्ड", "ES" to "Contraseña", "AR" to "كلمة المرور", "FR" to "Mot de Passe"),
        "select_region_hint" to mapOf("BN" to "আপনার অঞ্চল নির্বাচন করুন যাতে সেরা স্থানীয় ফিড পাওয়া যায়", "EN" to "Select your country to get customized local live TV & feeds", "HI" to "सर्वश्रेष्ठ स्थानीय लाइव टीवी और फीड प्राप्त करने के लिए अपना देश चुनें", "ES" to "Selecciona tu país para obtener transmisiones locales personalizadas", "AR" to "حدد بلدك للحصول على بث تلفزيوني محلي مخصص وتغذية إخبارية", "FR" to "Sélectionnez votre pays pour obtenir des flux TV locaux personnalisés"),
        "language_settings" to mapOf("BN" to "ভাষা পরিবর্তন করুন", "EN" to "App Language", "HI" to "ऐप की भाषा", "ES" to "Idioma de la App", "AR" to "لغة التطبيق", "FR" to "Langue de l'App")
    )

    /**
     * This is a short alias with the same "BN" default as getString. If the default is changed in
     * one place and not the other, callers get different languages depending on which entry point
     * they use.
     */
    fun get(key: String, langCode: String = "BN"): String {
        return getString(key, langCode)
    }

    // Falls back to English, then Bengali, then the key itself
    fun getString(key: String, langCode: String = "BN"): String {
        // Trimming and uppercasing let inputs like " en" or "fr" resolve to "EN" and "FR".
        // Kotlin's uppercase() does not depend on the device locale, so the result is the same on
        // every device. A blank code becomes "", which matches no entry and so falls back to
        // English.
        val normalizedLang = langCode.trim().uppercase()
        // An unknown key returns the key itself rather than throwing, so a missing entry shows up
        // on screen as its raw key. For example, getString("settings", "EN") returns "settings".
        val langMap = STRINGS[key] ?: return key
        // Example: getString("play", "de") normalizes to "DE", which has no entry, so the result
        // is "Play" from EN. The BN and key fallbacks only come into play for a row that lacks EN,
        // or that lacks both EN and BN.
        return langMap[normalizedLang] ?: langMap["EN"] ?: langMap["BN"] ?: key
    }
}
