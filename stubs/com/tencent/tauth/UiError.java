// Stand-in for QQ connect's UiError.
package com.tencent.tauth;

public class UiError {
}
