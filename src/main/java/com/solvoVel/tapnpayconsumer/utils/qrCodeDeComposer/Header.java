package com.solvoVel.tapnpayconsumer.utils.qrCodeDeComposer;

/** A QRComposer key: a tag id, root (plain value) or not (template of sub-tags); ordered by id. */
public class Header implements Comparable<Header> {

	private String id;
	private boolean root;

	public String getId() { return id; }

	public void setId(String id) { this.id = id; }

	public boolean isRoot() { return root; }

	public void setRoot(boolean root) { this.root = root; }

	@Override
	public int compareTo(Header o) { return id.compareTo(o.id); }
}
