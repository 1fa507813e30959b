/*
 * Serializable carrier for a result's type string, an untyped item list and a JSONObject; each
 * field stays null until its setter runs.
 */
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

	private String type;

	public final void setType(final String type) {
		this.type = type;
	}

	public final String getType() {
		return this.type;
	}

	private List items;

	public final void setItems(final List items) {
		this.items = items;
	}

	public final List getItems() {
		return this.items;
	}

}
