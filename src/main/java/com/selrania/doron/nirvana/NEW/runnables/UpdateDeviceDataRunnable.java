/*
 * Declares a class with no members or behavior.
 */
package com.selrania.doron.nirvana.NEW.runnables;

public class UpdateDeviceDataRunnable {
}
