package com.mitabex.sili.e_service.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

/**
 * 列表与字符串互转（序列化后Base64），用于在SharedPreferences中保存搜索历史
 */
public class SystemMethod {

    /**
     * Serialises the whole list with Java object serialisation, so the list's runtime class must
     * be Serializable, as ArrayList is.
     */
    public static String SceneList2String(List<String> sceneList) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(sceneList);
        // Closing flushes the object stream's buffer. Reading the bytes before the close would
        // return incomplete data.
        objectOutputStream.close();
        // DEFAULT inserts line breaks; String2SceneList decodes with the same flag, and it accepts
        // them.
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
    }

    @SuppressWarnings("unchecked")
    public static List<String> String2SceneList(String sceneListString)
            throws StreamCorruptedException, IOException, ClassNotFoundException {
        byte[] bytes = Base64.decode(sceneListString, Base64.DEFAULT);
        ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
        // A round trip of ["a", "b"] returns an equal list. Bad Base64 throws
        // IllegalArgumentException, and a stored object that is not a list throws
        // ClassCastException here.
        List<String> sceneList = (List<String>) objectInputStream.readObject();
        objectInputStream.close();
        return sceneList;
    }
}
