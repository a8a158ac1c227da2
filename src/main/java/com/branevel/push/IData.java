/*
 * Empty interface with no methods; implementing it requires nothing.
 */
package com.branevel.push;

public interface IData {
}
