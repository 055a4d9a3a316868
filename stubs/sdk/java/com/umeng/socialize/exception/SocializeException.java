// Stand-in of the Umeng social SDK for this project: the stand-in's sign-in does not fail, so nothing throws it.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
