/*
 * A DeclarationContainer that exposes its underlying JVM class as jClass.
 */
package app.runtime

import app.functional.DeclarationContainer

public interface ClassProvider : DeclarationContainer {
    public val jClass: Class<*>
}
