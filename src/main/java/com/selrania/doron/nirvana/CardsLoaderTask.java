/*
 * Declares an empty public class with no fields or methods.
 */
package com.selrania.doron.nirvana;

public class CardsLoaderTask {

}
