/*
 * Declares an empty utility class with no fields or methods.
 */
package com.selrania.doron.nirvana.utils;

public class FireBaseUtils {

}
