/*
 * Plain holder for one emoji: its drawable resource id, the text code that stands for it in
 * messages, and the drawable name without extension. FaceConversionUtil fills it.
 */
package com.lanlelio.sanfu.utils.faceutil;

/**
 * 一个表情: 图片资源id, 文字代码(如"[微笑]"), 图片名
 */
public class ChatEmoji {

	private int id;
	private String character;
	private String faceName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public String getFaceName() {
		return faceName;
	}

	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}
}
