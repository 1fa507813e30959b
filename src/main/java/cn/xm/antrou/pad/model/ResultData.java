package cn.xm.antrou.pad.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public final class ResultData implements Serializable {

	private JSONObject json;

	public final JSONObject getJson() {
		return this.json;
	}

	public final void setJson(final JSONObject json) {
		this.json = json;
	}

	private String text;

	public final void setText(final String text) {
		this.text = text;
	}

	public final String getText() {
		return this.text;
	}

	private List items;

	public final void setItems(final List items) {
		this.items = items;
	}

	public final List getItems() {
		return this.items;
	}

}
