package com.solvoVel.tapnpayconsumer.utils.qrCodeDeComposer;

import org.apache.commons.lang3.StringUtils;

/** One QR record; ordered by id. */
public class QRData implements Comparable<QRData> {

	private String id;
	private String value;

	public QRData(String id, String value) {
		this.id = id;
		this.value = value;
	}

	public String getId() { return id; }

	public String getValue() { return value; }

	/** Value length as two digits, e.g. "05". */
	public String getLength() { return StringUtils.leftPad(String.valueOf(value.length()), 2, '0'); }

	@Override
	public int compareTo(QRData o) { return id.compareTo(o.id); }
}
