/*
 * Wraps one shared Gson instance, set up once in the static initialiser, behind static helpers
 * that convert between JSON text and objects, lists and maps. Every helper swallows its failure:
 * the parsing methods return null and ListToJson returns an empty string, so callers must check
 * the result rather than catch.
 */
package com.elmero.doctor.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class GsonUtil {

    private static Gson gson = null;
    static {
        if (gson == null) {
            // UPPER_CAMEL_CASE maps a Java field such as userName to the JSON key UserName, both
            // when parsing and when writing, so every class used here must match keys in that
            // form.
            gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE) // 字段名首字母大写
                    .create();
        }
    }

    public static Object json2Object(String jsonStr, Class<?> cl) {
        Object obj = null;
        try {
            // Only JsonSyntaxException is caught here, unlike the map helpers, which catch any
            // Exception; other Gson errors still reach the caller.
            obj = gson.fromJson(jsonStr, cl);
        } catch (com.google.gson.JsonSyntaxException e) {
        }
        return obj;
    }

    @SuppressWarnings("unchecked")
    public static List<?> json2List(String jsonStr, Type type) {
        List<?> objList = null;
        try {
            objList = gson.fromJson(jsonStr, type);
        } catch (JsonSyntaxException e) {
        }
        return objList;
    }

    /**
     * json字符串转成MAP对象<br>
     * Map<String,?> m = jsonToMap(testStr, new TypeToken<Map<String,?>>(){}.getType());
     *
     * @param jsonStr
     * @param type
     * @return
     */
    public static Map<?, ?> jsonToMap(String jsonStr, Type type) {
        Map<?, ?> objMap = null;
        try {
            objMap = gson.fromJson(jsonStr, type);
        } catch (Exception e) {
        }
        return objMap;
    }

    /**
     * json字符串转成MAP对象
     *
     * @param jsonStr
     * @return Map<?, ?>
     */
    public static Map<?, ?> jsonToMap(String jsonStr) {
        Map<?, ?> objMap = null;
        try {
            Type type = new TypeToken<Map<?, ?>>(){}.getType();
            objMap = gson.fromJson(jsonStr, type);
        } catch (Exception e) {
        }
        return objMap;
    }

    /**
     * Accepts any object, not only lists.
     */
    public static String ListToJson(Object object) {
        String obj = "";
        try {
            obj = gson.toJson(object);
        } catch (Exception e) {
        }
        return obj;
    }
}
