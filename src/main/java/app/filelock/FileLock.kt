/*
 * Serializes work on a named resource across threads and, optionally, processes. An in-memory
 * ReentrantLock shared per name guards threads, and an exclusive lock on a name.lck file guards
 * other processes. lock takes the thread lock before the file lock, and unlock releases them in
 * reverse. Each lock call therefore needs exactly one unlock, even when the file lock failed.
 */
package app.filelock

import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.HashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

internal class FileLock(name: String, lockDir: File?, private val fileLocking: Boolean) {
    private val threadLock: Lock
    private val lockFile: File?
    private var channel: FileChannel? = null

    init {
        threadLock = getLock(name) // get process lock
        lockFile = if (lockDir != null) {
            File(lockDir, "$name.lck")
        } else {
            null
        }
    }

    fun lock(fileLocking: Boolean = this.fileLocking) {
        threadLock.lock()
        if (fileLocking) {
            try {
                if (lockFile == null) {
                    throw IOException("No lock directory was provided.")
                }
                lockFile.parentFile?.mkdirs()
                val fos = FileOutputStream(lockFile)
                val channel = fos.channel
                // Blocks until no other process holds the file lock.
                channel.lock()
                this.channel = channel
            } catch (e: IOException) {
                channel = null
                Log.w(TAG, "Unable to grab file lock.", e)
            }
        }
    }

    fun unlock() {
        try {
            channel?.close()
        } catch (ignored: IOException) {
        }
        threadLock.unlock()
    }

    companion object {
        private const val TAG = "SupportSQLiteLock"
        // in-memory locks, one per name, shared across threads of this process.
        private val locks: MutableMap<String, Lock> = HashMap()

        private fun getLock(name: String): Lock {
            // HashMap is not thread-safe, so lookup and insert share the map's monitor; the same
            // name always gets the same lock instance.
            synchronized(locks) {
                return locks.getOrPut(name) { ReentrantLock() }
            }
        }
    }
}
