/*
 * Orders resources by title with case-sensitive String.compareTo, so "B" sorts before "a";
 * PreferencesHandler uses it to sort the stored list on every read.
 */
package com.alsara.defusing.apputils;

import com.alsara.defusing.model.DefusingResource;

import java.util.Comparator;

public class ResourceComparator implements Comparator<DefusingResource> {

    @Override
    public int compare(DefusingResource resA, DefusingResource resB) {
        return resA.getTitle().compareTo(resB.getTitle());
    }
}
