/*
 * Supplies Room type converters that store Serializable values as Java object-stream bytes and
 * ArrayList<String> values as Gson JSON text. Room calls serialize on write and deserialize on
 * read, so the two must stay paired.
 */
package com.galvonex.room.base

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * 序列化/反序列化
 */
class SerializeHelper {

    @TypeConverter
    fun deserialize(bs: ByteArray?): Serializable? {
        var result: Serializable? = null
        if (bs == null) return null
        var `is`: ObjectInputStream? = null
        var bis: ByteArrayInputStream? = null
        try {
            bis = ByteArrayInputStream(bs)
            `is` = ObjectInputStream(bis)
            // Any read or cast failure is printed and turns into a null result instead of an
            // exception.
            result = `is`.readObject() as Serializable
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            bis?.close()
            `is`?.close()
        }
        return result
    }

    @TypeConverter
    fun serialize(t: Serializable?): ByteArray? {
        var bos: ByteArrayOutputStream? = null
        if (t == null) return null
        var os: ObjectOutputStream? = null
        try {
            bos = ByteArrayOutputStream()
            os = ObjectOutputStream(
                bos
            )
            os.writeObject(t)
            // Flushing pushes buffered object-stream data into bos before its bytes are copied
            // out.
            os.flush()
            return bos.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            bos?.close()
            os?.close()
        }

        return null
    }

    @TypeConverter
    fun toJson2(list: ArrayList<String>): String {
        return Gson().toJson(list)
    }

    @TypeConverter
    fun fromJson2(value: String): ArrayList<String> {
        // The anonymous TypeToken keeps the generic element type, so Gson builds an ArrayList of
        // String.
        val listType = object : TypeToken<ArrayList<String>>() {}.type
        return Gson().fromJson(value, listType)
    }
}
