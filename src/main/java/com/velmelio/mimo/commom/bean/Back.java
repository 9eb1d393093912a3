/*
 * Serializable holder for one template name; the two constants are ready-made template-name values
 * that callers can assign or compare against.
 */
package com.velmelio.mimo.commom.bean;

import java.io.Serializable;

public class Back implements Serializable {
    static public final String POSTCODE = "T_POSTCODE";
    static public final String BLANK = "T_BLANK";

    String template_name;

    public String getTemplate_name() {
        return template_name;
    }

    public void setTemplate_name(String template_name) {
        this.template_name = template_name;
    }
}
