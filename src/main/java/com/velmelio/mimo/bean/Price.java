/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.velmelio.mimo.bean;

public class Price {
}
