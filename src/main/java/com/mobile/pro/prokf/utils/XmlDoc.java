/*
 * Wraps a dom4j Document built empty, from an XML string, or from a file read into a string. The
 * source string is kept so reset can rebuild the document and drop later edits. Every parse goes
 * through parseText, which resolves any external entity to empty input. The document is read back
 * as a compact string, printed formatted, or written to a file.
 */
package com.mobile.pro.prokf.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

//操作xml文档的类
public class XmlDoc {
    private Document document;
    /**
     * Stays null for the empty constructor, which is how reset picks an empty document.
     */
    private String xmlString;

    public XmlDoc() {
        document = DocumentHelper.createDocument();  //创建空的xml文档
    }

    public XmlDoc(String xmlString) throws Exception {
        this.xmlString = xmlString;
        document = parseText(xmlString);  //根据xml字符串构建xml 文档类
    }

    public void reset() throws DocumentException {
        // Edits are discarded: an empty document if there was no source string, otherwise the
        // source string parsed again.
        if (xmlString == null) document = DocumentHelper.createDocument();
        else document = parseText(xmlString);
    }

    public XmlDoc(File xmlFile) throws Exception {
        if (xmlFile == null || !xmlFile.exists()) {
            throw new Exception("文件不存在");
        }
        String xmlString = "";
        FileReader fileReader = new FileReader(xmlFile);
        BufferedReader bufferedReader = new BufferedReader(fileReader);
        String line_separator = System.getProperty("line.separator");
        String line = "";
        // FileReader uses the platform charset. Each line gets the platform line separator,
        // including a last line that had none.
        while ((line = bufferedReader.readLine()) != null) {
            xmlString += line + line_separator;
        }
        bufferedReader.close();
        fileReader.close();
        this.xmlString = xmlString;
        document = parseText(xmlString);  //根据xml字符串构建xml 文档类
    }

    // 解析xml字符串，外部实体一律解析为空内容
    private static Document parseText(String text) throws DocumentException {
        SAXReader reader = new SAXReader();
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Returning a non-null InputSource stops SAXReader from opening the systemId
                // itself.
                return new InputSource(new StringReader(""));
            }
        });
        return reader.read(new StringReader(text));
    }

    public void format() throws IOException {
        OutputFormat format = OutputFormat.createPrettyPrint();
        // XMLWriter built without a stream writes to standard output, declaring GBK.
        format.setEncoding("GBK");
        XMLWriter xmlWriter = new XMLWriter(format);
        xmlWriter.write(document);
        xmlWriter.close();
    }

    public void saveXmlToFile(String newfile) throws IOException  //newfile字符串为生成的文件名
    {
        OutputFormat format = OutputFormat.createPrettyPrint();
        // The file is overwritten. The write is flushed only when output is closed.
        XMLWriter output = new XMLWriter(
                new FileWriter(new File(newfile)), format);
        output.write(document);
        output.close();
    }

    @Override
    public String toString()  //输出xml字符串
    {
        // asXML gives compact text, not the pretty-printed form.
        String ss = document.asXML();
        return ss;
    }

    public static void main(String[] args) throws Exception {
        // Parses test.xsd from the working directory and prints it.
        File xmlFile = new File("test.xsd");
        XmlDoc doc = new XmlDoc(xmlFile);
        System.out.print(doc);
    }

    public Document getDocument() {
        return document;
    }
}
