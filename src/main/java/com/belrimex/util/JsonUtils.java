package com.belrimex.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * JSON 读取
 */
public class JsonUtils {

	/**
	 * 解析 JSON 文本
	 * 
	 * @throws com.google.gson.JsonSyntaxException
	 *             文本不是合法 JSON
	 */
	public static JsonElement getJsonElement(String json) {
		return JsonParser.parseString(json);
	}

	/**
	 * 元素为 JSON 对象时返回它，否则返回 null
	 */
	public static JsonObject getJsonObject(JsonElement element) {
		if (element == null || !element.isJsonObject()) {
			return null;
		}
		return element.getAsJsonObject();
	}

	/**
	 * 元素的文本值；缺少或为 null 时返回 ""
	 */
	public static String getJsonString(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return "";
		}
		return element.getAsString();
	}

	/**
	 * 元素的整数值；缺少或为 null 时返回 0
	 */
	public static int getJsonInt(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return 0;
		}
		return element.getAsInt();
	}
}
