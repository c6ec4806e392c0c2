/*
 * Finds the device's videos on a background coroutine and collects them into one flat list and a
 * map from folder name to that folder's videos. One path queries MediaStore (loadVideos). The
 * other walks the file system from the storage roots (loadAllVideoFolderWise). Both paths add each
 * video to videosList and then pass it to setVideosValueInHasMap, so the list and the map always
 * hold the same videos. Results reach the caller only through onDataLoaderListener.onComplete.
 * Nothing clears the collections, so a second load adds to the first.
 */
package com.lanlevio.tech.mp3.converter.app.Utility

import android.content.ContentUris
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.lanlevio.tech.mp3.converter.Utility.Utility
import com.lanlevio.tech.mp3.converter.mInterface.OnDataLoaderListener
import com.lanlevio.tech.mp3.converter.mInterface.OnVideoLoaderFolderWiseListener
import com.lanlevio.tech.mp3.converter.model.VideoModel
import java.io.File
import java.lang.reflect.Array
import java.lang.reflect.InvocationTargetException
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class VideoUtil {
    /**
     * Every loaded video, in the order it was found.
     */
    val videosList: MutableList<VideoModel> = ArrayList()
    /**
     * Folder name to videos. Every list stored here is an ArrayList created in
     * setVideosValueInHasMap, which lets that method cast it back to MutableList.
     */
    var videosHashMap: HashMap<String, List<VideoModel>> = HashMap()

    var onDataLoaderListener: OnDataLoaderListener? = null
    var mOnVideoLoaderFolderWiseListener: OnVideoLoaderFolderWiseListener? = null
    var context: Context? = null


    /**
     * Sets the listener that both loading paths report to.
     */
    constructor(context: Context?, onDataLoaderListener: OnDataLoaderListener?) {
        this.onDataLoaderListener = onDataLoaderListener
        this.context = context
    }

    /**
     * Sets only the folder-wise listener and the context; onDataLoaderListener stays null with
     * this constructor.
     */
    constructor(context: Context?, mOnVideoLoaderFolderWiseListener: OnVideoLoaderFolderWiseListener?) {
        this.mOnVideoLoaderFolderWiseListener = mOnVideoLoaderFolderWiseListener
        this.context = context
    }


    /**
     * Runs the MediaStore query on GlobalScope and drops the returned Deferred. The caller learns
     * of completion only from onComplete, which is called on a background thread.
     */
    fun getAllVideos() {
        GlobalScope.async() {
            try {
                loadVideos()
            } catch (e: Exception) {
                // A failed query still answers the listener, with what was loaded so far.
                onDataLoaderListener?.onComplete(videosHashMap, videosList)
            }
        }
    }

    /**
     * Scans the removable card first when one is detected, then primary storage. Both scans fill
     * the same collections, and onComplete fires once after both.
     */
    fun getAllVideosFolderWise() {
        GlobalScope.async {


            if (!hasRealRemovableSdCard(context)) {
                loadAllVideoFolderWise(File(Environment.getExternalStorageDirectory().path))

            } else {
                // If no removable volume is found, getExternalStoragePath returns null. The !!
                // then throws, and onComplete is not reached.
                loadAllVideoFolderWise(File(getExternalStoragePath(true)!!))
                loadAllVideoFolderWise(File(Environment.getExternalStorageDirectory().path))
            }
            onDataLoaderListener!!.onComplete(videosHashMap, videosList)

        }
    }

    private suspend fun loadVideos() {
        val collection =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            } else {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }

        val projection =
            arrayOf(
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DATE_ADDED,
                MediaStore.Video.VideoColumns.OWNER_PACKAGE_NAME,
                MediaStore.Video.VideoColumns.RELATIVE_PATH,
                MediaStore.Video.VideoColumns.VOLUME_NAME,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.SIZE


            )


        // Zero minutes converts to 0 ms, so the selection becomes "duration >= 0" and keeps every
        // row with a non-negative duration.
        val minDuration = TimeUnit.MILLISECONDS.convert(0, TimeUnit.MINUTES)

        val selection = "duration >= ?"

        val selectionArgs = arrayOf(
            minDuration.toString()
        )
        // Display videos in alphabetical order based on their display name.
        val sortOrder = MediaStore.Video.Media.DISPLAY_NAME

        // The projection passed is null, so the cursor carries all columns. That is why TITLE,
        // BUCKET_DISPLAY_NAME and RESOLUTION can be looked up below. A null cursor throws here,
        // and getAllVideos catches it.
        context!!.applicationContext.contentResolver.query(
            collection,
            null,
            selection,
            selectionArgs,
            sortOrder
        )!!.use { cursor ->
            // Cache column indices.
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
            val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
            val titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)
            val folderNameColumn =
                cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)
            val durationColumn =
                cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
            val resolutionColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION)
            val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)
            val columnList = cursor.columnNames
            // 100 marks that the _data column is not available
            var dataColumn = 100
            // When the _data column exists, the video's path is its file path. Otherwise the
            // content URI string is used instead.
            if (columnList.contains(MediaStore.Images.Media.DATA)) {
                dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
            }
            while (cursor.moveToNext()) {
                // Get values of columns for a given video.
                val id = cursor.getLong(idColumn)

                val name = cursor.getString(nameColumn)

                val rawDuration = cursor.getString(durationColumn)
                val title = cursor.getString(titleColumn)
                // Rows with no bucket name are grouped under a fixed placeholder key.
                val folderName = cursor.getString(folderNameColumn) ?: "040-021"
                val resolution = cursor.getString(resolutionColumn)
                val size = cursor.getLong(sizeColumn)
                // Stores column values and the contentUri in a local object
                // that represents the media file.

                val contentUri = ContentUris.withAppendedId(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    id
                )
                val path = if (dataColumn != 100)
                    cursor.getString(dataColumn)
                else
                    contentUri.toString()

                // A null duration string makes toLong throw. That ends the loop, and getAllVideos
                // then reports the rows read so far.
                val duration = timeConversion(rawDuration.toLong())
                val videoModel = VideoModel(
                    id,
                    contentUri,
                    title,
                    name,
                    duration,
                    Utility.getFileSize(size.toDouble()),
                    folderName,
                    resolution,
                    path
                )
                videosList.add(videoModel)
                setVideosValueInHasMap(videoModel)

            }
            // Called once, after every row has been added to both collections.
            onDataLoaderListener!!.onComplete(videosHashMap, videosList)

        }
    }

    // Formats a duration in milliseconds as mm:ss, or hh:mm:ss from one hour on
    fun timeConversion(value: Long): String {
        val dur = value.toInt()
        // Example: 3,725,000 ms gives hrs 1, mns 62 % 60 = 2 and scs 5, which formats as
        // "01:02:05". 125,000 ms gives 0 hours and formats as "02:05". toInt keeps only the low 32
        // bits of larger values.
        val hrs = dur / 3600000
        val mns = dur / 60000 % 60
        val scs = dur % 60000 / 1000
        return if (hrs > 0) {
            String.format("%02d:%02d:%02d", hrs, mns, scs)
        } else {
            String.format("%02d:%02d", mns, scs)
        }
    }


    /**
     * Depth-first walk over the tree. listFiles returns null for unreadable paths or
     * non-directories, which ends that branch.
     */
    private suspend fun loadAllVideoFolderWise(f: File) {
        val files =
            f.listFiles() ?: return

        for (inFile in files) {

            if (inFile.isFile && isSelectedFiles(inFile)) {

                val videoModel = VideoModel()
                videoModel.path = inFile.path
                videoModel.name = inFile.name
                // The immediate parent directory's name becomes the grouping key in videosHashMap.
                videoModel.folderName = inFile.parentFile.name
                videoModel.size = Utility.getFileSize(inFile)
                try {
                    // The authority is the package name plus ".provider". If this fails, the error
                    // is logged, uri keeps its default value and the video is still added.
                    videoModel.uri = FileProvider.getUriForFile(
                        context!!,
                        context!!.applicationContext.packageName + ".provider",
                        inFile
                    )
                } catch (e: Exception) {
                    Utility.logCatMsg("Exception $e")
                }
                videosList.add(videoModel)
                setVideosValueInHasMap(videoModel)
            } else {
                if (inFile.isDirectory) {
                    val split =
                        inFile.path.split("/").toTypedArray()
                    // The last path segment, which is the directory's own name.
                    val folderName = split[split.size - 1]
                    // Skip hidden folders and a few folders that hold no user videos
                    if (!folderName.startsWith(".") && folderName != "app" && folderName != "Wallpapers" && folderName != "cache") {
                        // Recurses into the directory before moving on to the next entry.
                        // Directories whose names start with "." are never visited.
                        loadAllVideoFolderWise(inFile.absoluteFile)
                    }
                }
            }

        }

    }


    private fun isSelectedFiles(f: File): Boolean {
        val media = listOf(
            ".3gp",
            ".mp4",
            ".m4p",
            ".m4v",
            ".avi",
            ".wmv",
            ".flv",
            ".swf",
            ".mkv",
            ".mov",
            ".rmvb",
            ".ts",
            ".asf"
        )


        // Matches on the lowercased path, so "Clip.MP4" matches ".mp4". The check is a suffix test
        // only and never looks at file content.
        return media.filter { f.path.lowercase(Locale.getDefault()).endsWith(it) }
            .any()
    }


    fun hasRealRemovableSdCard(context: Context?): Boolean {
        // getExternalFilesDirs returns one entry per mounted shared storage volume. Two or more
        // entries are taken to mean a removable card is present.
        return ContextCompat.getExternalFilesDirs(context!!, null).size >= 2
    }

    /**
     * Uses reflection on StorageManager.getVolumeList and StorageVolume.getPath and isRemovable.
     * It returns the path of the first volume whose removable flag equals is_removable. It returns
     * null when none matches or when one of the four caught reflection errors occurs. A null
     * context makes the StorageManager cast throw.
     */
    fun getExternalStoragePath(is_removable: Boolean): String? {
        val mStorageManager =
            context?.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        val storageVolumeClazz: Class<*>
        try {
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume")
            val getVolumeList =
                mStorageManager.javaClass.getMethod("getVolumeList")
            val getPath = storageVolumeClazz.getMethod("getPath")
            val isRemovable = storageVolumeClazz.getMethod("isRemovable")
            val result = getVolumeList.invoke(mStorageManager)
            for (i in 0 until Array.getLength(result)) {
                val storageVolumeElement = Array.get(result, i)
                val path = getPath.invoke(storageVolumeElement) as String
                val removable = isRemovable.invoke(storageVolumeElement) as Boolean
                if (is_removable == removable) {
                    return path
                }
            }
        } catch (e: ClassNotFoundException) {
            Utility.logCatMsg("ClassNotFoundException " + e.message)
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            Utility.logCatMsg("InvocationTargetException " + e.message)
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            Utility.logCatMsg("NoSuchMethodException " + e.message)
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            Utility.logCatMsg("IllegalAccessException " + e.message)
        }
        return null
    }


    fun setVideosValueInHasMap(videoModel: VideoModel) {
        // Videos with no folder name share the key "00".
        val mDirectoryName = videoModel.folderName ?: "00"

        if (videosHashMap.containsKey(mDirectoryName)) {
            // The list is changed in place. Writing it back leaves the map pointing at the same
            // list.
            val selectedAllModelList = videosHashMap[mDirectoryName] as MutableList<VideoModel>?
            selectedAllModelList!!.add(videoModel)
            videosHashMap[mDirectoryName] = selectedAllModelList
        } else {
            val allModels: MutableList<VideoModel> = ArrayList()
            // The list is empty here, so index 0 simply makes the video its first entry.
            allModels.add(0, videoModel)
            videosHashMap[mDirectoryName] = allModels
        }
    }

}
