/*
 * Groups three HostItem entries, main, backup and image, each null until set.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class HostQueryResult {

	HostItem main;
	HostItem backup;
	HostItem image;

	public HostQueryResult() {
	}

	public HostItem getMain() {
		return main;
	}

	public void setMain(HostItem main) {
		this.main = main;
	}

	public HostItem getBackup() {
		return backup;
	}

	public void setBackup(HostItem backup) {
		this.backup = backup;
	}

	public HostItem getImage() {
		return image;
	}

	public void setImage(HostItem image) {
		this.image = image;
	}
}
