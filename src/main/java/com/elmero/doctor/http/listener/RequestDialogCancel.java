/*
 * Empty class with no fields or methods and no state.
 */
package com.elmero.doctor.http.listener;

public class RequestDialogCancel {

}
