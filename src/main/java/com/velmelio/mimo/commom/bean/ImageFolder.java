/*
 * Pairs a folder path with the image names listed under it. Equality and hashCode look only at the
 * path, so two folders with the same path match as keys in sets and maps.
 */
package com.velmelio.mimo.commom.bean;

import java.util.ArrayList;

public class ImageFolder
{
    public String folderPath;
    public ArrayList<String> subImageLists = new ArrayList<String>(0);

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof ImageFolder)
            return folderPath
                    .equals(((ImageFolder)o).folderPath);
        else
            return super.equals(o);
    }

    @Override
    public int hashCode()
    {
        return folderPath == null ? 0 : folderPath.hashCode();
    }
}
