/*
 * Declares an empty abstract class that carries no fields or methods.
 */
package com.dalvivo.ble.callback;

public abstract class OnCarCtrlResponse {
}
