/*
 * Checks a user-entered item name and returns false when it is blank, when it is one letter from A
 * to Z in either case, or when any space-separated word longer than 40 characters does not start
 * with "http"; anything else passes.
 */
package app.norvatra

object ItemNameValidator {

    private val LETTERS = arrayListOf(
        "A",
        "B",
        "C",
        "D",
        "E",
        "F",
        "G",
        "H",
        "I",
        "J",
        "K",
        "L",
        "M",
        "N",
        "O",
        "P",
        "Q",
        "R",
        "S",
        "T",
        "U",
        "V",
        "W",
        "X",
        "Y",
        "Z"
    )

    fun isValidName(text: String): Boolean {
        if (text.trim().isBlank()) return false
        // A non-blank text shorter than 2 is a single character: "a" uppercases to "A" and is
        // rejected, while "7" passes.
        if (text.length < 2 && text.uppercase() in LETTERS) return false
        val arr = text.split(" ")
        arr.forEach {
            if (!it.startsWith("http")){
                if (it.length > 40) return false
            }
        }
        return true
    }


}
