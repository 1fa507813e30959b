/*
 * Holds one card's title, label and bitmap image; label can be set but has no getter here, so only
 * title and image are read back.
 */
package cn.xm.antrou.pad.model;

import android.graphics.Bitmap;

public final class CardItem {
	private String title;
	private String label;
	private Bitmap image;

	public final String getTitle() {
		return this.title;
	}

	public final void setImage(final Bitmap bitmap) {
		this.image = bitmap;
	}

	public final void setTitle(final String s) {
		this.title = s;
	}

	public final Bitmap getImage() {
		return this.image;
	}

	public final void setLabel(final String s) {
		this.label = s;
	}
	
}
