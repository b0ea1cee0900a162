/*
 * Turns parts of a logged HTTP transaction into readable text: header lists as plain lines or
 * HTML, indented JSON and XML, and byte counts with unit prefixes. The JSON and XML formatters
 * return their input unchanged when parsing fails.
 */
package com.ralvodor.http.interceptor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Text forms of a logged transaction: headers (one "name: value" a line, names in bold with
 * markup), indented JSON and XML, and byte counts.
 */
class HttpFormatter {

    private HttpFormatter() {
    }

    static String formatHeaders(List<HeaderPair> headers, boolean withMarkup) {
        StringBuilder out = new StringBuilder();
        if (headers != null) {
            for (HeaderPair h : headers) {
                // With markup a header becomes "<b>name: </b>value<br />", otherwise "name:
                // value\n"; a null list gives an empty string.
                out.append(withMarkup ? "<b>" : "").append(h.getName()).append(": ").append(withMarkup ? "</b>" : "")
                        .append(h.getValue()).append(withMarkup ? "<br />" : "\n");
            }
        }
        return out.toString();
    }

    static String formatJson(String json) {
        try {
            String s = json.trim();
            // A leading "[" selects array parsing; toString(2) indents two spaces, and any
            // failure, a null input included, returns the input as given.
            return s.startsWith("[") ? new JSONArray(s).toString(2) : new JSONObject(s).toString(2);
        } catch (Exception e) {
            return json;
        }
    }

    static String formatXml(String xml) {
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            Transformer t = factory.newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            // INDENT only switches indenting on; this property sets its width to two spaces.
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter out = new StringWriter();
            t.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            return xml;
        }
    }

    static String formatByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // Example: 1536 bytes in binary gives exp 1, prefix "Ki" and "1.5 KiB"; 1500 in SI gives
        // "1.5 kB". Locale.US keeps the decimal point.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
