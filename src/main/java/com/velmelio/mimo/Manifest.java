/*
 * Holds the permission name string constant declared under the app's package.
 */
package com.velmelio.mimo;

public final class Manifest
{
    
    public static final class permission
    {
     
        public static final String JPUSH_MESSAGE = "com.velmelio.mimo.permission.JPUSH_MESSAGE";
       
    }
}
