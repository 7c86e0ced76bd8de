/*
 * Drives HomeViewModel.refresh against a StubServer and against an address where nothing answers.
 * Each test polls with waitFor until state reaches DONE or ERROR_INTERNET_CONNECTION, then checks
 * the row types in homeItems, or that there are none.
 */
package home

import app.constants.LoadState
import com.cytetra.mcpe.craftmaster.screen.pointBaseUrlAt
import com.cytetra.mcpe.craftmaster.screen.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {

    @Test
    fun refreshPutsFixedRowsFirstThenTheServersSections() {
        val server = StubServer()
        server.start(0)
        try {
            pointBaseUrlAt(server.baseUrl())
            val viewModel = HomeViewModel()
            viewModel.refresh()
            assertTrue(waitFor { viewModel.state.value == LoadState.DONE })
            val types = viewModel.homeItems.value!!.map { it.type }
            // The first three row types are checked apart from the remaining eight, whose order is
            // compared in full, with list appearing twice.
            assertEquals(listOf("header", "108", "search"), types.take(3))
            assertEquals(listOf("banner", "top-cat", "list", "column", "collection", "collection_float", "list", "top-user"), types.drop(3))
        } finally {
            server.stop()
        }
    }

    @Test
    fun noAnswerEndsInConnectionErrorAndKeepsNoItems() {
        // Port 1 on the loopback address refuses the connection, so refresh must end in
        // ERROR_INTERNET_CONNECTION with homeItems never set.
        pointBaseUrlAt("http://127.0.0.1:1")
        val viewModel = HomeViewModel()
        viewModel.refresh()
        assertTrue(waitFor { viewModel.state.value == LoadState.ERROR_INTERNET_CONNECTION })
        assertNull(viewModel.homeItems.value)
    }
}
