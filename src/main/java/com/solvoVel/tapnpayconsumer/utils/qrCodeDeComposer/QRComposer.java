/*
 * Builds a QR payload string from id/value entries grouped under headers. Root entries emit the
 * header id, then each entry's length and value. Nested entries are joined as id, length and
 * value, then wrapped under the header id with a two-digit total length. When a CRCCalculator is
 * set, 6304 and the computed CRC end the string.
 */
package com.solvoVel.tapnpayconsumer.utils.qrCodeDeComposer;

import com.google.common.collect.SortedSetMultimap;
import com.google.common.collect.TreeMultimap;

import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.lang3.StringUtils;

public class QRComposer {

	/**
	 * TreeMultimap keeps headers and their entries in sorted order, so output follows that order
	 * rather than insertion order.
	 */
	private SortedSetMultimap<Header, QRData> map = TreeMultimap.create();
	private CRCCalculator crc;

	public  void set(String id, String value){
		Header header = new Header();
		header.setId(id);
		header.setRoot(true);

		QRData qrData = new QRData(id, value);
		map.put(header, qrData);
	}

	public  void set(String headerId, String id, String value){
		Header header = new Header();
		header.setId(headerId);
		header.setRoot(false);

		QRData qrData = new QRData(id, value);
		map.put(header, qrData);
	}

	public String doCompose(){
		StringBuffer tempBuffer = null;
		StringBuffer finalBuffer = new StringBuffer();

		Set<Header> rootKeys = map.keySet();
		for(Header aRootTag : rootKeys){
			tempBuffer = new StringBuffer();

			SortedSet<QRData> rootItems = map.get(aRootTag);
			Iterator<QRData> itr = rootItems.iterator();
			
			finalBuffer.append(aRootTag.getId());
			if(aRootTag.isRoot()){
				while(itr.hasNext()){
					QRData qr = itr.next();
					finalBuffer.append(qr.getLength());
					finalBuffer.append(qr.getValue());
				}
			}else{

				while(itr.hasNext()){
					QRData qr = itr.next();
					tempBuffer.append(qr.getId());
					tempBuffer.append(qr.getLength());
					tempBuffer.append(qr.getValue());
				}
				// The nested length is a character count padded to two digits, so 9 becomes 09;
				// leftPad never truncates, so 100 stays three digits.
				finalBuffer.append(StringUtils.leftPad(String.valueOf(tempBuffer.length()), 2, '0'));
				finalBuffer.append(tempBuffer.toString());
			}
		}


		try{
			if(crc != null){
				// The CRC covers all data including 6304, as the CRCCalculator contract expects.
				finalBuffer.append("6304");
				finalBuffer.append(getCrc().computeCRC(finalBuffer.toString()));
			}
		}catch (NullPointerException e) {
			// ignore
		}

		return finalBuffer.toString();
	}

	public CRCCalculator getCrc() {
		return crc;
	}

	public void setCrc(CRCCalculator crc) {
		this.crc = crc;
	}

}
