/*
 * Holds the app's fixed catalog in memory: a list of videos and a list of creators, both built
 * once and never changed. Callers read the lists directly. A video's channelId is meant to point
 * at a creator's id, but none of the five channelId values in videos appear among the nine creator
 * ids. So a lookup from a video to its creator finds nothing for these entries. Each video's
 * streamUrl is filled in, so resolvePlayableStreamUrl takes its first branch and never builds a
 * gateway address for catalog videos.
 */
package com.example.data

/**
 * A Kotlin object is a single shared instance, built the first time any member is read. After
 * that, videos and creators are the same read-only lists for every caller. Filtering videos by
 * category gives two "Tech", two "Education" and one "Animation" entry. Every entry has the same
 * uploadTime text, so sorting or grouping by it does not separate them. The channelAvatar emoji is
 * stored on the video itself and is not looked up from creators.
 */
object PlayTubeDatabase {
    /**
     * Each id is 11 characters with no slash, question mark or dot, so extractYouTubeVideoId
     * returns it unchanged. It also equals the v= parameter of the entry's videoUrl. Every
     * streamUrl ends in .mp4, and resolvePlayableStreamUrl plays it as it is. Views and duration are display text, not numbers; duration reads
     * as minutes and seconds, as in "09:56". Sorting views compares characters, so "8.2M views"
     * comes after "45M views".
     */
    val videos = listOf(
        PlayTubeVideo(
            id = "YE7VzlLtp-4", // Pure animated open source Big Buck Bunny short
            title = "Big Buck Bunny Animated Movie (Open Source Classic)",
            channelName = "Blender Foundation",
            channelId = "creator_blender",
            description = "The classic open-source animated film by the Blender Institute. Streamed in flawless high-fidelity video.",
            viewCount = "18M views",
            duration = "09:56",
            uploadTime = "Official archive",
            videoUrl = "https://www.youtube.com/watch?v=YE7VzlLtp-4",
            category = "Animation",
            channelAvatar = "🐰",
            streamUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4"
        ),
        PlayTubeVideo(
            id = "M7lc1UVf-VE",
            title = "YouTube Embedded Player Customization",
            channelName = "Google for Developers",
            channelId = "creator_google_dev",
            description = "Official Google developer session demonstrating a high-performance YouTube embedded player.",
            viewCount = "12M views",
            duration = "14:25",
            uploadTime = "Official archive",
            videoUrl = "https://www.youtube.com/watch?v=M7lc1UVf-VE",
            category = "Tech",
            channelAvatar = "📱",
            streamUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerBlazes.mp4"
        ),
        PlayTubeVideo(
            id = "aqz-KE-bpKQ",
            title = "Big Buck Bunny 60fps 4K Ultra HD",
            channelName = "Blender Studio",
            channelId = "creator_blender_studio",
            description = "Explore the science of 60fps high frame rate rendering and animation pipelines.",
            viewCount = "45M views",
            duration = "10:35",
            uploadTime = "Official archive",
            videoUrl = "https://www.youtube.com/watch?v=aqz-KE-bpKQ",
            category = "Education",
            channelAvatar = "💡",
            streamUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/TearsOfSteel.mp4"
        ),
        PlayTubeVideo(
            id = "VTMhhYTl9Co",
            title = "Creator Roundup: Collabs, Communities and Shows",
            channelName = "YouTube Creators",
            channelId = "creator_yt_creators",
            description = "Official YouTube Creators product roundup for collaboration and community tools.",
            viewCount = "8.2M views",
            duration = "08:12",
            uploadTime = "Official archive",
            videoUrl = "https://www.youtube.com/watch?v=VTMhhYTl9Co",
            category = "Education",
            channelAvatar = "🚀",
            streamUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerEscapes.mp4"
        ),
        PlayTubeVideo(
            id = "L_LUpnjgPso",
            title = "Google Keynote - The Future of Android and AI",
            channelName = "Google",
            channelId = "creator_google",
            description = "Official keynote session showcasing next-gen Android, Jetpack Compose, and generative AI innovations.",
            viewCount = "5.4M views",
            duration = "15:40",
            uploadTime = "Official archive",
            videoUrl = "https://www.youtube.com/watch?v=L_LUpnjgPso",
            category = "Tech",
            channelAvatar = "⚡",
            streamUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerJoyBlazes.mp4"
        )
    )

    /**
     * Nine creators with distinct ids. subscriberCount is display text with a K or M suffix, so
     * comparing it as a string gives the wrong order. For example, "950K" sorts after "35M" and
     * "8.5M" because '9' is greater than '3' and '8', although 950,000 is fewer than 1,200,000 for
     * "1.2M". A numeric order needs the suffix parsed first. bannerColor is a six-digit hex colour
     * with a leading '#'. For example, "#0B3C5D" is red 11, green 60 and blue 93.
     */
    val creators = listOf(
        PlayTubeCreator(
            id = "creator_lofi",
            name = "Lofi Girl",
            avatar = "🎧",
            subscriberCount = "14.3M",
            bio = "The ultimate chill study workspace soundtrack. Continuous lo-fi hip hop beats for studying, relaxing, or working offline.",
            bannerColor = "#2C1E40"
        ),
        PlayTubeCreator(
            id = "creator_mkbhd",
            name = "Marques Brownlee",
            avatar = "📱",
            subscriberCount = "18.2M",
            bio = "Tech reviews, product deep dives, and futuristic concepts discussed with premium production details.",
            bannerColor = "#FF1100"
        ),
        PlayTubeCreator(
            id = "creator_ted",
            name = "TED-Ed",
            avatar = "💡",
            subscriberCount = "19.5M",
            bio = "Beautifully animated lessons that feed your curiosity about astronomy, science, history, and physics.",
            bannerColor = "#E60000"
        ),
        PlayTubeCreator(
            id = "creator_nasa",
            name = "NASA Science",
            avatar = "🚀",
            subscriberCount = "8.5M",
            bio = "Official science payloads, space exploration highlights, and aerospace engineering milestones explained simple.",
            bannerColor = "#0B3C5D"
        ),
        PlayTubeCreator(
            id = "creator_rick",
            name = "RickAstleyVEVO",
            avatar = "🎤",
            subscriberCount = "4.2M",
            bio = "Legendary pop singer-songwriter Rick Astley. Never gonna give you up, never gonna let you down.",
            bannerColor = "#D3A15C"
        ),
        PlayTubeCreator(
            id = "wood_craft",
            name = "Woodworking Craft",
            avatar = "🪵",
            subscriberCount = "1.2M",
            bio = "Satisfying woodworking, resin crafting, and lumber refurbishing.",
            bannerColor = "#8B5A2B"
        ),
        PlayTubeCreator(
            id = "setup_labs",
            name = "Desk Setup Labs",
            avatar = "🖥️",
            subscriberCount = "950K",
            bio = "Reviewing workspaces, ergonomics, monitors, and mechanical keyboards.",
            bannerColor = "#333333"
        ),
        PlayTubeCreator(
            id = "tech_crushers",
            name = "Tech Crushers",
            avatar = "🧲",
            subscriberCount = "2.1M",
            bio = "Pushing limits of physics and engineering with extreme hardware testing.",
            bannerColor = "#4B0082"
        ),
        PlayTubeCreator(
            id = "beast_clips",
            name = "MrBeast Clips",
            avatar = "⚡",
            subscriberCount = "35M",
            bio = "High energy stunts, challenges, and philanthropies in short format.",
            bannerColor = "#00E5FF"
        )
    )
}
