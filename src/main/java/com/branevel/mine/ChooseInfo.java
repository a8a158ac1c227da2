/*
 * Declares an empty class with no fields or methods.
 */
package com.branevel.mine;

public class ChooseInfo {
}
