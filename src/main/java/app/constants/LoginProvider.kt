package app.constants

/**
 * Enum to represent different login providers.
 */
enum class LoginProvider {
    /**
     * Google sign-in
     */
    Google
}
