// Stand-in for QQ connect's IUiListener: result of a QQ sign-in.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
