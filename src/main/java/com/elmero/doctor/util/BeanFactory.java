/*
 * Maps a class's simple name to an implementation class name read once from bean.properties on the
 * classpath, and builds instances reflectively through a no-argument or a Context constructor. It
 * also reads integer settings and lets callers change entries in memory.
 */
package com.elmero.doctor.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Properties;

public class BeanFactory {
    private static Properties properties = new Properties();

    static {
        try (InputStream in = BeanFactory.class.getClassLoader().getResourceAsStream("bean.properties")) {
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<T> cla) {
        T instance = null;
        // The key is the simple name, so UserDao.class looks up "UserDao". A new instance is made
        // on every call, and a missing key or a failed construction returns null.
        String key = cla.getSimpleName();
        try {
            instance = (T) Class.forName(properties.getProperty(key)).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }
    /**
     * 获取配置文件相关配置数据，失败时返回1
     */
    public static int getValue(String key){
    	int value = 1;
    	try {
    		// A value "3" yields 3; a missing key or "abc" keeps the default 1.
    		value = Integer.parseInt(properties.getProperty(key));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return value;
    }
    
    /**
     * 保存配置项（仅保存在内存中）
     */
    public static void saveConfig(Context context,String key, String value) {
        try {
        	// Only the in-memory table changes; bean.properties itself is not rewritten.
        	properties.put(key, value);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<T> cla, Context context) {
        T instance = null;
        String key = cla.getSimpleName();
        try {
            Constructor<T> constructor = (Constructor<T>) Class.forName(properties.getProperty(key)).getConstructor(Context.class);
            instance = constructor.newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }
}
