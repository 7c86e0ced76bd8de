/*
 * Two named Int constants, NONE as 0 and NEED_FOR_SAVE as 1.
 */
package com.cytetra.mcpe.craftmaster.repository.model

object TalmeTroState {
    const val NONE = 0
    const val NEED_FOR_SAVE = 1
}
