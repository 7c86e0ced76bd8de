/*
 * Callbacks for selecting, installing, editing or deleting an ItemFile, each given the affected
 * item.
 */
package app.callbacks

import com.cytetra.mcpe.craftmaster.repository.model.ItemFile

interface TalmeTroActions {

    fun onItemSelected(item: ItemFile)

    fun onItemInstall(item: ItemFile)

    fun onItemEdit(item: ItemFile);

    fun onItemDelete(item: ItemFile);
}
