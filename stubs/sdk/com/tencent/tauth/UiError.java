// Stand-in for the Tencent QQ SDK's sign-in error; the app reads none of it.
package com.tencent.tauth;

public class UiError {
}
