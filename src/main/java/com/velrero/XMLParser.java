package com.velrero;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Fetches and reads the channel's XML lists.
 */
public class XMLParser {

	/** The body at url, or null when it cannot be had. */
	public String getXmlFromUrl(String url) {
		try {
			return new DefaultHttpClient().execute(new HttpGet(url), new BasicResponseHandler());
		} catch (Exception e) {
			Log.e("XMLParser", "fetch " + url + ": " + e);
			return null;
		}
	}

	/** The parsed document, or null when xml is not well formed. */
	public Document getDomElement(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Log.e("XMLParser", "parse: " + e);
			return null;
		}
	}

	/** The text of item's first child element named name, or "". */
	public String getValue(Element item, String name) {
		NodeList nodes = item.getElementsByTagName(name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}
}
