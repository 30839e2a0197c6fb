/*
 * Declares a public class in the payment package with an empty body.
 */
package com.renvonor.common.payment;

public class HWInTouch {

}
