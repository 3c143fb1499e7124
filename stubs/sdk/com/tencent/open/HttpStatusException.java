// Stand-in for the QQ connect SDK's HttpStatusException (com.tencent.open): a QQ open API answer with a bad HTTP status.
package com.tencent.open;

public class HttpStatusException extends Exception {
}
