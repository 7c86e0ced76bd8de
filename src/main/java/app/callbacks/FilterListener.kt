package app.callbacks

interface FilterListener {
    /** Called when the filter sheet is submitted. */
    fun onSubmit(item: Any?)
}
