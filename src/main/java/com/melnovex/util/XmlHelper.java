/*
 * Reads XML through the DOM API: parseXml builds a Document from a string, and getChildText with
 * getNodeText return the first direct text child of the first element found by tag name. Missing
 * elements, and elements without a text child, yield an empty string. Parse and configuration
 * failures are logged and give null.
 */
package com.melnovex.util;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlHelper {

    /**
     * Searches all descendants of element, not only its direct children, and uses the first match
     * in document order; with no match the null node gives an empty string.
     */
    public String getChildText(Element element, String tagName)
    {
        String text = "";
        NodeList nodeList= element.getElementsByTagName(tagName);
        Node node = nodeList.item(0);

        text =  getNodeText(node);

        return text;
    }

    /**
     * Returns only the first text child, so for a<b/>c just a comes back; children of other node
     * types, CDATA included, are skipped.
     */
    public final String getNodeText(Node node)
    {
        if(node != null){
            if (node.hasChildNodes()) {
                Node childNode = node.getFirstChild();

                while (childNode != null) {
                    if (childNode.getNodeType()==Node.TEXT_NODE) {
                        return childNode.getNodeValue();
                    }
                    childNode=childNode.getNextSibling();
                }
            }
        }
        return "";
    }

    /**
     * Parses from a character stream, so no byte encoding is involved; each failure is logged and
     * null is returned.
     */
    public Document parseXml(String xml)
    {
        Document doc;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));

            doc = builder.parse(is);

        } catch (ParserConfigurationException e) {
            doc=null;
            Log.e("Error: ", e.getMessage());
        } catch (SAXException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        }

        return doc;
    }

}
