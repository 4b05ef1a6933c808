/*
 * An exception type with no message, cause or fields of its own.
 */
package com.zw.exception

class ParseJsonException extends Exception{

}
