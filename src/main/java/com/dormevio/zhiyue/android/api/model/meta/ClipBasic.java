/*
 * Minimal bean for a clip: just its id and name, both strings.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class ClipBasic {

	String id;
	String name;

	public ClipBasic() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
