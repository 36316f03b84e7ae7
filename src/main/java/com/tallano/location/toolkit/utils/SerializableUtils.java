/*
 * Converts a Serializable object to and from a byte array with Java object streams, logging
 * failures and returning null instead of throwing. Bytes from toSerializable can be read back by
 * getFromSerializableBytes when it is given the expected class.
 */
package com.tallano.location.toolkit.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableUtils {
    public static byte[] toSerializable(Serializable object) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            Logger.logError("[ASSERT]", "序列化失败:" + Log.getStackTraceString(e));
            // Callers get null on any write failure, for example NotSerializableException from a
            // non-serializable field inside the object.
            return null;
        } finally {
            try {
                byteArrayOutputStream.close();
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static <T> T getFromSerializableBytes(byte[] bytes, Class<T> clz) {
        T baseData = null;
        if (bytes != null) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            ObjectInputStream objectInputStream = null;
            try {
                objectInputStream = new ObjectInputStream(byteArrayInputStream);
                Object readObject = objectInputStream.readObject();
                // cast throws ClassCastException when the stored object is of another type, and
                // the catch below turns that, like a corrupt stream, into a null result.
                baseData = clz.cast(readObject);
            } catch (Exception e) {
                Logger.logError("[ASSERT]", "反序列化失败:" + Log.getStackTraceString(e));
            } finally {
                try {
                    byteArrayInputStream.close();
                    // Close failures are ignored, including the case where the object stream was
                    // never created.
                    objectInputStream.close();
                } catch (Exception e) {
                }
            }

        }
        return baseData;
    }
}
