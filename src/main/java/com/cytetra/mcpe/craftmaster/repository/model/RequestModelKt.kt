/*
 * Turns a request's state into a label: 1 gives "Process" and any other value gives "Done".
 */
@file:JvmName("RequestModelKt")

package com.cytetra.mcpe.craftmaster.repository.model

fun RequestModel.stateStr() = if (state == 1) "Process" else "Done"
