// Stand-in for the Tencent QQ SDK's HTTP status error; the stand-in never raises it.
package com.tencent.open;

public class HttpStatusException extends Exception {
}
