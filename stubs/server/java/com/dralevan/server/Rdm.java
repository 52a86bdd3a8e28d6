/*
 * Stand-in for the publisher's server (not the app's code): one RDM message as the server reads
 * and writes it, <rdm k='v' ...><property id='..' k='v' .../>...</rdm>, always on one line.
 */
package com.dralevan.server;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

final class Rdm {
	final Map<String, String> attr = new LinkedHashMap<>();
	/** Rows by id; each row keeps its own "id" entry too. */
	final Map<String, Map<String, String>> rows = new LinkedHashMap<>();

	Rdm() {
	}

	Rdm(String action, int errorCode) {
		attr.put("action", action);
		attr.put("errorCode", "" + errorCode);
	}

	Rdm a(String key, String value) {
		if (value != null) attr.put(key, value);
		return this;
	}

	Rdm row(Map<String, String> props) {
		Map<String, String> m = new LinkedHashMap<>(props);
		m.remove("password");
		rows.put(m.get("id"), m);
		return this;
	}

	Rdm row(String id, String... keyValues) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("id", id);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null) m.put(keyValues[i], keyValues[i + 1]);
		}
		return row(m);
	}

	/** A value from row '1', else from the first row that has it (the app may give row '1' an id of its own). */
	String p(String key) {
		Map<String, String> one = rows.get("1");
		if (one != null && one.containsKey(key)) return one.get(key);
		for (Map<String, String> r : rows.values()) {
			if (r.containsKey(key)) return r.get(key);
		}
		return null;
	}

	static Rdm parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim()))).getDocumentElement();
		Rdm rdm = new Rdm();
		rdm.attr.putAll(attributes(root));
		NodeList list = root.getElementsByTagName("property");
		for (int i = 0; i < list.getLength(); i++) {
			Map<String, String> m = attributes(list.item(i));
			m.putIfAbsent("id", "");
			rdm.rows.put(m.get("id"), m);
		}
		return rdm;
	}

	static Rdm load(File file) throws Exception {
		return parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	private static Map<String, String> attributes(Node n) {
		Map<String, String> m = new LinkedHashMap<>();
		NamedNodeMap nm = n.getAttributes();
		for (int k = 0; k < nm.getLength(); k++) {
			m.put(nm.item(k).getNodeName(), nm.item(k).getNodeValue());
		}
		return m;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("<rdm");
		attr.forEach((k, v) -> b.append(' ').append(k).append("='").append(esc(v)).append('\''));
		b.append('>');
		for (Map<String, String> r : rows.values()) {
			b.append("<property");
			r.forEach((k, v) -> b.append(' ').append(k).append("='").append(esc(v)).append('\''));
			b.append("/>");
		}
		return b.append("</rdm>").toString();
	}

	/** XML escape; everything outside printable ASCII becomes a character reference, so a reply is one ASCII line. */
	static String esc(String s) {
		StringBuilder b = new StringBuilder();
		s.codePoints().forEach(c -> {
			if (c == '&') b.append("&amp;");
			else if (c == '<') b.append("&lt;");
			else if (c == '>') b.append("&gt;");
			else if (c == '\'') b.append("&apos;");
			else if (c == '"') b.append("&quot;");
			else if (c < 0x20 || c > 0x7e) b.append("&#").append(c).append(';');
			else b.append((char) c);
		});
		return b.toString();
	}
}
