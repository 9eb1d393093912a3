/*
 * Empty serializable type with no fields; it carries no data itself.
 */
package com.velmelio.mimo.commom.bean;

import java.io.Serializable;

public class ColorBox implements Serializable {
}
