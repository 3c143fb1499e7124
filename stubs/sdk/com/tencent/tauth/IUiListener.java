// Stand-in for the QQ connect SDK's IUiListener (com.tencent.tauth): how a QQ login or share ends.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
