/*
 * Declares an empty public class with no fields or methods.
 */
package com.branevel.search;

public class GoodsInnerSearchFragment {
}
