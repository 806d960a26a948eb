package lib.page.core.util

/** The apps of the family that share the briefing library, where its screens differ by app. */
enum class CNRSApplication {
    Readbit,
    Whybit,
    /** The word apps (lib.wordbit), this app among them. */
    Wordbit,
}
