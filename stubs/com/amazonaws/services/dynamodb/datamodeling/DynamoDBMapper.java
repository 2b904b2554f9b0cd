/*
 * Stand-in for the old AWS Android SDK's com.amazonaws.services.dynamodb.datamodeling.DynamoDBMapper
 * (not published): no network. Saved items are kept in an in-memory store, shared by all mappers
 * (it stands in for the service), per table and keyed by the item's hash and range key, which are
 * read from the getters marked @DynamoDBHashKey and @DynamoDBRangeKey. A load returns the item that
 * a save stored (the same object, not a copy).
 */
package com.amazonaws.services.dynamodb.datamodeling;

import com.amazonaws.services.dynamodb.AmazonDynamoDBClient;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamoDBMapper {

	/** table name -> [hash key, range key] -> item */
	private static final Map<String, Map<List<Object>, Object>> sTables = new HashMap<String, Map<List<Object>, Object>>();

	public DynamoDBMapper(AmazonDynamoDBClient client) {
	}

	/**
	 * The stored item of the class with this hash key, or null. Only the hash key is given, so if
	 * items with several range keys share it, any one of them is returned.
	 */
	public <T> T load(Class<T> clazz, Object hashKey, DynamoDBMapperConfig config) {
		String table = tableName(clazz, config);
		synchronized (sTables) {
			Map<List<Object>, Object> items = sTables.get(table);
			if (items == null)
				return null;
			for (Map.Entry<List<Object>, Object> entry : items.entrySet()) {
				if (hashKey.equals(entry.getKey().get(0)) && clazz.isInstance(entry.getValue()))
					return clazz.cast(entry.getValue());
			}
		}
		return null;
	}

	/** Stores the item, replacing any item with the same keys. */
	public void save(Object item, DynamoDBMapperConfig config) {
		String table = tableName(item.getClass(), config);
		List<Object> key = keyOf(item);
		synchronized (sTables) {
			Map<List<Object>, Object> items = sTables.get(table);
			if (items == null) {
				items = new HashMap<List<Object>, Object>();
				sTables.put(table, items);
			}
			items.put(key, item);
		}
	}

	/** Removes the item with the same keys as this one. */
	public void delete(Object item, DynamoDBMapperConfig config) {
		String table = tableName(item.getClass(), config);
		List<Object> key = keyOf(item);
		synchronized (sTables) {
			Map<List<Object>, Object> items = sTables.get(table);
			if (items != null)
				items.remove(key);
		}
	}

	private static String tableName(Class<?> clazz, DynamoDBMapperConfig config) {
		if (config != null && config.tableNameOverride != null)
			return config.tableNameOverride.tableName;
		return clazz.getAnnotation(DynamoDBTable.class).tableName();
	}

	private static List<Object> keyOf(Object item) {
		return Arrays.asList(keyValue(item, DynamoDBHashKey.class), keyValue(item, DynamoDBRangeKey.class));
	}

	/** The value of the item's getter marked with the given key annotation, or null if there is none. */
	private static Object keyValue(Object item, Class<? extends Annotation> keyAnnotation) {
		for (Method method : item.getClass().getMethods()) {
			if (method.isAnnotationPresent(keyAnnotation)) {
				try {
					return method.invoke(item);
				} catch (Exception e) {
					throw new RuntimeException("Cannot read the key of " + item.getClass().getName(), e);
				}
			}
		}
		return null;
	}
}
