package com.solvoVel.tapnpayconsumer.utils.qrCodeDeComposer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads EMV QR text: records of a 2-character id, a 2-digit length and that many characters.
 */
public class QRDecomposer {

	private String qrString;

	public QRDecomposer(String qrString) {
		this.qrString = qrString;
	}

	/** Top-level id to raw value (a template's value is its nested records). */
	public Map<String, String> doDecompose() throws InvalidTagException {
		return parse(qrString);
	}

	public String getTagValue(String tlvData, String tagId) throws InvalidTagException {
		String value = parse(tlvData).get(tagId);
		if (value == null) throw new InvalidTagException("Tag " + tagId + " not found");
		return value;
	}

	private static Map<String, String> parse(String data) throws InvalidTagException {
		if (data == null || data.isEmpty()) throw new InvalidTagException("Empty data");
		Map<String, String> map = new LinkedHashMap<>();
		int i = 0;
		while (i < data.length()) {
			if (i + 4 > data.length()) throw new InvalidTagException("Short record at " + i);
			String id = data.substring(i, i + 2);
			String len = data.substring(i + 2, i + 4);
			if (!len.matches("\\d\\d")) throw new InvalidTagException("Bad length at " + i);
			int end = i + 4 + Integer.parseInt(len);
			if (end > data.length()) throw new InvalidTagException("Value past end at " + i);
			map.put(id, data.substring(i + 4, end));
			i = end;
		}
		return map;
	}
}
