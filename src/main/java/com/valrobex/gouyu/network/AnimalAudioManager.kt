/*
 * Downloads an animal's audio over HTTP into the app's private files and keeps a SharedPreferences
 * map from the animal's id to the saved file path. putAnimalAudio fills that cache in the
 * background with no callback, and getAnimalAudio only reads it. getOrDownloadAnimal hands back
 * the cached path when its file still exists, and otherwise downloads and then reports the new
 * path. The singleton keeps the last call, the last requested animal and a list of pending
 * animals, so each new getOrDownloadAnimal first cancels the download started before it.
 */
package com.valrobex.gouyu.network

import android.content.Context
import android.content.SharedPreferences

import com.valrobex.gouyu.bean.AnimalBean

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object AnimalAudioManager {
    private const val SHARED_PREFERENCES_NAME = "animal_manager"
    /**
     * Every method here reads and writes this one private preferences file, keyed by the animal id
     * as a string.
     */
    fun getSharedPreference(context: Context):SharedPreferences{
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Starts a download and returns at once; the caller is never told whether or when it finishes.
     */
    fun putAnimalAudio(animal:AnimalBean, context: Context){
        val request = Request.Builder()
            .url(animal.url)
            .get()
            .build()
        okHttpClient.newCall(request).enqueue(object : Callback {
            // Failures are ignored, so no path is stored and a later lookup still returns null.
            override fun onFailure(call: Call, e: IOException) {
            }
            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    response.close()
                    return
                }
                val dir=File(context.filesDir,"animal_audio")
                if (!dir.exists()){
                    dir.mkdirs()
                }
                // The file is named after the id, so animal 7 is saved as animal_audio/7 and a new
                // download replaces the old copy.
                val file=File(dir,animal.id.toString())
                if (file.exists()){
                    file.delete()
                }
                file.createNewFile()
                response.body()?.byteStream()?.use { inputStream ->
                    FileOutputStream(file).use { outputStream ->
                        val buffer = ByteArray(2048)
                        var read: Int
                        // Copies up to 2048 bytes per read until the stream returns -1.
                        while (inputStream.read(buffer).also { read = it } != -1) {
                            outputStream.write(buffer, 0, read)
                        }
                    }
                }
                // The path is saved only after the copy loop has run.
                getSharedPreference(context).edit().putString(animal.id.toString(),file.absolutePath).apply()
            }
        })
    }

    /**
     * Returns the stored path or null without checking that the file still exists.
     */
    fun getAnimalAudio(animal: AnimalBean, context: Context):String?{
        return getSharedPreference(context).getString(animal.id.toString(),null)
    }
    /**
     * These fields are shared by all callers of getOrDownloadAnimal and are written from OkHttp
     * callback threads as well as the caller's thread.
     */
    private var preAnimal:AnimalBean?=null
    private var call:Call?=null
    private var okHttpClient = OkHttpClient()
    private val runRequest = mutableListOf<AnimalBean>()
    fun getOrDownloadAnimal(animal: AnimalBean, context: Context, result:(String)->Unit){
        val path=getSharedPreference(context).getString(animal.id.toString(),null)
        // Cancel the previous download so only the latest request stays active
         call?.cancel()
         preAnimal?.also {
             runRequest.remove(it)
         }
        // Builds the download as a lambda so both branches below can start the same work.
        fun getAction():() -> Unit{
            return {
                val request = Request.Builder()
                    .url(animal.url)
                    .get()
                    .build()
                 call=okHttpClient.newCall(request)
                call?.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // A cancelled call also arrives here, so the animal leaves the pending
                        // list and result is never called.
                        runRequest.remove(animal)
                        e.printStackTrace()
                    }
                    @Throws(IOException::class)
                    override fun onResponse(call: Call, response: Response) {
                        // An error status saves nothing, so a later call downloads again.
                        if (!response.isSuccessful) {
                            response.close()
                            runRequest.remove(animal)
                            return
                        }
                        val dir=File(context.filesDir,"animal_audio")
                        if (!dir.exists()){
                            dir.mkdirs()
                        }
                        val file=File(dir,animal.id.toString())
                        if (file.exists()){
                            file.delete()
                        }
                        file.createNewFile()
                        response.body()?.byteStream()?.use { inputStream ->
                            FileOutputStream(file).use { outputStream ->
                                val buffer = ByteArray(2048)
                                var read: Int
                                while (inputStream.read(buffer).also { read = it } != -1) {
                                    outputStream.write(buffer, 0, read)
                                }
                            }
                        }
                        // result runs on OkHttp's callback thread, before the path is written to
                        // preferences.
                        result(file.absolutePath)
                        getSharedPreference(context).edit().putString(animal.id.toString(),file.absolutePath).apply()
                        runRequest.remove(animal)
                    }
                })
                // Records the animal as in flight so a repeat request can return early, and as
                // preAnimal so the next call can cancel it.
                runRequest.add(animal)
                preAnimal=animal
            }
        }
        if (path==null){
            getAction()()
        }else{
            // While an equal bean is still pending, this returns without calling result.
            if (runRequest.contains(animal)){
                return
            }
            val file=File(path)
            // If a path is stored but its file is gone, the audio is downloaded again.
            if (file.exists()){
                result(path)
            }else{
                getAction()()
            }
        }
    }
}
