/*
 * Orders resources by title with String.compareTo, which is case-sensitive, so capital letters
 * sort before lower-case ones.
 */
package com.alsara.sermascontracovid.apputils;

import com.alsara.sermascontracovid.model.DefusingResource;

import java.util.Comparator;

/**
 * Comparator for resources by title
 */
public class ResourceComparator implements Comparator<DefusingResource> {
    @Override
    public int compare(DefusingResource o1, DefusingResource o2) {
        return o1.getTitle().compareTo(o2.getTitle());
    }
}
