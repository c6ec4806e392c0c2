/*
 * Runs FFmpeg audio edits and scans the device's MediaStore audio collection. Each edit method
 * asks FFmpegQueryExtension for a command built from its arguments, then runs it through
 * CallBackOfQuery.callQuery with an anonymous FFmpegCallBack that forwards every event to the
 * caller's callback. getAudio starts loadAudio on a background coroutine; loadAudio reads the
 * MediaStore rows into allAudioFilesList and folderNamesHasMap and reports them to the listener.
 * Both collections are instance state that loadAudio only adds to, so a second scan on the same
 * instance appends to the list and raises the per-folder counts.
 */
package com.lanlevio.tech.mp3.converter.Utility

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.os.Build
import android.provider.MediaStore

import androidx.appcompat.app.AppCompatActivity

import com.lanlevio.tech.mp3.converter.mInterface.OnAudioLoadListener
import com.lanlevio.tech.mp3.converter.model.AudioFolder
import com.lanlevio.tech.mp3.converter.model.ModelAudio
import com.video.operations.CallBackOfQuery
import com.video.operations.FFmpegCallBack
import com.video.operations.FFmpegQueryExtension
import com.video.operations.LogMessage
import com.video.operations.Paths
import com.video.operations.Statistics

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class AudioUtility {

    /**
     * Audio rows collected by loadAudio; it is never cleared here, and the listener receives this
     * same list object.
     */
    var allAudioFilesList: ArrayList<ModelAudio> = ArrayList<ModelAudio>()
    /**
     * Bucket (folder) name mapped to the number of non-.ogg files seen in it, plus a
     * Const.All_Audio entry holding the row count of the latest scan.
     */
    var folderNamesHasMap: HashMap<String, Int> = HashMap<String, Int>()

    /**
     * The frequency, bandwidth and gain arrays are handed unchanged to trimAudioWithEqualizer; how
     * they are paired into filter bands is decided there, not here.
     */
    fun trimAudioWithEqualizerProcess(context: AppCompatActivity,inputPath:String, outputPath:String, startTime:String, endTime:String, arrayFrequency:IntArray, arrayBandWidth:IntArray,arrayGainValue:IntArray, fFmpegCallBack: FFmpegCallBack){
        val query = FFmpegQueryExtension.trimAudioWithEqualizer(inputPath,outputPath,startTime,endTime,arrayFrequency,arrayBandWidth,arrayGainValue)
        // The wrapper only relays events, so the caller's callback sees the same sequence of
        // progress, statistics and outcome calls that callQuery produces.
        CallBackOfQuery.callQuery(context, query, object: FFmpegCallBack {
            override fun process(logMessage: LogMessage) {
                fFmpegCallBack.process(logMessage)
            }

            override fun statisticsProcess(statistics: Statistics) {
                // The interface's own statisticsProcess runs first, and only then is the caller's
                // callback invoked.
                super.statisticsProcess(statistics)
                fFmpegCallBack.statisticsProcess(statistics)
            }

            override fun success() {
                fFmpegCallBack.success()
            }

            override fun cancel() {
                fFmpegCallBack.cancel()
            }

            override fun failed() {
                fFmpegCallBack.failed()
            }

        })
    }

    /**
     * Cuts the range from startTime to endTime out of inputPath with cutAudio; the times are
     * passed as strings in whatever format that builder expects.
     */
    fun extractProcess(context: AppCompatActivity,inputPath:String, outputPath:String, startTime:String, endTime:String, fFmpegCallBack: FFmpegCallBack){


        val query = FFmpegQueryExtension.cutAudio(inputPath,outputPath,startTime,endTime)

        CallBackOfQuery.callQuery(context, query, object: FFmpegCallBack {
            override fun process(logMessage: LogMessage) {
                fFmpegCallBack.process(logMessage)
            }

            override fun statisticsProcess(statistics: Statistics) {
                super.statisticsProcess(statistics)
                fFmpegCallBack.statisticsProcess(statistics)
            }

            override fun success() {
                fFmpegCallBack.success()
            }

            override fun cancel() {
                fFmpegCallBack.cancel()
            }

            override fun failed() {
                fFmpegCallBack.failed()
            }

        })
    }

    /**
     * tone is passed as a Float, while tempo and speed stay as strings; all three go unchanged to
     * changeAudioPitch together with the time range.
     */
    fun voiceChangerProcess(
        context: AppCompatActivity,
        inputPath: String,
        outputPath: String,
        startTime: String,
        endTime: String,
        tone: Float,
        tempo: String,
        speed: String,
        fFmpegCallBack: FFmpegCallBack
    ) {
        val query = FFmpegQueryExtension.changeAudioPitch(
            inputPath,
            outputPath,
            startTime,
            endTime,
            tone,
            tempo,
            speed
        )

        CallBackOfQuery.callQuery(context, query, object: FFmpegCallBack {
            override fun process(logMessage: LogMessage) {
                fFmpegCallBack.process(logMessage)
            }

            override fun statisticsProcess(statistics: Statistics) {
                super.statisticsProcess(statistics)
                fFmpegCallBack.statisticsProcess(statistics)
            }

            override fun success() {
                fFmpegCallBack.success()
            }

            override fun cancel() {
                fFmpegCallBack.cancel()
            }

            override fun failed() {
                fFmpegCallBack.failed()
            }

        })
    }

    /**
     * No time range is given, so the command built by changeAudioFormat covers only the two paths.
     */
    fun changeAudioFormatProcess(
        context: AppCompatActivity,
        inputPath: String,
        outputPath: String,
        fFmpegCallBack: FFmpegCallBack
    ) {
        val query = FFmpegQueryExtension.changeAudioFormat(
            inputPath,
            outputPath
        )

        CallBackOfQuery.callQuery(context, query, object: FFmpegCallBack {
            override fun process(logMessage: LogMessage) {
                fFmpegCallBack.process(logMessage)
            }

            override fun statisticsProcess(statistics: Statistics) {
                super.statisticsProcess(statistics)
                fFmpegCallBack.statisticsProcess(statistics)
            }

            override fun success() {
                fFmpegCallBack.success()
            }

            override fun cancel() {
                fFmpegCallBack.cancel()
            }

            override fun failed() {
                fFmpegCallBack.failed()
            }

        })
    }

    /**
     * Builds a videoToAudio command limited to the given start and end times and relays its events
     * the same way as the other edits.
     */
    fun extractVideoProcess(
        context: AppCompatActivity,
        inputPath: String,
        outputPath: String,
        startTime: String,
        endTime: String,
        fFmpegCallBack: FFmpegCallBack
    ) {
        val query = FFmpegQueryExtension.videoToAudio(
            inputPath,
            outputPath,
            startTime,
            endTime
        )

        CallBackOfQuery.callQuery(context, query, object: FFmpegCallBack {
            override fun process(logMessage: LogMessage) {
                fFmpegCallBack.process(logMessage)
            }

            override fun statisticsProcess(statistics: Statistics) {
                super.statisticsProcess(statistics)
                fFmpegCallBack.statisticsProcess(statistics)
            }

            override fun success() {
                fFmpegCallBack.success()
            }

            override fun cancel() {
                fFmpegCallBack.cancel()
            }

            override fun failed() {
                fFmpegCallBack.failed()
            }

        })
    }

    /**
     * Two separate volume strings and one duration string are passed with the list of input paths
     * to mixAudios.
     */
    fun mixProcess(
        context: AppCompatActivity,
        inputAudioList: ArrayList<Paths>,
        volumeFirst: String,
        volumeSecond: String,
        duration: String,
        outputPath: String,
        fFmpegCallBack: FFmpegCallBack
    ) {
        val query = FFmpegQueryExtension.mixAudios(
            inputAudioList,
            volumeFirst,
            volumeSecond,
            duration,
            outputPath
        )

        CallBackOfQuery.callQuery(context, query, object: FFmpegCallBack {
            override fun process(logMessage: LogMessage) {
                fFmpegCallBack.process(logMessage)
            }

            override fun statisticsProcess(statistics: Statistics) {
                super.statisticsProcess(statistics)
                fFmpegCallBack.statisticsProcess(statistics)
            }

            override fun success() {
                fFmpegCallBack.success()
            }

            override fun cancel() {
                fFmpegCallBack.cancel()
            }

            override fun failed() {
                fFmpegCallBack.failed()
            }

        })
    }

    /**
     * Passes the list of input paths, a duration and the output path to mergeAudios; no volume
     * settings are involved.
     */
    fun mergeProcess(
        context: AppCompatActivity,
        inputAudioList: ArrayList<Paths>,
        duration: String,
        outputPath: String,
        fFmpegCallBack: FFmpegCallBack
    ) {
        val query = FFmpegQueryExtension.mergeAudios(
            inputAudioList,
            duration,
            outputPath
        )

        CallBackOfQuery.callQuery(context, query, object: FFmpegCallBack {
            override fun process(logMessage: LogMessage) {
                fFmpegCallBack.process(logMessage)
            }

            override fun statisticsProcess(statistics: Statistics) {
                super.statisticsProcess(statistics)
                fFmpegCallBack.statisticsProcess(statistics)
            }

            override fun success() {
                fFmpegCallBack.success()
            }

            override fun cancel() {
                fFmpegCallBack.cancel()
            }

            override fun failed() {
                fFmpegCallBack.failed()
            }

        })
    }


    ///get all audio
    fun getAudio(context: Context, isOutputFileOnly: Boolean, onAudioLoadListener: OnAudioLoadListener) {


        // Runs on GlobalScope's default background dispatcher, so the listener is called off the
        // main thread. The Deferred is never awaited, so a failed load answers with empty lists.
        GlobalScope.async {
            try {
                loadAudio(context,isOutputFileOnly,onAudioLoadListener)
            } catch (e: Exception) {
                // New empty lists are sent, so rows loadAudio added to allAudioFilesList before
                // the exception stay in the field but are not reported.
                onAudioLoadListener.onAudioDataLoadedCompleted(ArrayList(), ArrayList())
            }
        }
    }

    /**
     * Declared suspend but never suspends, so it runs from start to finish on the coroutine's
     * thread. A null context or listener fails at the !! and ends up in getAudio's catch.
     */
    private suspend fun loadAudio(
        context: Context?,
        isOutputFileOnly: Boolean,
        onAudioLoadListener: OnAudioLoadListener?
    ) {
        Utility.logCatMsg("start...loading audio")

        // content uri of files
        val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

        // Null projection, selection and sort order ask for every column of every external audio
        // row, in the provider's default order.
        val cursor: Cursor? =
            context!!.applicationContext.contentResolver.query(uri, null, null, null, null)

        // use closes the cursor when the block ends, even when it throws; a null cursor fails at
        // the first cursor!! below.
        cursor.use { cursor ->

            // columns
            val idColumn = cursor!!.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID)
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, which
            // ends the whole scan.
            val fileNameColumn: Int =
                cursor!!.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME)
            val titleColumn = cursor!!.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE)
            val sizeColumn = cursor!!.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE)
            val dateAddedColumn =
                cursor!!.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_ADDED)
            val folderNameColumn =
                cursor!!.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.BUCKET_DISPLAY_NAME)
            // 100 marks a missing path column
            val pathUriColumn = if (cursor.columnNames.contains(MediaStore.Audio.AudioColumns.DATA)) {
                // The DATA column is looked up only after checking columnNames, so its absence
                // gives the marker instead of a throw.
                cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA)
            } else 100

            // Counts every non-.ogg row, whether or not it is added to the list, so in output-only
            // mode the Const.All_Audio count can be larger than the list.
            var count = 0

            while (cursor!!.moveToNext()) {
                // Get values of column.
                val id = cursor!!.getLong(idColumn)
                val name = cursor!!.getString(fileNameColumn)
                val title = cursor!!.getString(titleColumn)
                val size = cursor!!.getLong(sizeColumn)
                // DATE_ADDED is stored in seconds since the epoch; it is read as an Int and
                // widened to Long for getFileDateTime.
                val dateAdded = cursor!!.getInt(dateAddedColumn)
                var folderName = cursor.getString(folderNameColumn)

                // A null bucket name becomes "" so ModelAudio always gets a non-null folder; empty
                // names are then left out of the folder map.
                if (folderName == null) {
                    folderName = ""
                }

                // content uri of this file
                val fileUriPath = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    id
                )

                // The byte size is converted to a Double and formatted by Utility.getFileSize.
                val fileSize =Utility.getFileSize(size.toDouble())


                // Without the path column every row gets an empty path, and fileUriPath remains
                // the way to reach the file.
                val absolutePathOfFile = if (pathUriColumn != 100) {
                    cursor.getString(pathUriColumn)
                } else {
                    ""
                }

                // .ogg files are skipped completely: not counted, not mapped, not listed. Example:
                // a.mp3 in Music, b.ogg in Music and c.mp3 with no bucket give Music=1,
                // All_Audio=2, and the list gets a and c when isOutputFileOnly is false.
                if (!name.endsWith(".ogg")) {
                    if (folderName != null && folderName != "") {
                        // Increments an existing folder count, or starts it at 1 the first time
                        // that folder name is seen.
                        if (folderNamesHasMap.containsKey(folderName)) {
                            folderNamesHasMap[folderName] = folderNamesHasMap[folderName]!! + 1
                        } else {
                            folderNamesHasMap[folderName] = 1
                        }
                    }

                    // Without the output-only filter, every non-.ogg row is listed.
                    if (!isOutputFileOnly) {
                        allAudioFilesList.add(
                            ModelAudio(
                                id,
                                absolutePathOfFile,
                                fileSize,
                                title,
                                name,
                                folderName,
                                Utility.getFileDateTime(dateAdded.toLong()),
                                false,
                                fileUriPath
                            )
                        )
                    } else {
                        // OWNER_PACKAGE_NAME exists only from API 29 (Q); on older devices, or if
                        // reading it throws, "" is used and only the folder names below can match.
                        val ownerPackageName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            try {
                                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.OWNER_PACKAGE_NAME))
                            } catch (e: Exception) {
                                ""
                            }
                        } else {
                            ""
                        }

                        // A row counts as output when its folder is AudioCutter, AudioMerger or
                        // AudioMixer in any letter case (so "audiomixer" matches), or when its
                        // owner package equals this app's package.
                        val isOutputFile = (folderName.equals(
                            "AudioCutter",
                            ignoreCase = true
                        ) || folderName.equals(
                            "AudioMerger",
                            ignoreCase = true
                        ) || folderName.equals(
                            "AudioMixer",
                            ignoreCase = true
                        ) || ownerPackageName.equals(
                            context.packageName,
                            ignoreCase = true
                        ))
                        // Only matching rows are listed, but the folder counts above still include
                        // every non-.ogg file.
                        if (isOutputFile) {
                            allAudioFilesList.add(
                                ModelAudio(
                                    id,
                                    absolutePathOfFile,
                                    fileSize,
                                    title,
                                    name,
                                    folderName,
                                    Utility.getFileDateTime(dateAdded.toLong()),
                                    false,
                                    fileUriPath
                                )
                            )
                        }
                    }
                    // Const.All_Audio is written only after a kept row, so a first scan with no
                    // non-.ogg rows leaves the map without that key.
                    count++
                    folderNamesHasMap[Const.All_Audio] = count
                }

            }

            // HashMap iteration order is not defined, so folders after the first position come in
            // no fixed order.
            var folderList = ArrayList<AudioFolder>()

            for ((key, value) in folderNamesHasMap) {
                if (key == Const.All_Audio) {
                    // Inserting at index 0 puts the all-audio entry first, wherever it appears
                    // during iteration.
                    folderList.add(0, AudioFolder(key, value))
                } else {
                    folderList.add(AudioFolder(key, value))
                }
            }


            Utility.logCatMsg("size ${allAudioFilesList.size}")
            // Called on the background thread, with the field list itself rather than a copy.
            onAudioLoadListener!!.onAudioDataLoadedCompleted(allAudioFilesList,folderList)

        }

    }


}
