package com.elbelor.ebook;

public class RenderedContent {
	public String contentHtml; // 服务器返回渲染的 HTML
	public int startParagraph; 	// 当前段落起始
	public int endParagraph;   	// 当前段落结束
	public boolean isLastChunk; // 是否最后一段
}
