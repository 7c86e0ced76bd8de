/*
 * Holds two nullable lists of request models, one for owned requests and one for followed ones.
 */
package com.cytetra.mcpe.craftmaster.repository.model

data class MyRequest(var owned: List<RequestModel>?,
                     var followed: List<RequestModel>?)
