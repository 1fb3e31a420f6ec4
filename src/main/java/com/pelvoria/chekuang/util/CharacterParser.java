/*
 * Creates a single shared instance on the first getInstance call and returns that same instance
 * afterwards. The class holds no other state.
 */
package com.pelvoria.chekuang.util;

/**
 * 品牌列表的字符解析器，单例；调用方目前只取得实例
 */
public class CharacterParser {

	private static CharacterParser characterParser;

	private CharacterParser() {
	}

	public static CharacterParser getInstance() {
		if (characterParser == null) {
			characterParser = new CharacterParser();
		}
		return characterParser;
	}
}
