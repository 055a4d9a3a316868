/*
 * Declares nothing itself, so it holds only Response's code and message.
 */
package com.oblania.parser;

public class ServiceResponse extends Response{

}
