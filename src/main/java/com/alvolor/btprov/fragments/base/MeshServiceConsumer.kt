/*
 * Declares the callback that hands a component the mesh service.
 */
package com.alvolor.btprov.fragments.base

import com.alvolor.btprov.service.MeshService

interface MeshServiceConsumer {

    fun onServiceAvailable(service: MeshService)
}
