/*
 * Reads an XML file from a path into a dom4j Document, and writes one back to a path. Writing
 * truncates any existing file, and the writer is closed in a finally block even when writing
 * throws.
 */
package com.beldavia.error;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * 用dom4j读写错误日志文件
 */
public class Dom4jUtil {
	// 载入xml文件
	public static Document getDocument(String path) throws DocumentException {
		return new SAXReader().read(new File(path));
	}

	// 以UTF-8保存xml文件，文本原样保留（记录内容是多行的）
	public static void saveDocument(Document doc, String path) throws IOException {
		XMLWriter writer = new XMLWriter(new FileOutputStream(path), new OutputFormat());
		try {
			writer.write(doc);
		} finally {
			writer.close();
		}
	}
}
