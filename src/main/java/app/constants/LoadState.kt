package app.constants

/**
 * Enum to represent the state of data loading operations.
 */
enum class LoadState {
    /**
     * No loading state
     */
    NONE,

    /**
     * Refreshing the list
     */
    REFRESHING,

    /**
     * Loading more items
     */
    LOADING_MORE,

    /**
     * Loading process completed
     */
    DONE,

    /**
     * Loading state
     */
    LOADING,

    /**
     * Error due to no internet connection
     */
    ERROR_INTERNET_CONNECTION,

    /**
     * Error due to server maintenance
     */
    ERROR_SERVER_MAINTENANCE
}
