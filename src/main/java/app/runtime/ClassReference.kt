package app.runtime

/**
 * Reference to a JVM [Class] for which Kotlin reflection is not available.
 *
 * @param jClass Underlying JVM [Class]
 * @param moduleName Name of the Kotlin module
 * */
 public class ClassReference(override val jClass: Class<*>, public val moduleName: String) : ClassProvider {

    /**
     * Same as [hashCode] of the underlying JVM [Class].
     * */
    override fun hashCode(): Int {
        // Consistent with equals, which also ignores moduleName.
        return jClass.hashCode()
    }

    /**
     * Compares the underlying JVM [Class] instances only; the module name is not compared.
     * */
    override fun equals(other: Any?): Boolean {
        return other is ClassReference && jClass == other.jClass
    }

    override fun toString(): String {
        // Fixed suffix marks a reference without Kotlin reflection support.
        return jClass.toString() + " (Kotlin reflection is not available)"
    }
}
