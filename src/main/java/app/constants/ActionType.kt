package app.constants

/**
 * Enum to represent different action types throughout the app.
 */
enum class ActionType {
    /**
     * Like action
     */
    LIKE,

    /**
     * Comment action
     */
    COMMENT,

    /**
     * Follow action
     */
    FOLLOW,

    /**
     * Create request action
     */
    CREATE_REQUEST,

    /**
     * Own tab request action
     */
    OWN_TAB_REQUEST,

    /**
     * Followed tab request action
     */
    FOLLOWED_TAB_REQUEST,

    /**
     * Save collection action
     */
    SAVE_COLLECTION,

    /**
     * Share collection action
     */
    SHARE_COLLECTION,

    /**
     * Create collection action
     */
    CREATE_COLLECTION,

    /**
     * Public collection action
     */
    PUBLIC_COLLECTION,

    /**
     * Request update profile if needed action
     */
    REQUEST_UPDATE_PROFILE_IF_NEED,

    /**
     * Contact us action
     */
    CONTACT_US,

    /**
     * Rate action
     */
    RATE
}
